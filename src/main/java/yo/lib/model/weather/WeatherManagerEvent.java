/*
 * Carries an event type string together with the location and request ids it concerns, and the
 * class offers two type constants; attaching a load task makes both ids come from that task's
 * request.
 */
package yo.lib.model.weather;

import rs.lib.l.b.Event;

public class WeatherManagerEvent extends Event {
    public static String PROVIDER_CHANGE = "providerChange";
    public static String WEATHER_RECEIVED = "weatherReceived";
    private String myLocationId;
    private String myRequestId;
    private WeatherLoadTask myTask;

    public WeatherManagerEvent(String type) {
        super(type);
    }
    
    public void setLocationId(String id) {
        myLocationId = id;
    }
    
    public String getLocationId() {
        // An attached task overrides any id set through the setters, even when both have been set.
        if (myTask != null) {
            return myTask.getRequest().getLocationId();
        }
        return myLocationId;
    }
    
    public void setRequestId(String requestId) {
        myRequestId = requestId;
    }
    
    public String getRequestId() {
        if (myTask != null) {
            return myTask.getRequest().getRequestId();
        }
        return myRequestId;
    }
    public void setTask(WeatherLoadTask task) {
        myTask = task;
    }
}
