/*
 * Cache record holding one MomentWeather for the current weather, read and written as that
 * weather's JSON.
 */
package yo.lib.model.weather.model;

import org.json.JSONException;
import org.json.JSONObject;

import yo.lib.model.weather.cache.WeatherCacheRecord;

/**
 * Cache record of current weather; fresh for 20 minutes after download.
 */
public class CurrentWeatherRecord extends WeatherCacheRecord {
    public MomentWeather weather = new MomentWeather();

    public CurrentWeatherRecord(String locationId, String requestId, String providerId) {
        super(locationId, requestId, providerId);
    }

    @Override
    protected long getExpirationAgeMs() {
        // Twenty minutes, 1,200,000 ms.
        return 20 * 60 * 1000;
    }

    @Override
    public void readWeatherJson(JSONObject json) {
        // A new object per read, so anyone holding the old weather keeps it unchanged.
        weather = new MomentWeather();
        weather.readJson(json);
    }

    @Override
    protected JSONObject writeWeatherJson() throws JSONException {
        return weather.writeJson();
    }
}
