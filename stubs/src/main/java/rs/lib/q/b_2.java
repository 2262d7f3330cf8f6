package rs.lib.q;

import android.os.HandlerThread;

/**
 * Stand-in for the maker's library rs.lib: the library's threads; c() is the background thread's
 * controller.
 */
public class b_2 {
    private static final b_2 ourInstance = new b_2();
    private rs.lib.l.f.c_2 myBackground;

    public static b_2 b() {
        return ourInstance;
    }

    public synchronized rs.lib.l.f.c_2 c() {
        if (myBackground == null) {
            HandlerThread thread = new HandlerThread("rs.lib background");
            thread.start();
            myBackground = new rs.lib.l.f.c_2(thread.getLooper());
        }
        return myBackground;
    }
}
