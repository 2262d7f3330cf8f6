package yo.lib.model.weather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.lib.util.h_2;
import yo.lib.model.weather.cache.WeatherCache;

/**
 * Holds the weather cache, the running load tasks and the provider chosen for each request id.
 * onNewTask tells of each load task that starts; onProviderChange of a provider change.
 */
public class WeatherManager {
    private static WeatherManager ourInstance;
    public final rs.lib.g.c_2<rs.lib.l.b.a_2> onNewTask = new rs.lib.g.c_2<>();
    public final rs.lib.g.c_2<rs.lib.l.b.a_2> onProviderChange = new rs.lib.g.c_2<>();
    private final WeatherCache myCache = new WeatherCache();
    private final List<WeatherLoadTask> myTasks = new ArrayList<>();
    private final Map<String, String> myProviderIds = new HashMap<>();

    public static synchronized WeatherManager geti() {
        if (ourInstance == null) {
            ourInstance = new WeatherManager();
        }
        return ourInstance;
    }

    public WeatherCache getCache() {
        return myCache;
    }

    public String getProviderId(String requestId) {
        return myProviderIds.get(requestId);
    }

    public void setProviderId(String requestId, String providerId) {
        if (h_2.a(myProviderIds.put(requestId, providerId), providerId)) {
            return;
        }
        WeatherManagerEvent event = new WeatherManagerEvent(WeatherManagerEvent.PROVIDER_CHANGE);
        event.setRequestId(requestId);
        onProviderChange.a(event);
    }

    /** The running load task for the location, request and provider, or null. */
    public WeatherLoadTask findWeatherTask(String locationId, String requestId, String providerId) {
        for (WeatherLoadTask task : myTasks) {
            WeatherRequest r = task.getRequest();
            if (h_2.a(r.getLocationId(), locationId) && h_2.a(r.getRequestId(), requestId)
                    && h_2.a(r.getProviderId(), providerId)) {
                return task;
            }
        }
        return null;
    }

    void taskLaunched(WeatherLoadTask task) {
        myTasks.add(task);
        task.onFinishSignal.b(event -> myTasks.remove(task));
        onNewTask.a(new rs.lib.l.e.b_2(task));
    }
}
