package rs.lib.locale;

/**
 * Stand-in for the maker's library rs.lib: translation. Without translation tables every key is
 * its own English text.
 */
public class Translator {
    public static String translate(String key) {
        return key;
    }
}
