package yo.lib.gl.stage.model.light;

/**
 * Moonlight colour by moon elevation: none below the horizon, cold blue up high.
 */
public class MoonLightInterpolator extends ColorInterpolator {
    public MoonLightInterpolator() {
        // Elevation stops of 0 and 30 degrees, paired by index with the two colours; black sits on
        // the horizon.
        super(new float[]{0, 30}, new int[]{0x000000, 0x6070a0});
    }
}
