package rs.lib.q;

import android.os.HandlerThread;

/**
 * Stand-in for the maker's library rs.lib: the library's threads; getBackgroundThread() is the background thread's
 * controller.
 */
public class ThreadManager {
    private static final ThreadManager ourInstance = new ThreadManager();
    private rs.lib.l.f.c_2 myBackground;

    public static ThreadManager getInstance() {
        return ourInstance;
    }

    public synchronized rs.lib.l.f.c_2 getBackgroundThread() {
        if (myBackground == null) {
            HandlerThread thread = new HandlerThread("rs.lib background");
            thread.start();
            myBackground = new rs.lib.l.f.c_2(thread.getLooper());
        }
        return myBackground;
    }
}
