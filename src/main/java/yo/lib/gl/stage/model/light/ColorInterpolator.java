/*
 * Maps an elevation to a colour by linear mixing between the two enclosing keys, clamped to the
 * first and last colour.
 */
package yo.lib.gl.stage.model.light;

import rs.lib.f.ColorUtils;

/**
 * A colour by elevation (degrees), mixed between the colours of the nearest keys.
 */
public class ColorInterpolator {
    private final float[] keys;
    private final int[] colors;

    protected ColorInterpolator(float[] keys, int[] colors) {
        this.keys = keys;
        this.colors = colors;
    }

    /**
     * keys must ascend and match colors in length. With keys {-12, -4, 2, 10}, elevation -1 falls
     * in (-4, 2] and mixes the second and third colours at (-1 + 4) / 6 = 0.5.
     */
    public int get(float elevation) {
        if (elevation <= keys[0]) {
            return colors[0];
        }
        for (int i = 1; i < keys.length; i++) {
            if (elevation <= keys[i]) {
                return ColorUtils.mix(colors[i - 1], colors[i], (elevation - keys[i - 1]) / (keys[i] - keys[i - 1]));
            }
        }
        return colors[colors.length - 1];
    }
}
