package rs.lib.q;

import android.os.Handler;
import android.os.Looper;

import rs.lib.l.e.Task;

/**
 * Stand-in for the maker's library rs.lib: a task whose doRun() runs on the background thread and
 * that finishes on the thread that started it.
 */
public abstract class BackgroundTask extends Task {
    protected abstract void doRun();

    @Override
    protected void doStart() {
        Handler origin = new Handler(Looper.myLooper());
        ThreadManager.getInstance().getBackgroundThread().a(() -> {
            doRun();
            origin.post(this::done);
        });
    }
}
