/*
 * Runs the rain check on the notification controller without loading any weather itself, then
 * reports success and clears the pending weather-update flag.
 */
package yo.host.worker;

import android.content.Context;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import rs.lib.Logger;

import yo.host.Host;
import yo.notification.RainNotificationController;

public final class RainCheckWorkerNoRequest extends ListenableWorker {
    private final RainNotificationController notificationController;

    public RainCheckWorkerNoRequest(Context context, WorkerParameters workerParams) {
        super(context, workerParams);
        this.notificationController = Host.geti().getRainNotificationController();
    }

    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        Logger.log("RainCheckWorkerNoRequest", "startWork");
        ListenableFuture<ListenableWorker.Result> future = CallbackToFutureAdapter.getFuture(new CallbackToFutureAdapter.Resolver<ListenableWorker.Result>() {
            @Override
            public final Object attachCompleter(CallbackToFutureAdapter.Completer<ListenableWorker.Result> completer) {
                // attachCompleter runs synchronously within getFuture, so checkRain runs on the
                // thread calling startWork and the future is complete when returned.
                notificationController.checkRain();
                completer.set(ListenableWorker.Result.success());
                // Cleared only after success is set; an exception from checkRain skips both steps
                // and leaves the flag unchanged.
                notificationController.setWeatherUpdatePending(false);
                return RainCheckWorkerNoRequest.this;
            }
        });
        return future;
    }
}
