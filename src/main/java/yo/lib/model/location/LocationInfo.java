package yo.lib.model.location;

/**
 * Name, time zone (hours from GMT) and weather station of a location.
 */
public class LocationInfo {
    private final String myName;
    private final float myTimeZone;
    private final StationInfo myStationInfo;

    /**
     * timeZone is in hours from GMT; as a float it can hold half hours, e.g. 5.5.
     */
    public LocationInfo(String name, float timeZone, StationInfo stationInfo) {
        myName = name;
        myTimeZone = timeZone;
        myStationInfo = stationInfo;
    }

    public String getName() {
        return myName;
    }

    public float getTimeZone() {
        return myTimeZone;
    }

    public StationInfo getStationInfo() {
        return myStationInfo;
    }
}
