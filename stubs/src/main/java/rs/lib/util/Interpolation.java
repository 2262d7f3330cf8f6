package rs.lib.util;

/**
 * Stand-in for the maker's library rs.lib: linear interpolation of y over x from (x0, y0) to
 * (x1, y1), clamped to that range.
 */
public class Interpolation {
    public static float interpolate(float x, float x0, float x1, float y0, float y1) {
        float p = Math.max(0, Math.min(1, (x - x0) / (x1 - x0)));
        return y0 + (y1 - y0) * p;
    }
}
