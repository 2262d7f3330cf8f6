package rs.lib.f;

/**
 * Stand-in for the maker's library rs.lib: a colour as hue (degrees), saturation and lightness
 * (0 to 1).
 */
public class Hsl {
    public float hue;
    public float saturation;
    private float lightness;

    public float getLightness() {
        return lightness;
    }

    public void setLightness(float lightness) {
        this.lightness = lightness;
    }
}
