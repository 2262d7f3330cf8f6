package rs.lib.util;

/**
 * Stand-in for the maker's library rs.lib: assertions that report a failed condition to the log.
 */
public class Asserts {
    public static void assertTrue(boolean condition, String message) {
        if (!condition) {
            rs.lib.b_2.b(new AssertionError(message));
        }
    }

    public static void assertFalse(boolean condition, String message) {
        assertTrue(!condition, message);
    }

    public static void assertNull(Object object, String message) {
        assertTrue(object == null, message);
    }
}
