package yo.lib.model.weather.model.part;

/**
 * Precipitation: mode is "rain", "snow", "hail", or null for none.
 */
public class Precipitation {
    public String mode;

    /**
     * Any non-null mode counts, not just the three listed.
     */
    public boolean have() {
        return mode != null;
    }
}
