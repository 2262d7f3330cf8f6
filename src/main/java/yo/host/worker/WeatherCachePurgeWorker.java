/*
 * Periodic job that purges the weather cache through WeatherCachePurgeTask. enqueue schedules it.
 * startWork creates a future whose completer reaches startWithCompleter via Host.post, and the
 * task started there sets success through its finish signal. A listener on MainThreadExecutor
 * cancels the task if the future is cancelled. purgeTask is non-null only while a purge runs, and
 * clearing it on finish or on cancel lets whichever comes first win.
 */
package yo.host.worker;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Constraints;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.ListenableWorker;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.TimeUnit;

import rs.lib.Logger;
import rs.lib.core.Debug;
import rs.lib.core.LibRunnable;
import rs.lib.l.b.Event;
import rs.lib.l.b.EventListener;

import yo.host.Host;
import yo.lib.model.weather.cache.WeatherCachePurgeTask;

public class WeatherCachePurgeWorker extends ListenableWorker {
    private static final String TAG = "WeatherCachePurgeWorker";
    private CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer;
    private WeatherCachePurgeTask purgeTask;

    public static void enqueue(Context context) {
        Logger.log(TAG, "enqueue");
        // Every 8 days, or every 45 minutes when Debug.enabled; both lie above WorkManager's
        // 15-minute minimum period.
        long repeatInterval = Debug.enabled ? 45L : 8L;
        TimeUnit timeUnit = Debug.enabled ? TimeUnit.MINUTES : TimeUnit.DAYS;
        // Empty builder, so the work has no constraints.
        Constraints constraints = new Constraints.Builder().build();
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(WeatherCachePurgeWorker.class, repeatInterval, timeUnit).addTag("weather_cache").setConstraints(constraints).build();
        // KEEP leaves an already scheduled "weather_cache" work untouched, so repeated enqueue
        // calls do not reset its period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork("weather_cache", ExistingPeriodicWorkPolicy.KEEP, request);
    }

    public WeatherCachePurgeWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        Logger.log(TAG, "startWork");
        ListenableFuture<ListenableWorker.Result> future = CallbackToFutureAdapter.getFuture(new CallbackToFutureAdapter.Resolver<ListenableWorker.Result>() {

            @Override
            public final Object attachCompleter(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
                return WeatherCachePurgeWorker.this.startPurge(completer);
            }
        });
        future.addListener(new Runnable() {

            @Override
            public final void run() {
                WeatherCachePurgeWorker.this.onFutureDone(future);
            }
        }, MainThreadExecutor.companion.getInstance());
        return future;
    }

    private Object startPurge(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        Host.geti().post(new LibRunnable() {

            @Override
            public final void run() {
                WeatherCachePurgeWorker.this.startWithCompleter(completer);
            }
        });
        // The returned object serves only as the future's debug tag.
        return this;
    }

    private void startWithCompleter(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
        // Stored before the task starts so onTaskFinished can resolve it.
        this.completer = completer;
        startTask();
    }

    private void onFutureDone(ListenableFuture listenableFuture) {
        // Only cancellation needs cleanup; a completed result needs none.
        if (listenableFuture.isCancelled()) {
            onWorkerCancel();
        }
    }

    private void onWorkerCancel() {
        Logger.log(TAG, "onWorkerCancel");
        if (this.purgeTask != null) {
            this.purgeTask.cancel();
            this.purgeTask = null;
        }
    }

    private void startTask() {
        Logger.log(TAG, "startTask");
        this.purgeTask = new WeatherCachePurgeTask();
        this.purgeTask.onFinishSignal.add(new EventListener() {

            @Override
            public final void onEvent(Object obj) {
                WeatherCachePurgeWorker.this.onTaskFinished((Event) obj);
            }
        });
        this.purgeTask.start();
    }

    private void onTaskFinished(Event event) {
        Logger.log(TAG, "finished");
        // A finish that arrives after onWorkerCancel has cleared purgeTask is ignored, so a
        // cancelled future's completer is not set. The event is not inspected, so any finish
        // counts as success.
        if (this.purgeTask != null) {
            this.purgeTask = null;
            this.completer.set(ListenableWorker.Result.success());
        }
    }
}
