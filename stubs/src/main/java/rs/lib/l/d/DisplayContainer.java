package rs.lib.l.d;

import java.util.ArrayList;
import java.util.List;

import rs.lib.n.DisplayObject;

/**
 * Stand-in for the maker's library rs.lib: a display container; children in drawing order, a child
 * has one parent.
 */
public class DisplayContainer extends DisplayObject {
    private final List<DisplayObject> children = new ArrayList<>();
    private boolean interactive;

    public List<DisplayObject> getChildren() {
        return children;
    }

    public void addChild(DisplayObject child) {
        addChildAt(child, children.size());
    }

    public void addChildAt(DisplayObject child, int index) {
        if (child.parent != null) {
            child.parent.removeChild(child);
        }
        children.add(Math.min(index, children.size()), child);
        child.parent = this;
    }

    public void removeChild(DisplayObject child) {
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    public void removeChildren() {
        while (!children.isEmpty()) {
            removeChild(children.get(0));
        }
    }

    public DisplayObject getChildByName(String name) {
        for (DisplayObject child : children) {
            if (name.equals(child.name)) {
                return child;
            }
        }
        return null;
    }

    public boolean isInteractive() {
        return interactive;
    }

    public void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    /** From the top of the highest child to the bottom of the lowest one. */
    @Override
    public float getHeight() {
        float top = Float.MAX_VALUE;
        float bottom = -Float.MAX_VALUE;
        for (DisplayObject child : children) {
            top = Math.min(top, child.getY());
            bottom = Math.max(bottom, child.getY() + child.getHeight());
        }
        return children.isEmpty() ? super.getHeight() : (bottom - top) * getScaleY();
    }
}
