package rs.lib.f;

/**
 * Stand-in for the maker's library rs.lib: RGB to HSL and back, handed on to AndroidX core's
 * ColorUtils.
 */
public class HslConverter {
    public static void toHsl(int color, Hsl hsl) {
        float[] values = new float[3];
        androidx.core.graphics.ColorUtils.RGBToHSL((color >> 16) & 0xff, (color >> 8) & 0xff, color & 0xff, values);
        hsl.hue = values[0];
        hsl.saturation = values[1];
        hsl.setLightness(values[2]);
    }

    public static int toRgb(Hsl hsl) {
        return androidx.core.graphics.ColorUtils.HSLToColor(new float[]{hsl.hue, hsl.saturation, hsl.getLightness()}) & 0xffffff;
    }
}
