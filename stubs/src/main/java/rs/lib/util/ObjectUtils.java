package rs.lib.util;

/**
 * Stand-in for the maker's library rs.lib: null-safe equality.
 */
public class ObjectUtils {
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
