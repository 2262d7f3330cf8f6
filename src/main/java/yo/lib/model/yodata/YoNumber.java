package yo.lib.model.yodata;

/**
 * A number that may be not provided (NaN).
 */
public class YoNumber {
    public float value = Float.NaN;

    public float getValue() {
        return value;
    }

    public void setValue(float value) {
        this.value = value;
    }

    public boolean isProvided() {
        return !Float.isNaN(value);
    }

    /** Moves the value toward another's by the fraction p. */
    public void interpolate(YoNumber other, float p) {
        // With p 0 the value stays and with p 1 it becomes the other's; 10 toward 20 by 0.25 gives
        // 12.5. A NaN on either side makes the result NaN.
        value += (other.value - value) * p;
    }
}
