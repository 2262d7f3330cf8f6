package yo.lib.gl.stage.model.light;

/**
 * Sunlight colour by sun elevation: night blue, dusk, orange sunrise, white day.
 */
public class SunlightColorInterpolator extends ColorInterpolator {
    public SunlightColorInterpolator() {
        // Five elevation stops, paired by index with five colours; the orange stop sits on the
        // horizon at 0 degrees.
        super(new float[]{-18, -6, 0, 6, 20}, new int[]{0x101828, 0x3a4a78, 0xff9a5a, 0xffd9a8, 0xffffff});
    }
}
