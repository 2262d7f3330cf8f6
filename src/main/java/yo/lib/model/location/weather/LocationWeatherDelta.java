package yo.lib.model.location.weather;

/**
 * What has changed in a location's weather since the last apply.
 */
public class LocationWeatherDelta {
    public boolean current;
    public boolean forecast;
    /**
     * Separate flags for the current and forecast parts; all covers the whole weather.
     */
    public boolean all;
}
