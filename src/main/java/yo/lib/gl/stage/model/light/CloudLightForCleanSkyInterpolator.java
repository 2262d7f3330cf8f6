package yo.lib.gl.stage.model.light;

/**
 * Light on the clouds of a clean sky by sun elevation: they catch the sun before and after it is up.
 */
public class CloudLightForCleanSkyInterpolator extends ColorInterpolator {
    public CloudLightForCleanSkyInterpolator() {
        // At −8°, halfway between −12 and −4, the colour is an even mix of the first two.
        super(new float[]{-12, -4, 2, 10}, new int[]{0x202838, 0xc06a70, 0xffc090, 0xffffff});
    }
}
