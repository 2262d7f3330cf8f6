/*
 * Base of the cache's weather records: each is keyed by location, request and provider, knows when
 * it expires and the error of its last download, and is stored as {"expireTime", "weather"} JSON.
 * Subclasses read and write the weather part and give the freshness age.
 */
package yo.lib.model.weather.cache;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.RsError;

/**
 * A weather record of the cache: the weather of one request, its expiry time and the error of the
 * last download.
 */
public abstract class WeatherCacheRecord implements Cloneable {
    public interface Callback {
        void run(WeatherCacheRecord record);
    }

    private final String myLocationId;
    private final String myRequestId;
    private final String myProviderId;
    private long myExpireTime;
    private RsError myError;

    protected WeatherCacheRecord(String locationId, String requestId, String providerId) {
        myLocationId = locationId;
        myRequestId = requestId;
        myProviderId = providerId;
    }

    /** How long a downloaded record stays fresh. */
    protected abstract long getExpirationAgeMs();

    public abstract void readWeatherJson(JSONObject json);

    protected abstract JSONObject writeWeatherJson() throws JSONException;

    public String getLocationId() {
        return myLocationId;
    }

    public String getRequestId() {
        return myRequestId;
    }

    public String getProviderId() {
        return myProviderId;
    }

    public RsError getError() {
        return myError;
    }

    public void setError(RsError error) {
        myError = error;
    }

    public void setDownloadTime(long time) {
        // Expiry is download time plus the subclass age; a current record downloaded at t expires
        // at t + 1,200,000 ms. A download also clears the previous error.
        myExpireTime = time + getExpirationAgeMs();
        myError = null;
    }

    public boolean isExpired() {
        // A record never downloaded or read has expire time 0 and counts as expired, as does one
        // at exactly its expire time.
        return System.currentTimeMillis() >= myExpireTime;
    }

    public void readJson(JSONObject json) {
        // A missing expireTime reads as 0, so such a record is expired; missing weather leaves the
        // subclass fields as they were.
        myExpireTime = json.optLong("expireTime");
        JSONObject weather = json.optJSONObject("weather");
        if (weather != null) {
            readWeatherJson(weather);
        }
    }

    public JSONObject writeJson() throws JSONException {
        return new JSONObject().put("expireTime", myExpireTime).put("weather", writeWeatherJson());
    }

    @Override
    public WeatherCacheRecord clone() {
        try {
            // Object.clone copies fields shallowly, so the clone shares subclass weather objects,
            // but setError on it leaves the original's error alone; the class is Cloneable, so the
            // catch can't run.
            return (WeatherCacheRecord) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    public static WeatherCacheRecord clone(WeatherCacheRecord record) {
        return record.clone();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + myLocationId + ", " + myRequestId + ", " + myProviderId
                + ", expired=" + isExpired() + ", error=" + myError + ")";
    }
}
