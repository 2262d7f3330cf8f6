/*
 * Keeps one weather request current: starting loads at once and each timer tick loads again, and
 * setRequest while running loads the new request right away.
 */
package yo.lib.model.weather;

import yo.lib.model.location.Location;
import yo.lib.model.server.YoServer;

/**
 * While running, loads its request at once and again every UPDATE_INTERVAL_MS.
 */
public class WeatherUpdater {
    /**
     * Fifteen minutes, 900,000 ms.
     */
    public static final long UPDATE_INTERVAL_MS = 15 * 60 * 1000;
    public String name;
    private final rs.lib.l.g.b_2 myTimer = new rs.lib.l.g.b_2(UPDATE_INTERVAL_MS, 0);
    private WeatherRequest myRequest;
    private boolean myIsRunning;

    public WeatherUpdater(Location location) {
        myTimer.d().add(event -> load());
    }

    public void setRequest(WeatherRequest request) {
        myRequest = request;
        if (myIsRunning) {
            load();
        }
    }

    public void run(boolean run) {
        myIsRunning = run;
        if (run) {
            load();
            myTimer.g();
        } else {
            myTimer.h();
        }
    }

    public void dispose() {
        run(false);
    }

    private void load() {
        WeatherRequest r = myRequest;
        // Nothing to load before a request is set or before the app has created the server.
        if (r == null || YoServer.geti() == null) {
            return;
        }
        // Skips while a task for the same location, request and provider is still running, so
        // ticks and setRequest never start a second download of it.
        if (WeatherManager.geti().findWeatherTask(r.getLocationId(), r.getRequestId(), r.getProviderId()) == null) {
            new WeatherLoadTask(r).start();
        }
    }
}
