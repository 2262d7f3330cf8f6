package yo.lib.model.weather.model.part;

import yo.lib.model.yodata.YoNumber;

/**
 * Visibility in meters; raw is the value the provider gave.
 */
public class SmartVisibility {
    public final YoNumber raw = new YoNumber();

    public boolean isProvided() {
        return raw.isProvided();
    }

    public void set(SmartVisibility other) {
        // Copies only the raw value; other has to be non-null.
        raw.setValue(other.raw.getValue());
    }
}
