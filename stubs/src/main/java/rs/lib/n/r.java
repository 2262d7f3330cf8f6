package rs.lib.n;

import android.graphics.Bitmap;

import rs.lib.l.d.DisplayContainer;

/**
 * Stand-in for the maker's library rs.lib: an image display, a container that shows its own
 * picture, so it has content even without children. Its height is the picture's.
 */
public class r extends DisplayContainer {
    public final Bitmap bitmap;

    public r(Bitmap bitmap) {
        this.bitmap = bitmap;
        setHeight(bitmap == null ? 0 : bitmap.getHeight());
    }
}
