/*
 * Shared weather state in one lazily made instance: the cache, the running load tasks and the
 * provider chosen per request id. Load tasks join the list through taskLaunched and leave it when
 * they finish, which lets findWeatherTask keep a request from being downloaded twice at once.
 * setProviderId dispatches onProviderChange only on a real change.
 */
package yo.lib.model.weather;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rs.lib.g.Signal;
import rs.lib.l.b.Event;
import rs.lib.l.e.NewTaskEvent;
import rs.lib.util.ObjectUtils;
import yo.lib.model.weather.cache.WeatherCache;

/**
 * Holds the weather cache, the running load tasks and the provider chosen for each request id.
 * onNewTask tells of each load task that starts; onProviderChange of a provider change.
 */
public class WeatherManager {
    private static WeatherManager ourInstance;
    public final Signal<Event> onNewTask = new Signal<>();
    public final Signal<Event> onProviderChange = new Signal<>();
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
        // put returns the previous value, so an unchanged provider sends no event; setting null
        // for an id never set also counts as unchanged.
        if (ObjectUtils.equals(myProviderIds.put(requestId, providerId), providerId)) {
            return;
        }
        WeatherManagerEvent event = new WeatherManagerEvent(WeatherManagerEvent.PROVIDER_CHANGE);
        event.setRequestId(requestId);
        onProviderChange.dispatch(event);
    }

    /** The running load task for the location, request and provider, or null. */
    public WeatherLoadTask findWeatherTask(String locationId, String requestId, String providerId) {
        for (WeatherLoadTask task : myTasks) {
            WeatherRequest r = task.getRequest();
            // Provider ids are compared as given, not resolved, so a null provider and "default"
            // count as different tasks.
            if (ObjectUtils.equals(r.getLocationId(), locationId) && ObjectUtils.equals(r.getRequestId(), requestId)
                    && ObjectUtils.equals(r.getProviderId(), providerId)) {
                return task;
            }
        }
        return null;
    }

    void taskLaunched(WeatherLoadTask task) {
        myTasks.add(task);
        // The finish listener fires once and drops the task from the list, so the same request can
        // be loaded again later.
        task.onFinishSignal.addOnce(event -> myTasks.remove(task));
        onNewTask.dispatch(new NewTaskEvent(task));
    }
}
