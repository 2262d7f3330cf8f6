package rs.lib.f;

/**
 * Stand-in for the maker's library rs.lib: colour utilities on 0xRRGGBB colours.
 */
public class ColorUtils {
    private static int channel(int color, int shift) {
        return (color >> shift) & 0xff;
    }

    private static int rgb(float r, float g, float b) {
        return (clamp(r) << 16) | (clamp(g) << 8) | clamp(b);
    }

    private static int clamp(float v) {
        return Math.max(0, Math.min(255, Math.round(v)));
    }

    /** Relative luminance, 0 to 1. */
    public static float luminance(int color) {
        return (0.2126f * channel(color, 16) + 0.7152f * channel(color, 8) + 0.0722f * channel(color, 0)) / 255;
    }

    /** From a to b by the fraction p. */
    public static int mix(int a, int b, float p) {
        return rgb(channel(a, 16) + (channel(b, 16) - channel(a, 16)) * p, channel(a, 8) + (channel(b, 8) - channel(a, 8)) * p,
                channel(a, 0) + (channel(b, 0) - channel(a, 0)) * p);
    }

    /** The colour scaled by the brightness, 0 to 1. */
    public static int brightness(int color, float brightness) {
        return rgb(channel(color, 16) * brightness, channel(color, 8) * brightness, channel(color, 0) * brightness);
    }

    /** Multiply blend. */
    public static int blend(int a, int b) {
        return rgb(channel(a, 16) * channel(b, 16) / 255f, channel(a, 8) * channel(b, 8) / 255f, channel(a, 0) * channel(b, 0) / 255f);
    }

    /** The colour covered by another at the alpha. */
    public static int overlay(int color, float alpha, int cover) {
        return mix(color, cover, alpha);
    }
}
