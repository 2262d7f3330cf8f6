/*
 * Decodes the view's photo from assets in a background task during preload and wraps the bitmap in
 * a display object afterwards. Depth and scale come from the view's manifest entry.
 */
package yo.lib.gl.stage.landscape.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import rs.lib.LibContext;
import rs.lib.Log;
import rs.lib.l.e.Task;
import rs.lib.n.DisplayObject;
import rs.lib.q.BackgroundTask;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.LandscapeViewInfo;

/**
 * A view that shows a photo of the landscape; its preload loads the photo.
 */
public class PhotoLandscapeView extends LandscapeView {
    private final LandscapeViewInfo info;
    /**
     * Written by the background thread and read when the display object is built, hence volatile.
     * It stays null until the preload has run, and also when opening the asset fails or
     * BitmapFactory cannot decode it.
     */
    private volatile Bitmap photo;

    public PhotoLandscapeView(Landscape landscape, LandscapeViewInfo info) {
        // The view id is used as the part path; init() is called last, once info and the landscape
        // are set.
        super(info.getId());
        this.info = info;
        setLandscape(landscape);
        init();
    }

    @Override
    protected Task doCreatePreloadTask() {
        // The path is {landscape dir}/{photo}, computed on the calling thread when the task is
        // created.
        String path = getLandscape().info.getDir() + "/" + info.getPhoto();
        return new BackgroundTask() {
            @Override
            protected void doRun() {
                try (InputStream in = LibContext.getInstance().getContext().getAssets().open(path)) {
                    photo = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    // A failed open is logged and leaves photo null.
                    Log.error(e);
                }
            }
        };
    }

    @Override
    protected DisplayObject doCreateDob() {
        // Reads photo as it stands at call time; before the preload has run it is still null.
        return new rs.lib.n.r(photo);
    }

    @Override
    public float getPixelsPerMeter() {
        return info.getManifest().pixelsPerMeter;
    }

    @Override
    public float getVectorScale() {
        return info.getManifest().vectorScale;
    }
}
