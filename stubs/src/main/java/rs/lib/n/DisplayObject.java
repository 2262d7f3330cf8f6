package rs.lib.n;

import rs.lib.LibContext;
import rs.lib.l.d.DisplayContainer;

/**
 * Stand-in for the maker's library rs.lib (the renderer is not rebuilt): a display object of the
 * display list, with position, name, visibility, alpha, scale, depth (pseudoZ), height and a
 * colour transform (r, g, b, a multipliers).
 */
public class DisplayObject {
    public String name;
    public DisplayContainer parent;
    public float pseudoZ = Float.NaN;
    private float x;
    private float y;
    private float height;
    private float scaleY = 1;
    private float alpha = 1;
    private boolean visible = true;
    private boolean disposed;
    private float[] colorTransform;

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getHeight() {
        return height * scaleY;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /** The colour transform to fill in, then applyColorTransform(). */
    public float[] requestColorTransform() {
        if (colorTransform == null) {
            colorTransform = new float[]{1, 1, 1, 1};
        }
        return colorTransform;
    }

    public void applyColorTransform() {
    }

    public rs.lib.l.f.c_2 getThreadController() {
        return LibContext.getInstance().mainThreadController;
    }

    public boolean isDisposed() {
        return disposed;
    }

    public void dispose() {
        disposed = true;
    }
}
