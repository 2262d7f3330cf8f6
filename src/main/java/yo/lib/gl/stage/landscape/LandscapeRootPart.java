package yo.lib.gl.stage.landscape;

import rs.lib.l.d.DisplayContainer;

/**
 * The root of a landscape's part tree: its content container is on the stage, its view is the
 * landscape's current view.
 */
public class LandscapeRootPart extends LandscapePart {
    LandscapeRootPart(Landscape landscape) {
        setLandscape(landscape);
        // The container goes on the stage when the part is made, before load() is called.
        myContentContainer = new DisplayContainer();
        landscape.getStage().addChild(myContentContainer);
    }

    @Override
    public LandscapeView getLandscapeView() {
        return getLandscape().getView();
    }
}
