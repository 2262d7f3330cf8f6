package yo.lib.gl.stage.landscape.photo;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

import rs.lib.t_2;
import yo.lib.gl.stage.landscape.Landscape;
import yo.lib.gl.stage.landscape.LandscapeView;
import yo.lib.gl.stage.landscape.LandscapeViewInfo;

/**
 * A view that shows a photo of the landscape; its preload loads the photo.
 */
public class PhotoLandscapeView extends LandscapeView {
    private final LandscapeViewInfo info;
    private volatile Bitmap photo;

    public PhotoLandscapeView(Landscape landscape, LandscapeViewInfo info) {
        super(info.getId());
        this.info = info;
        setLandscape(landscape);
        init();
    }

    @Override
    protected rs.lib.l.e.c_2 doCreatePreloadTask() {
        String path = getLandscape().info.getDir() + "/" + info.getPhoto();
        return new rs.lib.q.c_2() {
            @Override
            protected void doRun() {
                try (InputStream in = t_2.b().e().getAssets().open(path)) {
                    photo = BitmapFactory.decodeStream(in);
                } catch (IOException e) {
                    rs.lib.b_2.b(e);
                }
            }
        };
    }

    @Override
    protected rs.lib.l.d.a_2 doCreateDob() {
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
