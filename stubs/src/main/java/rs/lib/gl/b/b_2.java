package rs.lib.gl.b;

import rs.lib.l.d.a_2;

/**
 * Stand-in for the maker's library rs.lib: display-list utilities. a(root, "a/b/c") finds a display
 * object by its path of names, d(ob) is its height.
 */
public class b_2 {
    public static final b_2 a = new b_2();

    public a_2 a(rs.lib.l.d.b_2 root, String path) {
        a_2 ob = root;
        for (String name : path.split("/")) {
            if (!(ob instanceof rs.lib.l.d.b_2)) {
                return null;
            }
            ob = ((rs.lib.l.d.b_2) ob).getChildByName(name);
        }
        return ob;
    }

    public float d(a_2 ob) {
        return ob.getHeight();
    }
}
