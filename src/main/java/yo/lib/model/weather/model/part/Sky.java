/*
 * Cloud cover, precipitation and thunderstorm of a moment, with helpers that read the cloud cover
 * string.
 */
package yo.lib.model.weather.model.part;

import yo.lib.model.yodata.YoString;

/**
 * Clouds, precipitation and thunderstorm.
 */
public class Sky {
    public static final String OVERCAST = "overcast";
    public final YoString clouds = new YoString();
    public final Precipitation precipitation = new Precipitation();
    public final Thunderstorm thunderstorm = new Thunderstorm();

    public boolean isOvercast() {
        // Calling equals on the constant keeps a null cloud value false.
        return OVERCAST.equals(clouds.value);
    }

    /** From 0 for a clear sky to 1 for overcast. */
    public float getOvercastTransitionPhase() {
        String c = clouds.value;
        if (c == null || "clear".equals(c)) {
            return 0;
        }
        // Each step adds 0.25, so "partlyCloudy" gives 0.5; any other non-null string, "overcast"
        // included, gives 1.
        return "fair".equals(c) ? 0.25f : "partlyCloudy".equals(c) ? 0.5f : "mostlyCloudy".equals(c) ? 0.75f : 1;
    }
}
