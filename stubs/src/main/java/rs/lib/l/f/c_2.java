package rs.lib.l.f;

import android.os.Handler;
import android.os.Looper;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Stand-in for the maker's library rs.lib: a thread controller that queues work on one looper's
 * thread. a(runnable) and b(function) queue, c() tells whether the caller is on that thread.
 */
public class c_2 {
    private final Handler myHandler;

    public c_2(Looper looper) {
        myHandler = new Handler(looper);
    }

    public void a(Runnable runnable) {
        myHandler.post(runnable);
    }

    public void b(Function0<Unit> function) {
        myHandler.post(function::invoke);
    }

    public boolean c() {
        return myHandler.getLooper().isCurrentThread();
    }

    public Handler getHandler() {
        return myHandler;
    }
}
