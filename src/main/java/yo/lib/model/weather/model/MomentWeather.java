/*
 * Weather at one moment, read from and written to JSON, copied between objects with setContent,
 * and flagged by have once it tells temperature or clouds. readJson sets every field and then
 * calls apply, so have follows the content read; setContent copies without touching have, so
 * callers call apply after it.
 */
package yo.lib.model.weather.model;

import org.json.JSONException;
import org.json.JSONObject;

import rs.lib.RsError;
import yo.lib.model.weather.model.part.Sky;
import yo.lib.model.weather.model.part.SmartVisibility;
import yo.lib.model.weather.model.part.WeatherLink;
import yo.lib.model.yodata.YoDate;
import yo.lib.model.yodata.YoNumber;

/**
 * Weather at one moment: temperature (Celsius), sky, visibility (m), with the provider, link and
 * update time. JSON: {"updateTime": ms, "providerId", "link", "temperature", "clouds"
 * (clear/fair/partlyCloudy/mostlyCloudy/overcast), "precipitation" (rain/snow/hail),
 * "thunderstorm": bool, "visibility"}.
 */
public class MomentWeather {
    public String providerId;
    public WeatherLink link = new WeatherLink();
    public boolean have;
    public RsError error;
    public final YoDate updateTime = new YoDate();
    public final YoNumber temperature = new YoNumber();
    public final SmartVisibility visibility = new SmartVisibility();
    public final Sky sky = new Sky();

    public void clear() {
        // Reading an empty object resets the fields: no provider, link or clouds, update time 0,
        // no thunderstorm, and NaN temperature and visibility from optDouble. have is then forced
        // false and the error cleared, since readJson does not touch the error.
        readJson(new JSONObject());
        error = null;
        have = false;
    }

    public void setContent(MomentWeather w) {
        providerId = w.providerId;
        // The link object is shared, not copied.
        link = w.link;
        error = w.error;
        updateTime.value = w.updateTime.value;
        temperature.setValue(w.temperature.getValue());
        visibility.set(w.visibility);
        sky.clouds.value = w.sky.clouds.value;
        sky.precipitation.mode = w.sky.precipitation.mode;
        sky.thunderstorm.value = w.sky.thunderstorm.value;
    }

    public void setError(RsError error) {
        this.error = error;
    }

    /** Takes in the content set: the weather is there when it tells temperature or sky. */
    public void apply() {
        // Clouds alone are enough: weather with clouds "fair" and no temperature still counts as
        // had.
        have = temperature.isProvided() || sky.clouds.value != null;
    }

    public void readJson(JSONObject json) {
        providerId = json.optString("providerId", null);
        link = new WeatherLink(json.optString("link", null));
        updateTime.value = json.optLong("updateTime");
        temperature.setValue((float) json.optDouble("temperature"));
        visibility.raw.setValue((float) json.optDouble("visibility"));
        sky.clouds.value = json.optString("clouds", null);
        sky.precipitation.mode = json.optString("precipitation", null);
        sky.thunderstorm.value = json.optBoolean("thunderstorm");
        apply();
    }

    public JSONObject writeJson() throws JSONException {
        JSONObject json = new JSONObject().put("providerId", providerId).put("link", link.getUrl())
                .put("updateTime", updateTime.value).put("clouds", sky.clouds.value)
                .put("precipitation", sky.precipitation.mode).put("thunderstorm", sky.thunderstorm.value);
        // Temperature and visibility are written only when provided, and readJson gets NaN back
        // for the ones left out. org.json's put with a null value drops the key, so null clouds or
        // precipitation are also left out and read back as null.
        if (temperature.isProvided()) {
            json.put("temperature", temperature.getValue());
        }
        if (visibility.isProvided()) {
            json.put("visibility", visibility.raw.getValue());
        }
        return json;
    }

    @Override
    public String toString() {
        return "temperature=" + temperature.getValue() + "\nclouds=" + sky.clouds.value + "\nprecipitation="
                + sky.precipitation.mode + "\nthunderstorm=" + sky.thunderstorm.value + "\nvisibility="
                + visibility.raw.getValue() + "\nerror=" + error;
    }
}
