/*
 * Ties rain alerts to WorkManager and to the home location's forecast. scheduleChecks keeps one
 * update work under WORK_NAME. A caller flags that update through setWeatherUpdatePending, and the
 * flag's change from true to false enqueues a one-time rain-check work once the location's weather
 * is ready. checkRain passes only if the setting is on, the hour is outside silence, and either 45
 * minutes have gone since the check stored in shared prefs or a recheck is due after a failed
 * update. It then scans the forecast and posts at most one notification. The cached location and
 * both flags belong to this instance.
 */
package yo.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.OneTimeWorkRequest;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import java.util.concurrent.TimeUnit;

import rs.lib.Logger;
import rs.lib.l.e.Task;
import rs.lib.time.f_2;
import yo.app.R;
import yo.host.settings.Settings;
import yo.host.settings.notification.RainNotificationSettings;
import yo.host.worker.RainCheckWeatherUpdateWorker;
import yo.host.worker.RainCheckWorkerNoRequest;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationManager;
import yo.lib.model.weather.model.MomentWeather;

/**
 * Rain notifications for the home location. The weather update work runs every hour while rain
 * notifications are on; once an update has come in, a rain check looks at the forecast of the
 * coming hours and posts a notification when rain is due. No checks in silence hours (22 to 7,
 * local time of the location).
 */
public class RainNotificationController {
    private static final String TAG = "RainNotificationController";
    /**
     * Serves as both the unique work name and the tag, so a second enqueue finds the first one and
     * lookups by tag see it.
     */
    public static final String WORK_NAME = "WeatherUpdateWorker";
    /**
     * The least gap between two checks: 45 × 60 × 1000 = 2,700,000 ms.
     */
    private static final long CHECK_INTERVAL_MS = 45 * 60 * 1000;
    /**
     * The window checkRain scans: 10,800,000 ms, which at 15-minute steps gives 13 sample times,
     * from 0 to 180 minutes ahead.
     */
    private static final long RAIN_HORIZON_MS = 3 * 60 * 60 * 1000;
    private static final String CHANNEL_ID = "rain";
    private final Context context;
    private final SharedPreferences prefs;
    private Location location;
    private boolean weatherUpdatePending;
    /**
     * Set after a failed update so the next checkRain skips the 45-minute spacing; checkRain
     * clears it whenever a check runs.
     */
    private boolean recheckDue;

    public RainNotificationController(Context context) {
        this.context = context;
        prefs = Settings.prefs(context);
    }

    /** Enqueues the weather update work when rain notifications are on, else cancels it. */
    public void scheduleChecks() {
        if (!RainNotificationSettings.isEnabled()) {
            RainCheckWeatherUpdateWorker.cancelWork(context);
            return;
        }
        PeriodicWorkRequest request = new PeriodicWorkRequest.Builder(RainCheckWeatherUpdateWorker.class, 1, TimeUnit.HOURS)
                .addTag(WORK_NAME).setInputData(new Data.Builder().putString("reason", "periodic").build()).build();
        // KEEP leaves an already enqueued work of this name untouched and drops the new request,
        // so repeated calls don't restart the period.
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(WORK_NAME, ExistingPeriodicWorkPolicy.KEEP, request);
    }

    /** The home location, from the settings, with its weather. */
    public Location getLocation() {
        // Built once and cached, so later changes to the home settings are not picked up by this
        // instance.
        if (location == null) {
            String id = Settings.getString(context, R.string.home_location_id);
            String name = Settings.getString(context, R.string.home_location_name);
            // A non-numeric zone makes parseFloat throw before location is set, so the next call
            // tries again; "-3" parses to -3.0.
            float timeZone = Float.parseFloat(Settings.getString(context, R.string.home_location_time_zone));
            location = new Location(new LocationManager(), id, new LocationInfo(name, timeZone, null));
        }
        return location;
    }

    /**
     * When an update is over, the rain check is enqueued once the location has taken in its
     * weather.
     */
    public void setWeatherUpdatePending(boolean pending) {
        // Computed before the assignment, so only a change from true to false counts; false
        // followed by false enqueues nothing.
        boolean over = weatherUpdatePending && !pending;
        weatherUpdatePending = pending;
        if (over) {
            Task ready = getLocation().weather.createWeatherReadyTask();
            // If the weather is already ready, the check is enqueued now; otherwise addOnce fires
            // the enqueue a single time when the task finishes.
            if (ready.isFinished()) {
                enqueueRainCheck();
            } else {
                ready.onFinishSignal.addOnce(event -> enqueueRainCheck());
            }
        }
    }

    private void enqueueRainCheck() {
        // Not unique work: each finished update enqueues its own check, and the gates in checkRain
        // decide whether that check acts.
        WorkManager.getInstance(context).enqueue(OneTimeWorkRequest.from(RainCheckWorkerNoRequest.class));
    }

    public boolean isWeatherUpdatePending() {
        return weatherUpdatePending;
    }

    public void onWeatherUpdateFailed() {
        recheckDue = true;
    }

    public boolean isRecheckDue() {
        return recheckDue;
    }

    public boolean isTimeForCheck() {
        // rain_last_check holds the f_2.a() value stored by the last check that ran; a missing key
        // reads as 0.
        return f_2.a() - prefs.getLong("rain_last_check", 0) >= CHECK_INTERVAL_MS;
    }

    public boolean isSilenceTime() {
        int hour = f_2.n(f_2.a(getLocation().getInfo().getTimeZone()));
        // Hours 22, 23 and 0 to 6 are silent; hours 7 and 21 are not.
        return hour >= 22 || hour < 7;
    }

    /** Posts a notification when the forecast shows precipitation in the coming hours. */
    public void checkRain() {
        // Conditions are checked left to right. When any gate fails, nothing is stored and
        // recheckDue stays as it was.
        if (!RainNotificationSettings.isEnabled() || isSilenceTime() || !(isTimeForCheck() || isRecheckDue())) {
            return;
        }
        long now = f_2.a();
        // The time is stamped before the scan, so a check that finds no rain also restarts the
        // 45-minute spacing.
        prefs.edit().putLong("rain_last_check", now).apply();
        recheckDue = false;
        for (long t = now; t <= now + RAIN_HORIZON_MS; t += 15 * 60 * 1000) {
            MomentWeather weather = getLocation().weather.forecast.findWeatherForGmt(t);
            if (weather != null && weather.sky.precipitation.have()) {
                // The earliest rainy sample wins. A hit 45 min ahead gives t - now = 2,700,000 ms,
                // which is passed on as 45.
                notifyRain((t - now) / 60000);
                return;
            }
        }
        Logger.log(TAG, "checkRain: no rain");
    }

    private void notifyRain(long minutes) {
        Logger.log(TAG, "checkRain: rain in " + minutes + " min");
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        Notification.Builder builder;
        // Channels exist only from API 26; older devices use the builder without a channel id.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.rain_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The fixed id 1 makes a newer rain notification replace the one already shown instead of
        // adding another.
        manager.notify(1, builder.setSmallIcon(R.drawable.ic_rain)
                .setContentTitle(context.getString(R.string.rain_notification_title, getLocation().name))
                .setContentText(context.getString(R.string.rain_notification_text, minutes)).build());
    }
}
