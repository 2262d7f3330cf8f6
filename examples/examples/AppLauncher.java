/*
 * The single test method must follow a fixed order. The data folder and both servers come first,
 * then the "settings" preferences are committed, and only then are the WorkManager provider and
 * RadarActivity created. After that the main looper is pumped so posted startup tasks and loads
 * have run before the screen is drawn and before the work and notifications are read back.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stub.server.RadarTileServer;
import stub.server.WeatherServer;
import yo.host.worker.WorkManagerInitializer;
import yo.radar.RadarActivity;

/**
 * Starts the app in Robolectric as Android would: the stand-in weather server (a rainy and a dry
 * location made here) and radar tile server on their default ports, the Application from the
 * manifest, the manifest's provider; opens RadarActivity and saves a screenshot, then runs the work
 * the app enqueued and prints each work's state and the notifications posted. Options (-D):
 * home=rainy|dry, radar.source=foreca|nws, radar.password=..., screenshot=FILE.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {
    /**
     * Milliseconds per hour; used to floor times to the hour and to get the UTC hour of day.
     */
    private static final long HOUR = 3600000L;

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File data = Files.createTempDirectory("weather-data").toFile();
        writeLocation(data, "rainy", "rain");
        writeLocation(data, "dry", null);
        WeatherServer weatherServer = new WeatherServer(data, 8321);
        RadarTileServer radarServer = new RadarTileServer("radar", "radar-secret", 8322);
        // UTC hour of day, 0 to 23. The tz default below is 12 minus it: for example "3" at 09:xx
        // UTC and "-8" at 20:xx UTC.
        long utcHour = System.currentTimeMillis() / HOUR % 24;
        // commit() writes synchronously, so these values are stored before the provider and
        // activity below are created; each one can be overridden by the -D system property of the
        // same name.
        context.getSharedPreferences("settings", 0).edit()
                .putString("home_location_id", System.getProperty("home", "rainy"))
                .putString("home_location_time_zone", System.getProperty("tz", String.valueOf(12 - utcHour)))
                .putString("radar_source", System.getProperty("radar.source", "foreca"))
                .putString("radar_password", System.getProperty("radar.password", "radar-secret")).commit();
        // WorkManager is set up through the provider with this authority before the activity
        // starts and before the work listing further down queries it.
        Robolectric.setupContentProvider(WorkManagerInitializer.class, "yo.app.workmanager-init");

        // setup() takes the activity through create, start and resume. The 500 idle() rounds that
        // follow sleep at least 5 s in total, which lets posted tasks and background loads finish.
        RadarActivity activity = Robolectric.buildActivity(RadarActivity.class).setup().get();
        for (int i = 0; i < 500; i++) {
            idle();
        }
        View decor = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 480x480 by hand, so the drawing
        // matches the bitmap's size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 480, 480);
        Bitmap bitmap = Bitmap.createBitmap(480, 480, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Defaults to target/radar.png, relative to the working directory; FileOutputStream does
        // not create missing parent folders, so that folder has to exist.
        File screenshot = new File(System.getProperty("screenshot", "target/radar.png"));
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Radar screen saved to " + screenshot.getAbsolutePath());

        // Passing every WorkInfo.State lists all work whatever its state; get() blocks until the
        // query's future completes.
        for (WorkInfo info : WorkManager.getInstance(context).getWorkInfos(WorkQuery.fromStates(Arrays.asList(WorkInfo.State.values()))).get()) {
            System.out.println("work " + info.getTags() + ": " + info.getState() + ", attempts " + info.getRunAttemptCount());
        }
        // Robolectric's shadow keeps every notification posted to the NotificationManager; a title
        // or text that was never set prints as null.
        for (Notification n : shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications()) {
            System.out.println("notification: " + n.extras.getString(Notification.EXTRA_TITLE) + " - " + n.extras.getString(Notification.EXTRA_TEXT));
        }
        weatherServer.stop();
        radarServer.stop();
    }

    /**
     * One main-looper step: runs the tasks due now, then sleeps 10 ms so background threads can
     * post results for the next step.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /**
     * Writes data/{id}/current.json and forecast.json. With a precipitation value the sky is
     * overcast and forecast hours 1 and 2 carry that value; with null the sky is clear and every
     * hour is dry.
     */
    private static void writeLocation(File data, String id, String precipitation) throws Exception {
        File dir = new File(data, id);
        dir.mkdirs();
        // hour is now floored to the start of the hour (10:37 becomes 10:00), so the 24 intervals
        // start at the current hour and run back to back.
        long now = System.currentTimeMillis(), hour = now / HOUR * HOUR;
        // org.json's put with a null value removes the key, so the dry location has no
        // precipitation field at all.
        JSONObject moment = new JSONObject().put("temperature", 12).put("clouds", precipitation != null ? "overcast" : "clear")
                .put("precipitation", precipitation).put("updateTime", now);
        Files.write(new File(dir, "current.json").toPath(), moment.toString().getBytes());
        JSONArray intervals = new JSONArray();
        for (int i = 0; i < 24; i++) {
            // Each interval is a copy of the moment, re-parsed from its string so the shared
            // object is left unchanged, with its own start and end. Only i = 1 and 2 keep the
            // precipitation: with now at 10:37, that covers 11:00 to 13:00.
            intervals.put(new JSONObject(moment.toString()).put("start", hour + i * HOUR).put("end", hour + (i + 1) * HOUR)
                    .put("precipitation", i >= 1 && i < 3 ? precipitation : null));
        }
        Files.write(new File(dir, "forecast.json").toPath(), new JSONObject().put("updateTime", now).put("intervals", intervals).toString().getBytes());
    }
}
