/*
 * Adds a PhotoViewsController to the root part when the landscape is built and forwards the
 * preload hook to it. The preloads it adds therefore join the composite task that load() starts.
 */
package yo.lib.gl.stage.landscape.photo;

import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeInfo;
import yo.lib.gl.stage.model.YoStageModel;

import rs.lib.l.e.CompositeTask;

/**
 * A landscape of photo views, day and night, switched by the PhotoViewsController.
 */
public class PhotoLandscape extends Landscape {
    private final PhotoViewsController viewsController = new PhotoViewsController();

    public PhotoLandscape(YoStageModel stageModel, LandscapeInfo info) {
        super(stageModel, info);
        getRootPart().add(viewsController);
    }

    @Override
    protected void afterManifestPreload(CompositeTask preloadTask) {
        viewsController.afterManifestPreload(preloadTask);
    }
}
