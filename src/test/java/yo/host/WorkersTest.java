/*
 * Robolectric tests of the rain workers end to end. Each test starts a stub weather server on a
 * free port, serving JSON files from a temporary folder, and points the settings at it. It also
 * installs a test WorkManager that runs on synchronous executors. Work then proceeds as the main
 * looper is pumped. The tests read back WorkManager states by tag, shadow notifications, and the
 * state of the RainNotificationController from Host. Settings and remote-config flags written
 * before pumping decide which work runs.
 */
package yo.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.server.WeatherServer;
import yo.lib.model.weather.cache.WeatherCache;

@RunWith(RobolectricTestRunner.class)
public class WorkersTest {
    private static final long MIN = 60 * 1000L, HOUR = 60 * MIN;
    /**
     * Static, so each test within one run gets a distinct home id: home0, home1 and so on.
     */
    private static int locationCount;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context context;
    private WeatherServer server;
    private File data;
    private String home;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Drops the WorkManager instance of a previous test so initializeTestWorkManager can
        // install a fresh one.
        WorkManagerImpl.setDelegate(null);
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder()
                .setExecutor(new SynchronousExecutor()).setTaskExecutor(new SynchronousExecutor()).build());
        data = folder.newFolder();
        // Port 0 lets the server take a free port, which getPort reads back for
        // weather_server_url.
        server = new WeatherServer(data, 0);
        home = "home" + locationCount++;
        // the home location's local time is noon, out of the silence hours
        long utcHour = System.currentTimeMillis() / HOUR % 24;
        // The zone is 12 minus the UTC hour: at UTC 15 the zone is -3 and local time is 12; at UTC
        // 3 it is +9. commit writes synchronously, so the settings are in place before any work
        // runs.
        context.getSharedPreferences("settings", 0).edit().putString("home_location_id", home)
                .putString("home_location_time_zone", String.valueOf(12 - utcHour))
                .putString("weather_server_url", "http://127.0.0.1:" + server.getPort() + "/").commit();
    }

    @After
    public void tearDown() {
        server.stop();
        // Closing the work database releases it before the next test's WorkManager is set up.
        WorkManagerImpl.getInstance(context).getWorkDatabase().close();
    }

    private void writeWeather(String precipitation) throws Exception {
        File dir = new File(data, home);
        dir.mkdirs();
        // hour is now floored to the whole hour: at 10:42 the interval runs from 10:00 to 16:00,
        // which covers the 3-hour rain window.
        long now = System.currentTimeMillis(), hour = now / HOUR * HOUR;
        // A null precipitation removes the key in org.json, so the dry forecast carries no
        // precipitation at all.
        JSONObject moment = new JSONObject().put("temperature", 9).put("clouds", "overcast").put("precipitation", precipitation);
        Files.write(new File(dir, "current.json").toPath(), moment.put("updateTime", now).toString().getBytes());
        // Copied through toString, so the interval gets updateTime plus its own start and end
        // without changing moment.
        JSONObject interval = new JSONObject(moment.toString()).put("start", hour).put("end", hour + 6 * HOUR);
        Files.write(new File(dir, "forecast.json").toPath(), new JSONObject().put("updateTime", now)
                .put("intervals", new org.json.JSONArray().put(interval)).toString().getBytes());
    }

    /**
     * Takes about a second: 100 rounds of running queued main-looper tasks with a 10 ms pause
     * each, leaving time for work on other threads to post back.
     */
    private void runMainLooper() throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    private WorkInfo.State state(String tag) throws Exception {
        List<WorkInfo> infos = WorkManager.getInstance(context).getWorkInfosByTag(tag).get();
        // Null when no work carries the tag; otherwise the state of the first match.
        return infos.isEmpty() ? null : infos.get(0).getState();
    }

    private int notificationCount() {
        return shadowOf(context.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    @Test
    public void weatherUpdateSucceedsThenRainIsNotified() throws Exception {
        writeWeather("rain");
        runMainLooper();
        // A periodic work goes back to ENQUEUED after a run, so this state holds after a success
        // too.
        assertEquals(WorkInfo.State.ENQUEUED, state("WeatherUpdateWorker"));
        assertTrue(Host.geti().getRainNotificationController().getLocation().weather.forecast.have());
        assertEquals(1, notificationCount());
        assertFalse(Host.geti().getRainNotificationController().isWeatherUpdatePending());
    }

    @Test
    public void dryForecastPostsNoNotification() throws Exception {
        writeWeather(null);
        runMainLooper();
        assertTrue(Host.geti().getRainNotificationController().getLocation().weather.forecast.have());
        assertEquals(0, notificationCount());
    }

    @Test
    public void serverDownRetriesAndKeepsPending() throws Exception {
        server.stop();
        runMainLooper();
        assertEquals(WorkInfo.State.ENQUEUED, state("WeatherUpdateWorker"));
        // Exactly one attempt has run. The work stays ENQUEUED for a retry, and the update stays
        // pending.
        assertEquals(1, WorkManager.getInstance(context).getWorkInfosByTag("WeatherUpdateWorker").get().get(0).getRunAttemptCount());
        assertTrue(Host.geti().getRainNotificationController().isWeatherUpdatePending());
    }

    @Test
    public void remoteConfigOffCancelsTheUpdate() throws Exception {
        writeWeather("rain");
        // With the remote flag off, no forecast is loaded and no notification is posted, even
        // though the server has rain.
        context.getSharedPreferences("remote_config", 0).edit().putBoolean("rain_notification_checks_weather", false).commit();
        runMainLooper();
        assertFalse(Host.geti().getRainNotificationController().getLocation().weather.forecast.have());
        assertEquals(0, notificationCount());
    }

    @Test
    public void rainNotificationsOffScheduleNothingAndCancelTheUpdate() throws Exception {
        context.getSharedPreferences("settings", 0).edit().putBoolean("rain_notification_enabled", false).commit();
        runMainLooper();
        assertEquals(null, state("WeatherUpdateWorker"));
        // The weather_cache work is scheduled even with rain notifications off.
        assertEquals(WorkInfo.State.ENQUEUED, state("weather_cache"));
        // turned on, then off again: scheduling again cancels the update work
        context.getSharedPreferences("settings", 0).edit().putBoolean("rain_notification_enabled", true).commit();
        // This call enqueues under WORK_NAME, so the next one has work to cancel and the state
        // reads CANCELLED rather than null.
        Host.geti().getRainNotificationController().scheduleChecks();
        context.getSharedPreferences("settings", 0).edit().putBoolean("rain_notification_enabled", false).commit();
        Host.geti().getRainNotificationController().scheduleChecks();
        assertEquals(WorkInfo.State.CANCELLED, state("WeatherUpdateWorker"));
    }

    @Test
    public void purgeDeletesOnlyExpiredCacheFiles() throws Exception {
        File dir = WeatherCache.getCacheDir(context);
        dir.mkdirs();
        File expired = new File(dir, "a_current_default.json"), fresh = new File(dir, "b_current_default.json");
        // Only expireTime is written: one minute in the past for expired, one hour ahead for
        // fresh.
        Files.write(expired.toPath(), ("{\"expireTime\":" + (System.currentTimeMillis() - MIN) + "}").getBytes());
        Files.write(fresh.toPath(), ("{\"expireTime\":" + (System.currentTimeMillis() + HOUR) + "}").getBytes());
        // With rain notifications off, as in the previous test, no WeatherUpdateWorker is
        // scheduled during the purge.
        context.getSharedPreferences("settings", 0).edit().putBoolean("rain_notification_enabled", false).commit();
        runMainLooper();
        assertFalse(expired.exists());
        assertTrue(fresh.exists());
    }
}
