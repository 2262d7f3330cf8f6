package yo.lib.model.location;

/**
 * What has changed in a location since its last apply.
 */
public class LocationDelta {
    /**
     * True when everything is to be treated as changed.
     */
    public boolean all;
}
