package rs.lib.l;

/**
 * Stand-in for the maker's library rs.lib: debug flags, off in this build. a: the clock is not
 * checked against the forecast; c: reported faults throw.
 */
public class d_2 {
    public static boolean a = false;
    public static boolean c = false;
}
