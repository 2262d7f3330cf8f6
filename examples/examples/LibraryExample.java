/*
 * Sets the library up without the app's Application. LibContext and YoServer are created by hand
 * on the Robolectric application, and the server URL is committed to "settings" before YoServer is
 * constructed. For each id the loop starts a reload and pumps the main looper in three phases:
 * until a weather task appears, until it is gone, then 30 more steps for callbacks posted
 * afterwards. The first two phases are capped, so an id that never loads still moves on, and only
 * locations with current weather go on to the landscape.
 */
package examples;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import rs.lib.LibContext;
import stub.server.WeatherServer;
import rs.lib.n.DisplayObject;
import rs.lib.n.FadeDisplay;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.landscape.photo.PhotoLandscape;
import yo.lib.gl.stage.model.YoStageModel;
import yo.lib.model.location.Location;
import yo.lib.model.location.LocationInfo;
import yo.lib.model.location.LocationManager;
import yo.lib.model.location.weather.ForecastWeather;
import yo.lib.model.server.YoServer;
import yo.lib.model.weather.WeatherManager;

/**
 * The yo.lib example: starts the stand-in weather server on a data folder made here (a rainy and
 * a dry location), points YoServer's setting at it and loads the weather of both and of a location
 * the server does not know, printing current weather and forecast lookups; then shows a landscape
 * with each location's weather from noon through the night.
 * Run: mvn -B -q test -Dtest=LibraryExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LibraryExample {
    private static final long MIN = 60 * 1000L, HOUR = 60 * MIN;

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        new LibContext(context);
        File data = Files.createTempDirectory("weather-data").toFile();
        // Now floored to the hour and to the quarter hour: at 10:37, hour is 10:00 and quarter is
        // 10:30. These anchor the forecast and nowcasting intervals.
        long now = System.currentTimeMillis(), hour = now / HOUR * HOUR, quarter = now / (15 * MIN) * (15 * MIN);
        writeLocation(data, "rainy", 11, "overcast", "rain", hour, quarter);
        writeLocation(data, "dry", 24, "clear", null, hour, quarter);
        // Port 0 is passed here; the port actually used is read back with getPort() to build the
        // URL.
        WeatherServer server = new WeatherServer(data, 0);
        context.getSharedPreferences("settings", 0).edit()
                .putString("weather_server_url", "http://127.0.0.1:" + server.getPort() + "/").commit();
        new YoServer(context);
        WeatherManager.geti().setProviderId("forecast", "foreca");
        LocationManager manager = new LocationManager();
        for (String id : new String[]{"rainy", "dry", "atlantis"}) {
            Location location = new Location(manager, id, new LocationInfo(id, 1, null));
            location.weather.reload(false);
            // Up to 300 steps (at least 3 s of sleep) waiting for reload to start a weather task.
            // If a task starts and ends inside one step it is never seen; this loop then runs all
            // 300 steps and the next loop exits at once.
            for (int i = 0; i < 300 && location.weather.getWeatherTask() == null; i++) {
                idle();
            }
            // Up to 300 further steps while the task is still present.
            for (int i = 0; i < 300 && location.weather.getWeatherTask() != null; i++) {
                idle();
            }
            for (int i = 0; i < 30; i++) {
                idle();
            }
            ForecastWeather forecast = location.weather.forecast;
            System.out.println("== " + id + "\ncurrent: " + location.weather.current.getWeather().toString().replace("\n", ", ")
                    + "\nforecast days: " + forecast.findForecastDayCount() + ", error: " + forecast.error);
            // Samples the forecast at +0, +90, +180, +270 and +360 min, five points; a time with
            // no forecast weather prints "-" for precipitation.
            for (long t = now; t <= now + 6 * HOUR; t += 90 * MIN) {
                System.out.println("  +" + (t - now) / MIN + " min: temperature=" + forecast.findTemperatureForGmt(t)
                        + ", precipitation=" + (forecast.findWeatherForGmt(t) == null ? "-" : forecast.findWeatherForGmt(t).sky.precipitation.mode));
            }
            if (location.weather.current.have()) {
                showLandscape(location);
            }
        }
        server.stop();
    }

    /**
     * A photo landscape whose stage model takes the location's current weather and the sun over
     * Berlin, stepped every three hours from today's noon (GMT) through the night to the morning.
     */
    private static void showLandscape(Location location) throws Exception {
        YoStageModel model = new YoStageModel(52.52, 13.40);
        // Today's 12:00 GMT: the current ms floored to whole days, plus 12 h. The model's time is
        // set before load(), as Landscape needs.
        long noon = System.currentTimeMillis() / (24 * HOUR) * (24 * HOUR) + 12 * HOUR;
        model.setTime(noon);
        model.setWeather(location.weather.current.getWeather());
        // Reads the asset landscape/manifest.json; the constructor throws if that asset is missing
        // or malformed.
        PhotoLandscape landscape = new PhotoLandscape(model, new LandscapeInfo("landscape"));
        // The returned preload task is not awaited; it advances during the idle steps below.
        landscape.load();
        // Nine steps, from noon through 15:00 and on to the next noon inclusive (0, 3, ... 24 h).
        for (long t = noon; t <= noon + 24 * HOUR; t += 3 * HOUR) {
            model.setTime(t);
            // Each time step gets 20 looper rounds, each followed by a 100 ms tick, so 2 s of
            // model time pass before the state is printed.
            for (int i = 0; i < 20; i++) {
                idle();
                model.ticker.tick(100);
            }
            DisplayObject first = landscape.getStage().getChildren().get(0);
            // The fade alpha is printed only when the stage's first child is a FadeDisplay;
            // otherwise "-" is printed.
            System.out.printf("  %tR GMT sun %.1f°: view=%s, fade alpha=%s, ambient=#%06x%n", new java.util.Date(t),
                    model.getAstro().sunMoonState.sunPosition.altitude, landscape.getView().name,
                    first instanceof FadeDisplay ? ((FadeDisplay) first).getDisplay().getAlpha() : "-", model.light.getAmbientLightColor());
        }
    }

    /**
     * One main-looper step: runs the tasks due now, then sleeps 10 ms so background threads can
     * post.
     */
    static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(10);
    }

    /**
     * Writes {id}/current.json, forecast.json with 16 three-hour intervals from hour and no
     * precipitation (48 h), and nowcasting.json with 8 quarter-hour intervals from quarter
     * carrying the precipitation (2 h).
     */
    private static void writeLocation(File data, String id, float temperature, String clouds, String precipitation,
                                      long hour, long quarter) throws Exception {
        File dir = new File(data, id);
        dir.mkdirs();
        JSONObject current = new JSONObject().put("temperature", temperature).put("clouds", clouds)
                .put("precipitation", precipitation).put("updateTime", System.currentTimeMillis());
        Files.write(new File(dir, "current.json").toPath(), current.toString().getBytes());
        Files.write(new File(dir, "forecast.json").toPath(), intervals(hour, 3 * HOUR, 16, temperature, clouds, null).toString().getBytes());
        Files.write(new File(dir, "nowcasting.json").toPath(), intervals(quarter, 15 * MIN, 8, temperature, clouds, precipitation).toString().getBytes());
    }

    /**
     * Builds {updateTime, intervals} with count back-to-back intervals of length step; the
     * temperature drops by 1 per interval. For example, rainy at 11 gives 11 down to 4 over its 8
     * nowcasting intervals, and a null precipitation drops the key.
     */
    private static JSONObject intervals(long start, long step, int count, float temperature, String clouds, String precipitation) throws Exception {
        JSONArray array = new JSONArray();
        for (int i = 0; i < count; i++) {
            array.put(new JSONObject().put("start", start + i * step).put("end", start + (i + 1) * step)
                    .put("temperature", temperature - i).put("clouds", clouds).put("precipitation", precipitation));
        }
        return new JSONObject().put("updateTime", System.currentTimeMillis()).put("intervals", array);
    }
}
