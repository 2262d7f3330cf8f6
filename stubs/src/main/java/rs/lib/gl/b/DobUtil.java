package rs.lib.gl.b;

import rs.lib.l.d.DisplayContainer;
import rs.lib.n.DisplayObject;

/**
 * Stand-in for the maker's library rs.lib: display-list utilities. findChildByPath(root, "a/b/c")
 * finds a display object by its path of names, getHeight(ob) is its height.
 */
public class DobUtil {
    public static final DobUtil INSTANCE = new DobUtil();

    public DisplayObject findChildByPath(DisplayContainer root, String path) {
        DisplayObject ob = root;
        for (String name : path.split("/")) {
            if (!(ob instanceof DisplayContainer)) {
                return null;
            }
            ob = ((DisplayContainer) ob).getChildByName(name);
        }
        return ob;
    }

    public float getHeight(DisplayObject ob) {
        return ob.getHeight();
    }
}
