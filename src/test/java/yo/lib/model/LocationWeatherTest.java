/*
 * Tests how a Location loads current weather, forecast and nowcasting from a local WeatherServer,
 * which serves JSON files that each test writes into a temporary data folder. setUp registers a
 * LibContext and starts the server on a free port. It then writes the server's URL into the
 * "settings" preferences and sets the forecast provider. Each test writes files with write(),
 * built from moment() and forecast(). load() then builds a Location, reloads it and pumps the main
 * looper until both kinds of weather have settled. The last test skips the server and reads
 * records from the WeatherCache folder with WeatherRecordLoadTask.
 */
package yo.lib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import rs.lib.LibContext;
import stub.server.WeatherServer;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRecordLoadTask;
import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.cache.WeatherCache;
import yo.lib.model.weather.model.CurrentWeatherRecord;
import yo.lib.model.weather.model.ForecastWeatherRecord;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocationWeatherTest {
    /**
     * Durations in milliseconds, so DAY is 86,400,000; the forecast tests floor timestamps with
     * them.
     */
    static final long MIN = 60 * 1000L, HOUR = 60 * MIN, DAY = 24 * HOUR;
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private WeatherServer server;
    private File data;
    private Context context;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Registered before anything else, since LibContext keeps this as the instance
        // getInstance() returns.
        new LibContext(context);
        data = folder.newFolder("data");
        // Port 0 makes the system pick a free port, which getPort() then reports.
        server = new WeatherServer(data, 0);
        pointAt(server.getPort());
        // The provider id set here is the one that forecast() writes into every JSON body.
        WeatherManager.geti().setProviderId("forecast", "foreca");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void pointAt(int port) {
        new YoServer(context);
        // commit() writes synchronously, so the URL is stored before the first reload asks for
        // weather.
        context.getSharedPreferences("settings", 0).edit().putString("weather_server_url", "http://127.0.0.1:" + port + "/").commit();
    }

    /**
     * With a null precipitation, org.json's put removes the key, so the JSON has no precipitation
     * field; the tests expect mode null then.
     */
    static JSONObject moment(float temperature, String clouds, String precipitation) throws Exception {
        return new JSONObject().put("temperature", temperature).put("clouds", clouds).put("precipitation", precipitation);
    }

    /** Intervals of the given length from start to end, temperature rising by one a step. */
    static JSONObject forecast(long start, long end, long step, String precipitation) throws Exception {
        JSONArray intervals = new JSONArray();
        // One interval per step, temperature equal to its index; e.g. forecast(h, h + 12 * HOUR,
        // HOUR, null) gives 12 intervals with temperatures 0 to 11, and Math.min clips a last
        // interval that would pass end.
        for (long t = start, i = 0; t < end; t += step, i++) {
            intervals.put(moment(i, "fair", precipitation).put("start", t).put("end", Math.min(t + step, end)));
        }
        // updateTime is now, so the records built here start fresh.
        return new JSONObject().put("providerId", "foreca").put("updateTime", System.currentTimeMillis()).put("intervals", intervals);
    }

    static void write(File data, String location, String request, JSONObject json) throws Exception {
        // Matches the server's layout {data}/{location}/{request}.json; the location folder must
        // exist before Files.write.
        new File(data, location).mkdirs();
        Files.write(new File(new File(data, location), request + ".json").toPath(), json.toString().getBytes());
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep, about five seconds. Each round first runs the tasks
        // posted to Robolectric's paused main looper, which is where results are delivered.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checked once more so a condition that never held fails with "timed out" instead of
        // passing silently.
        assertTrue("timed out", condition.getAsBoolean());
    }

    private Location load(String id) throws InterruptedException {
        // Each call builds a new Location with its own LocationManager.
        Location location = new Location(new LocationManager(), id, new LocationInfo(id, 0, null));
        location.weather.reload(false);
        waitFor(() -> location.weather.current.getWeather().have || location.weather.current.getWeather().error != null);
        // The third clause ends the wait once WeatherManager finds no forecast task for the id. A
        // load that ends with neither data nor an error then does not run into the timeout.
        waitFor(() -> location.weather.forecast.have() || location.weather.forecast.error != null
                || WeatherManager.geti().findWeatherTask(id, "forecast", null) == null);
        // One last idle runs callbacks queued after the condition became true, before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return location;
    }

    @Test
    public void currentWeatherLoadsAndApplies() throws Exception {
        write(data, "paris", "current", moment(7.5f, "overcast", "rain").put("updateTime", System.currentTimeMillis()));
        Location location = load("paris");
        // Delta 0: the value must come back exactly as written.
        assertEquals(7.5f, location.weather.current.getWeather().temperature.getValue(), 0);
        assertEquals("rain", location.weather.current.getWeather().sky.precipitation.mode);
        assertFalse(location.weather.current.isExpired());
    }

    @Test
    public void forecastMergesNowcastingAheadOfLongterm() throws Exception {
        long now = System.currentTimeMillis();
        // Floors now to 15 minutes, to the hour and to UTC midnight; e.g. at 10:37 UTC, quarter is
        // 10:30, hour is 10:00 and today is 00:00.
        long quarter = now / (15 * MIN) * (15 * MIN), hour = now / HOUR * HOUR, today = now / DAY * DAY;
        // Long-term data without precipitation, in 6-hour steps from the hour until 18:00 two days
        // later. Starting at 10:00, the steps fall at 10, 16, 22 and 04, and the last one is
        // clipped to end at 18:00.
        write(data, "oslo", "forecast", forecast(hour, today + 2 * DAY + 18 * HOUR, 6 * HOUR, null));
        // Eight 15-minute nowcasting intervals with rain, temperatures 0 to 7.
        write(data, "oslo", "nowcasting", forecast(quarter, quarter + 2 * HOUR, 15 * MIN, "rain"));
        ForecastWeather forecast = load("oslo").weather.forecast;
        assertEquals(quarter, forecast.getNowcastingGmtRange().a);
        assertEquals("rain", forecast.findWeatherForGmt(quarter + 20 * MIN).sky.precipitation.mode);
        // Three hours on lies past the nowcasting end at quarter + 2h, so the weather comes from
        // the long-term part, which has no precipitation.
        assertNull(forecast.findWeatherForGmt(quarter + 3 * HOUR).sky.precipitation.mode);
        // 20 of 15 minutes into the second nowcasting interval: temperature 1 rising to 2
        assertEquals(1 + 5 / 15f, forecast.findTemperatureForGmt(quarter + 20 * MIN), 1e-4);
        // Today, tomorrow and the day after, whose data ends at 18:00.
        assertEquals(3, forecast.findForecastDayCount());
        // The long-term range is expected to start where nowcasting ends, not at hour, so the
        // overlapping long-term part is cut off.
        assertEquals(quarter + 2 * HOUR, forecast.getLongTermGmtRange().a);
    }

    @Test
    public void nowcastingOfWrongLengthIsDropped() throws Exception {
        long now = System.currentTimeMillis(), hour = now / HOUR * HOUR;
        write(data, "rome", "forecast", forecast(hour, hour + 12 * HOUR, HOUR, null));
        // 20-minute steps instead of the 15 used above; the asserts below expect this nowcasting
        // to be dropped completely.
        write(data, "rome", "nowcasting", forecast(hour, hour + 2 * HOUR, 20 * MIN, "rain"));
        ForecastWeather forecast = load("rome").weather.forecast;
        assertNull(forecast.getNowcastingGmtRange());
        // With nowcasting dropped, the weather at now comes from the long-term data, which has no
        // precipitation.
        assertNull(forecast.findWeatherForGmt(now).sky.precipitation.mode);
    }

    @Test
    public void missingLocationOrServerLeavesTheErrorWithoutCrash() throws Exception {
        // No folder exists for this id, so the server answers 404.
        Location unknown = load("nowhere");
        assertNotNull(unknown.weather.current.getWeather().error);
        assertFalse(unknown.weather.current.have());
        // After stop() the port no longer answers, so this load has to end in an error rather than
        // a crash.
        server.stop();
        Location offline = load("paris2");
        assertNotNull(offline.weather.current.getWeather().error);
    }

    @Test
    public void expiredCurrentWeatherIsMarked() throws Exception {
        // updateTime four hours ago is expected to count as expired.
        write(data, "lima", "current", moment(20, "clear", null).put("updateTime", System.currentTimeMillis() - 4 * HOUR));
        assertTrue(load("lima").weather.current.isExpired());
    }

    @Test
    public void recordLoadTaskReadsTheCacheFolderOrBuildsAnEmptyRecord() throws Exception {
        WeatherRequest request = new WeatherRequest("kyiv", "current", null);
        File dir = WeatherCache.getCacheDir(context);
        dir.mkdirs();
        JSONObject record = new JSONObject().put("expireTime", System.currentTimeMillis() + HOUR)
                .put("weather", moment(-3, "clear", "snow"));
        // The file name comes from createCacheFileName, so the task looks for exactly this file;
        // expireTime an hour ahead keeps the record valid.
        Files.write(new File(dir, WeatherCache.createCacheFileName("kyiv", "current", "default")).toPath(), record.toString().getBytes());
        WeatherRecordLoadTask task = new WeatherRecordLoadTask(request);
        // The task runs asynchronously; waitFor pumps the main looper until isFinished.
        task.start();
        waitFor(task::isFinished);
        CurrentWeatherRecord current = (CurrentWeatherRecord) task.getRecord();
        assertEquals("snow", current.weather.sky.precipitation.mode);
        assertFalse(current.isExpired());

        // No cache file exists for this id; the task is expected to give an empty
        // ForecastWeatherRecord that is already expired.
        WeatherRecordLoadTask none = new WeatherRecordLoadTask(new WeatherRequest("none", "forecast", null));
        none.start();
        waitFor(none::isFinished);
        assertTrue(none.getRecord() instanceof ForecastWeatherRecord);
        assertTrue(((ForecastWeatherRecord) none.getRecord()).intervals.isEmpty());
        assertTrue(none.getRecord().isExpired());
    }
}
