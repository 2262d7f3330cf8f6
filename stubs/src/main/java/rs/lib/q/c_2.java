package rs.lib.q;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the maker's library rs.lib: a task whose doRun() runs on the background thread and
 * that finishes on the thread that started it.
 */
public abstract class c_2 extends rs.lib.l.e.c_2 {
    protected abstract void doRun();

    @Override
    protected void doStart() {
        Handler origin = new Handler(Looper.myLooper());
        rs.lib.q.b_2.b().c().a(() -> {
            doRun();
            origin.post(this::done);
        });
    }
}
