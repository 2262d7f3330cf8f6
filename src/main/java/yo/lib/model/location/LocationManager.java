package yo.lib.model.location;

import yo.lib.model.weather.WeatherRequest;
import yo.lib.model.weather.cache.WeatherCacheRecord;

/**
 * Creates the weather requests of its locations.
 */
public class LocationManager {
    /**
     * Every flag of the new request starts false; callers set ignoreLocalCache and the others
     * afterwards.
     */
    public WeatherRequest createWeatherRequest(String locationId, String requestId, String providerId) {
        return new WeatherRequest(locationId, requestId, providerId);
    }

    /**
     * Weather of a location that follows the device. No location of this model does, so there is
     * no such record.
     */
    public void findBestTransientWeatherRecord(boolean fresh, String requestId, WeatherCacheRecord.Callback callback) {
        // Calls back at once, on the calling thread.
        callback.run(null);
    }
}
