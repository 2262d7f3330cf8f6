package rs.lib.time;

/**
 * Stand-in for the maker's library rs.lib: a time range from a to b, in ms.
 */
public class c_2 {
    public long a;
    public long b;

    public c_2(long start, long end) {
        a = start;
        b = end;
    }

    @Override
    public String toString() {
        return f_2.r(a) + " - " + f_2.r(b);
    }
}
