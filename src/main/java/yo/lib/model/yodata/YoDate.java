package yo.lib.model.yodata;

/**
 * A time in ms, 0 when not known.
 */
public class YoDate {
    /**
     * Zero means not known, so a real time of exactly 0 ms cannot be told apart from a missing
     * one.
     */
    public long value;
}
