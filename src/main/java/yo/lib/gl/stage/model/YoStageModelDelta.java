package yo.lib.gl.stage.model;

/**
 * What has changed in the stage model since its last apply: everything, or the light.
 */
public class YoStageModelDelta {
    /**
     * setWeather sets all.
     */
    public boolean all;
    public boolean light;
}
