package rs.lib.util;

/**
 * Stand-in for the maker's library rs.lib: null-safe equality.
 */
public class h_2 {
    public static boolean a(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
