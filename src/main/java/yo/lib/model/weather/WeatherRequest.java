/*
 * Fixed identity of one weather download (location, request id, provider) plus flags that steer
 * it; a null provider resolves to DEFAULT_PROVIDER both in the server query and in the cache key.
 */
package yo.lib.model.weather;

/**
 * A request for one kind of weather ("current", "forecast" or "nowcasting") of a location from a
 * provider; a null provider is the server's default.
 */
public class WeatherRequest {
    public static final String DEFAULT_PROVIDER = "default";
    /**
     * When set, WeatherLoadTask downloads even if the cache holds a fresh record.
     */
    public boolean ignoreLocalCache;
    /**
     * When set, the server query gets nocache=1.
     */
    public boolean ignoreServerCache;
    public boolean manual;
    public String clientItem;
    private final String myLocationId;
    private final String myRequestId;
    private final String myProviderId;

    public WeatherRequest(String locationId, String requestId, String providerId) {
        myLocationId = locationId;
        myRequestId = requestId;
        myProviderId = providerId;
    }

    public static String resolveProviderId(String providerId) {
        // For example null gives "default", while "default" or any other id comes back unchanged.
        return providerId != null ? providerId : DEFAULT_PROVIDER;
    }

    public String getLocationId() {
        return myLocationId;
    }

    public String getRequestId() {
        return myRequestId;
    }

    public String getProviderId() {
        return myProviderId;
    }

    public String resolveServerProviderId() {
        return resolveProviderId(myProviderId);
    }

    @Override
    public String toString() {
        return "location=" + myLocationId + ", request=" + myRequestId + ", provider=" + myProviderId
                + ", ignoreLocalCache=" + ignoreLocalCache + ", manual=" + manual;
    }
}
