package yo.lib.model.location;

/**
 * What has changed in a location's info.
 */
public class LocationInfoDelta {
    /**
     * True when the landscape of the location has changed.
     */
    public boolean landscape;
}
