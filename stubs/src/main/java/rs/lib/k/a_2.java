package rs.lib.k;

/**
 * Stand-in for the maker's library rs.lib: translation. Without translation tables every key is
 * its own English text.
 */
public class a_2 {
    public static String a(String key) {
        return key;
    }
}
