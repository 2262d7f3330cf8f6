package yo.lib.gl.stage.landscape;

import yo.lib.gl.stage.YoStage;
import yo.lib.gl.stage.model.YoStageModel;
import yo.lib.gl.stage.model.YoStageModelDelta;

import rs.lib.l.e.CompositeTask;
import rs.lib.l.e.Task;

/**
 * A landscape: its info from the manifest, its part tree under the root part on the stage, the
 * view shown, and the stage model whose changes reach every part. Set the model's time before
 * load().
 */
public class Landscape {
    public final LandscapeInfo info;
    private final YoStageModel stageModel;
    private final YoStage stage = new YoStage();
    private final LandscapeRootPart rootPart;
    private LandscapeView view;
    private boolean play;

    public Landscape(YoStageModel stageModel, LandscapeInfo info) {
        this.stageModel = stageModel;
        this.info = info;
        rootPart = new LandscapeRootPart(this);
        // Every apply() of the model reaches the root part from construction on, for as long as
        // the model lives.
        stageModel.onChange.add(event -> rootPart.stageModelChange((YoStageModelDelta) event.data));
    }

    /** Inits the part tree and preloads what its parts need; then the tree goes on the stage. */
    public CompositeTask load() {
        // init() builds the part tree before its preload is requested.
        rootPart.init();
        CompositeTask preloadTask = new CompositeTask();
        preloadTask.setName("Landscape.preloadTask");
        // The manifest's preloads are added ahead of the parts' preloads.
        afterManifestPreload(preloadTask);
        Task partsTask = rootPart.requestCompositePreloadTask();
        if (partsTask != null) {
            preloadTask.add(partsTask);
        }
        // The tree is attached only on success. After a failed preload it stays off the stage.
        preloadTask.onFinishSignal.addOnce(event -> {
            if (preloadTask.isSuccess()) {
                rootPart.attach();
            }
        });
        // The listener is added before start(), so a task that finishes at once still attaches the
        // tree.
        preloadTask.start();
        return preloadTask;
    }

    /** Adds the preloads that the manifest asks for. */
    protected void afterManifestPreload(CompositeTask preloadTask) {
    }

    public YoStageModel getStageModel() {
        return stageModel;
    }

    public YoStage getStage() {
        return stage;
    }

    public YoStage getYoStage() {
        return stage;
    }

    public LandscapeRootPart getRootPart() {
        return rootPart;
    }

    public LandscapeView getView() {
        return view;
    }

    /** Shows the view in the root part in place of the current one. */
    public void setView(LandscapeView view) {
        LandscapeView old = this.view;
        this.view = view;
        // The old view is removed only while it is still under the root part. Passing the current
        // view again leaves it in place.
        if (old != null && old != view && old.getParent() == rootPart) {
            rootPart.remove(old);
        }
        // A view that already has a parent is not moved, though it becomes the current view.
        if (view.getParent() == null) {
            rootPart.add(view);
        }
    }

    public boolean isPlay() {
        return play;
    }

    public void setPlay(boolean play) {
        this.play = play;
        rootPart.setPlay(play);
    }
}
