package yo.lib.model.location;

/**
 * The weather station of a location; a PWS is a private weather station.
 */
public class StationInfo {
    private final boolean myIsPws;

    /**
     * Fixed at construction; there is no setter.
     */
    public StationInfo(boolean pws) {
        myIsPws = pws;
    }

    public boolean isPws() {
        return myIsPws;
    }
}
