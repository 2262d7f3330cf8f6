/*
 * Cache record for forecast or nowcasting weather, whose JSON carries provider, link, finish,
 * update time and an array of interval items with start, end and moment weather fields. Reading
 * builds the intervals in array order and links each to the next. Writing puts each interval's
 * weather JSON with its start and end, the shape reading expects.
 */
package yo.lib.model.weather.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import yo.lib.model.location.weather.WeatherInterval;
import yo.lib.model.weather.cache.WeatherCacheRecord;
import yo.lib.model.weather.model.part.WeatherLink;

/**
 * Cache record of forecast or nowcasting weather: linked intervals, each with its moment weather;
 * fresh for an hour after download.
 */
public class ForecastWeatherRecord extends WeatherCacheRecord {
    /**
     * Provider named by the weather JSON, kept apart from the record's key provider returned by
     * getProviderId.
     */
    public String providerId;
    public WeatherLink link = new WeatherLink();
    public List<WeatherInterval> intervals = new ArrayList<>();
    public long finish;
    private long myUpdateTime;
    private boolean myIsWeatherLoaded;

    public ForecastWeatherRecord(String locationId, String requestId, String providerId) {
        super(locationId, requestId, providerId);
    }

    @Override
    protected long getExpirationAgeMs() {
        // One hour, 3,600,000 ms.
        return 60 * 60 * 1000;
    }

    public boolean isWeatherLoaded() {
        return myIsWeatherLoaded;
    }

    public long getUpdateTime() {
        return myUpdateTime;
    }

    @Override
    public void readWeatherJson(JSONObject json) {
        providerId = json.optString("providerId", null);
        link = new WeatherLink(json.optString("link", null));
        finish = json.optLong("finish");
        myUpdateTime = json.optLong("updateTime");
        intervals = new ArrayList<>();
        JSONArray array = json.optJSONArray("intervals");
        WeatherInterval prev = null;
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            WeatherInterval interval = new WeatherInterval();
            // Every interval is stamped with the record's request id and the update time shared by
            // the whole download.
            interval.requestId = getRequestId();
            interval.updateTime = myUpdateTime;
            interval.setStart(item.optLong("start"));
            interval.setEnd(item.optLong("end"));
            interval.getWeather().readJson(item);
            // Linking goes through the previous interval, so the first gets no predecessor and the
            // last is never given a next.
            if (prev != null) {
                prev.setNext(interval);
            }
            intervals.add(interval);
            prev = interval;
        }
        // Set even when the array is missing, in which case the list stays empty.
        myIsWeatherLoaded = true;
    }

    @Override
    protected JSONObject writeWeatherJson() throws JSONException {
        JSONArray array = new JSONArray();
        for (WeatherInterval interval : intervals) {
            array.put(interval.getWeather().writeJson().put("start", interval.getStart()).put("end", interval.getEnd()));
        }
        return new JSONObject().put("providerId", providerId).put("link", link.getUrl()).put("finish", finish)
                .put("updateTime", myUpdateTime).put("intervals", array);
    }
}
