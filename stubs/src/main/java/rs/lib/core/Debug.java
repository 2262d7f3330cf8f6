package rs.lib.core;

/**
 * Stand-in for the maker's library rs.lib: the debug-build flag, off in this build.
 */
public class Debug {
    public static boolean enabled = false;
}
