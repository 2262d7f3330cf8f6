package yo.lib.gl.stage;

import rs.lib.l.d.Stage;

/**
 * The stage that the landscape is drawn on.
 */
public class YoStage extends Stage {
}
