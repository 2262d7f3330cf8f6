package yo.lib.gl.stage;

/**
 * The stage that the landscape is drawn on.
 */
public class YoStage extends rs.lib.l.d.g_2 {
}
