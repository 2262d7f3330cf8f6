/*
 * When a rain check is due, loads current and forecast weather for the rain-notification location
 * and reports the outcome to WorkManager. startWork marks a weather update as pending, then hands
 * the completer through Host.post to checkWeather. checkWeather either cancels the future or
 * starts a composite load whose finish sets success or retry. A listener on the future, run
 * through MainThreadExecutor, then keeps or clears the pending flag and reports failures to
 * RainNotificationController. MainThreadExecutor must be initialized before startWork, since
 * getInstance throws otherwise.
 */
package yo.host.worker;

import android.content.Context;
import android.widget.Toast;

import androidx.concurrent.futures.CallbackToFutureAdapter;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.ListenableFuture;

import java.util.Objects;

import rs.lib.Logger;
import rs.lib.core.Debug;
import rs.lib.core.LibRunnable;
import rs.lib.l.b.EventListener;
import rs.lib.l.e.CompositeTask;
import rs.lib.l.e.Task;
import rs.lib.util.Asserts;

import yo.host.Host;
import yo.host.RemoteConfigController;
import yo.host.settings.notification.RainNotificationSettings;
import yo.lib.model.location.Location;
import yo.lib.model.location.weather.CurrentWeather;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.weather.WeatherLoadTask;
import yo.lib.model.weather.WeatherRequest;
import yo.notification.RainNotificationController;

public final class RainCheckWeatherUpdateWorker extends ListenableWorker {
    private final RainNotificationController notificationController;
    public static final RainCheckWeatherUpdateWorkerCompanion companion = new RainCheckWeatherUpdateWorkerCompanion();
    /**
     * Set inside the posted runnable just before checkWeather runs; each exit of checkWeather
     * resolves it, by setCancelled or later by set from the task finish listener.
     */
    private CallbackToFutureAdapter.Completer<Result> completer;
    private RemoteConfigController remoteConfigController;
    /**
     * Holds the composite load once started and is never cleared here, so the assertion at the top
     * of checkWeather expects one call per worker instance.
     */
    private CompositeTask weatherLoadTasks;

    public RainCheckWeatherUpdateWorker(Context context, WorkerParameters workerParameters) {
        super(context, workerParameters);
        this.notificationController = Host.geti().getRainNotificationController();
        this.remoteConfigController = Host.geti().getRemoteConfigController();
    }

    @Override
    public ListenableFuture<Result> startWork() {
        // Marked before any work starts; the future listener sets it back to false unless the
        // result is retry.
        this.notificationController.setWeatherUpdatePending(true);
        if (Debug.enabled) {
            Toast.makeText(getApplicationContext(), "RainCheckWeatherUpdateWorker ...", Toast.LENGTH_SHORT).show();
        }
        Data inputData = getInputData();
        Logger.logf("RainCheckWeatherUpdateWorker", "startWork: reason=%s", inputData.getString("reason") != null ? inputData.getString("reason") : "Unknown");
        // getFuture calls attachCompleter right away, but the completer is stored and checkWeather
        // run only when Host executes the posted runnable; whatever post returns becomes the
        // future's debug tag.
        ListenableFuture<Result> future = CallbackToFutureAdapter.getFuture(new CallbackToFutureAdapter.Resolver<Result>() {
            @Override
            public Object attachCompleter(CallbackToFutureAdapter.Completer<Result> completer) {
                return Host.geti().post(new LibRunnable() {
                    @Override
                    public void run() {
                        RainCheckWeatherUpdateWorker.this.completer = completer;
                        checkWeather();
                    }
                });
            }
        });
        future.addListener(new Runnable() {

            @Override
            public final void run() {
                try {
                    ListenableWorker.Result result;
                    // get would throw on a cancelled future, so its result is taken as null
                    // instead.
                    boolean isCancelled = future.isCancelled();
                    if (isCancelled) {
                        result = null;
                    } else {
                        result = future.get();
                    }
                    Logger.log("RainCheckWeatherUpdateWorker", "onFinished: cancelled=" + isCancelled + ", result=" + result);
                    // Pending stays true only for retry, because WorkManager will run the worker
                    // again; cancellation gives null, which does not equal retry, so the flag is
                    // cleared.
                    notificationController.setWeatherUpdatePending(Objects.equals(result, ListenableWorker.Result.retry()));
                    if (Objects.equals(result, ListenableWorker.Result.retry())) {
                        return;
                    }
                    // Null (cancelled) and success both stop here, so onWeatherUpdateFailed is
                    // reached only for a failure result.
                    if (result == null || !Objects.equals(result, ListenableWorker.Result.failure())) {
                        return;
                    }
                    notificationController.onWeatherUpdateFailed();
                } catch (Throwable throwable) {
                    // An exception from get, such as an ExecutionException carrying a completer
                    // error, is rethrown unchecked on the executor thread.
                    throw sneakyThrow(throwable);
                }
            }

            // Rethrows the throwable unchanged without declaring it
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }, MainThreadExecutor.companion.getInstance());
        return future;
    }

    private final void checkWeather() {
        Asserts.assertNull(this.weatherLoadTasks, "Ouch!");
        boolean enabled = RainNotificationSettings.isEnabled();
        Asserts.assertTrue(enabled, "Ouch!");
        boolean weatherRequestsAllowed = true;
        // A check goes ahead when either the regular check time or a pending recheck is due.
        boolean isTimeForCheck = this.notificationController.isTimeForCheck() || this.notificationController.isRecheckDue();
        if (enabled && isTimeForCheck) {
            boolean isSilenceTime = this.notificationController.isSilenceTime();
            Asserts.assertFalse(isSilenceTime, "Rain checks NOT allowed during silence hours");
            if (isSilenceTime) {
                Logger.log("RainCheckWeatherUpdateWorker", "checkWeather: isSilenceTime=" + isSilenceTime + ". Cancelling ...");
                this.completer.setCancelled();
                return;
            }
            // A remote config switch can turn off weather requests; the work is then cancelled
            // rather than failed, so the listener clears the flag without a failure report.
            if (!this.remoteConfigController.getBoolean("rain_notification_checks_weather")) {
                weatherRequestsAllowed = false;
            }
            if (!weatherRequestsAllowed) {
                Logger.log("RainCheckWeatherUpdateWorker", "checkWeather: weatherRequestsAllowed=false. Cancelling ...");
                this.completer.setCancelled();
                return;
            }
            Location location = this.notificationController.getLocation();
            CurrentWeather currentWeather = location.weather.current;
            ForecastWeather forecastWeather = location.weather.forecast;
            // Both requests come from the location's own weather models and run as one composite
            // task, so a single finish signal covers both loads.
            CompositeTask tasks = new CompositeTask();
            WeatherRequest currentRequest = currentWeather.createRequest();
            currentRequest.ignoreLocalCache = false;
            tasks.add(new WeatherLoadTask(currentRequest), false, Task.SUCCESSIVE);
            WeatherRequest forecastRequest = forecastWeather.createRequest();
            forecastRequest.ignoreLocalCache = false;
            tasks.add(new WeatherLoadTask(forecastRequest), false, Task.SUCCESSIVE);
            this.weatherLoadTasks = tasks;
            tasks.onFinishSignal.add(new EventListener() {
                @Override
                public void onEvent(Object event) {
                    // Success only when the whole composite succeeded; any failed load gives
                    // retry, which keeps the pending flag set and lets WorkManager schedule
                    // another attempt.
                    ListenableWorker.Result result = ListenableWorker.Result.success();
                    if (!tasks.isSuccess()) {
                        result = ListenableWorker.Result.retry();
                    }
                    completer.set(result);
                }
            });
            tasks.start();
            return;
        }
        // Reached when settings are off or no check is due; cancelling leaves no failure report.
        Logger.log("RainCheckWeatherUpdateWorker", "checkWeather: enabled=" + enabled + ", isTimeForCheck=" + isTimeForCheck + ". Cancelling ...");
        this.completer.setCancelled();
    }

    /**
     * Static shortcut to the companion's cancel.
     */
    public static final void cancelWork(Context context) {
        companion.cancel(context);
    }

    public static final class RainCheckWeatherUpdateWorkerCompanion {
        private RainCheckWeatherUpdateWorkerCompanion() {
        }

        public final void cancel(Context context) {
            Logger.log("RainCheckWeatherUpdateWorker", "cancel");
            WorkManager workManager = WorkManager.getInstance(context);
            // Cancels by the "WeatherUpdateWorker" tag, so it only affects work enqueued with that
            // tag.
            workManager.cancelAllWorkByTag("WeatherUpdateWorker");
        }
    }
}
