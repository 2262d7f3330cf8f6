package yo.lib.model.location;

import rs.lib.LibContext;
import yo.lib.model.location.weather.LocationWeather;
import yo.lib.model.weather.WeatherManager;
import yo.lib.model.weather.WeatherRequest;

/**
 * A place with its info and its weather, which it reads from the weather cache once created.
 */
public class Location {
    public LocationWeather weather;
    public String clientItem;
    public String name;
    private final LocationManager myManager;
    private final String myId;
    private final LocationInfo myInfo;
    private LocationDelta myDelta;
    private boolean myIsDisposed;

    public Location(LocationManager manager, String id, LocationInfo info) {
        myManager = manager;
        myId = id;
        myInfo = info;
        name = info.getName();
        // weather must exist before onLocationSwitch is called on it, so this order can't be
        // swapped.
        weather = new LocationWeather(this);
        weather.onLocationSwitch();
    }

    public void dispose() {
        // The flag is set first, so isDisposed already reads true while the weather is disposed.
        myIsDisposed = true;
        weather.dispose();
    }

    public boolean isDisposed() {
        return myIsDisposed;
    }

    public String getId() {
        return myId;
    }

    public String getResolvedId() {
        // Always the plain id here, the same value getId returns.
        return myId;
    }

    /** The provider chosen for the request id, null for the server's default. */
    public String getProviderId(String requestId) {
        return WeatherManager.geti().getProviderId(requestId);
    }

    public String resolveProviderId(String requestId) {
        // A request id with no chosen provider resolves to DEFAULT_PROVIDER.
        return WeatherRequest.resolveProviderId(getProviderId(requestId));
    }

    public rs.lib.l.f.c_2 getThreadController() {
        return LibContext.getInstance().mainThreadController;
    }

    public LocationManager getManager() {
        return myManager;
    }

    /** Locations of this model are fixed places, none follows the device. */
    public boolean isGeoLocation() {
        return false;
    }

    public LocationInfo getInfo() {
        return myInfo;
    }

    /**
     * Created on first call and kept; later calls return the same delta object.
     */
    public LocationDelta requestDelta() {
        if (myDelta == null) {
            myDelta = new LocationDelta();
        }
        return myDelta;
    }
}
