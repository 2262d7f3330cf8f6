package yo.lib.gl.stage.model.light;

import rs.lib.util.Interpolation;

/**
 * Brightness of the overcast sheet by sun elevation, 0.05 at night to 1 with the sun at 30 degrees.
 */
public class OvercastSheetBrightnessInterpolator {
    public float get(float elevation) {
        // Two ranges meet at 0.4 on the horizon: brightness gains 0.35 over 12 degrees below it
        // and 0.6 over 30 degrees above.
        return elevation < 0 ? Interpolation.interpolate(elevation, -12, 0, 0.05f, 0.4f) : Interpolation.interpolate(elevation, 0, 30, 0.4f, 1);
    }
}
