package rs.lib.util;

import rs.lib.Log;

/**
 * Stand-in for the maker's library rs.lib: assertions that report a failed condition to the log.
 */
public class Asserts {
    public static void assertTrue(boolean condition, String message) {
        if (!condition) {
            Log.error(new AssertionError(message));
        }
    }

    public static void assertFalse(boolean condition, String message) {
        assertTrue(!condition, message);
    }

    public static void assertNull(Object object, String message) {
        assertTrue(object == null, message);
    }
}
