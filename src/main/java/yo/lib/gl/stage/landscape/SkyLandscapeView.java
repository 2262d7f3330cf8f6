package yo.lib.gl.stage.landscape;

/**
 * The sky alone, shown while no photo view is ready.
 */
public class SkyLandscapeView extends LandscapeView {
    public SkyLandscapeView(Landscape landscape) {
        super(landscape, "sky");
    }

    @Override
    public float getPixelsPerMeter() {
        // NaN marks no depth. Test it with Float.isNaN, since NaN never equals itself.
        return Float.NaN;
    }

    @Override
    public float getVectorScale() {
        return 1;
    }
}
