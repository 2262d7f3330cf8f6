package yo.host;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import rs.lib.core.LibRunnable;
import rs.lib.LibContext;
import yo.host.worker.MainThreadExecutor;
import yo.host.worker.WeatherCachePurgeWorker;
import yo.lib.model.server.YoServer;
import yo.notification.RainNotificationController;

/**
 * The application: creates what the screens and the workers use and schedules the background work.
 */
public class Host extends Application {
    /**
     * instance is null until onCreate runs, so geti() must not be called before then.
     */
    private static Host instance;
    public Context appContext;
    private Handler handler;
    private RemoteConfigController remoteConfigController;
    private RainNotificationController rainNotificationController;

    public static Host geti() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set first, so the objects made below can already reach Host.geti().
        instance = this;
        appContext = this;
        handler = new Handler(getMainLooper());
        // The executor gets the handler before anything made below can post to it.
        MainThreadExecutor.companion.init(handler);
        new LibContext(this);
        new YoServer(this);
        remoteConfigController = new RemoteConfigController(this);
        rainNotificationController = new RainNotificationController(this);
        // WorkManager is initialised by the manifest's provider; the work is scheduled once the
        // start has finished.
        handler.post(() -> {
            WeatherCachePurgeWorker.enqueue(this);
            rainNotificationController.scheduleChecks();
        });
    }

    /** Runs the runnable on the Host thread; the runnable is handed back as a tag. */
    public Object post(LibRunnable runnable) {
        // The handler is built on the main looper, so the runnable runs on the main thread after
        // the current task.
        handler.post(runnable);
        return runnable;
    }

    public RemoteConfigController getRemoteConfigController() {
        return remoteConfigController;
    }

    public RainNotificationController getRainNotificationController() {
        return rainNotificationController;
    }
}
