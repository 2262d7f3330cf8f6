package rs.lib.time;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Stand-in for the maker's library rs.lib: time utilities. Times are ms; a local time is GMT
 * shifted by the time zone in hours and read as if it were GMT.
 */
public class f_2 {
    private static final long HOUR = 3600000L;
    private static final long DAY = 24 * HOUR;

    /** Now, GMT. */
    public static long a() {
        return System.currentTimeMillis();
    }

    /** GMT to local time in the given zone. */
    public static long a(long gmt, float timeZone) {
        return gmt + (long) (timeZone * HOUR);
    }

    /** Local now in the given zone. */
    public static long a(float timeZone) {
        return a(a(), timeZone);
    }

    /** Whole days from the date of y to the date of x. */
    public static long a(long x, long y) {
        return Math.floorDiv(x, DAY) - Math.floorDiv(y, DAY);
    }

    /** Hour index since the epoch. */
    public static long h(long time) {
        return Math.floorDiv(time, HOUR);
    }

    /** Hour of the day. */
    public static int n(long time) {
        return (int) Math.floorMod(time, DAY) / (int) HOUR;
    }

    public static String r(long time) {
        return format("yyyy-MM-dd HH:mm", time);
    }

    public static String s(long time) {
        return format("yyyy-MM-dd'T'HH:mm:ss'Z'", time);
    }

    /** The time is not set. */
    public static boolean w(long time) {
        return time == 0;
    }

    private static String format(String pattern, long time) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }
}
