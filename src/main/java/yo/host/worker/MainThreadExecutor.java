/*
 * Executor that runs each submitted Runnable by posting it to the Handler given to companion.init.
 * The workers use it to run their future listeners. companion.init must be called before
 * getInstance, which otherwise throws an Error, and each init call replaces the shared instance.
 */
package yo.host.worker;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class MainThreadExecutor implements Executor {
    private static MainThreadExecutor instance;
    public static final MainThreadExecutorCompanion companion = new MainThreadExecutorCompanion();
    private final Handler handler;

    private MainThreadExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable runnable) {
        this.handler.post(runnable);
    }

    public static final class MainThreadExecutorCompanion {
        private MainThreadExecutorCompanion() {
        }

        public final void init(Handler handler) {
            MainThreadExecutor.instance = new MainThreadExecutor(handler);
        }

        public final MainThreadExecutor getInstance() {
            MainThreadExecutor instance = MainThreadExecutor.instance;
            if (instance != null) {
                return instance;
            }
            throw new Error("NOT initialized");
        }
    }
}
