package yo.radar.util;

import android.util.Log;

import java.util.Locale;

import rs.lib.Logger;

/**
 * Logging is off by default; every method returns at once unless enabled is set.
 */
public class DebugLog {
    public static boolean enabled = false;
    public static boolean verbose = false;


    /** Logs only when both enabled and verbose are set. */
    public static void debug(String areaTag, String format, Object... args) {
        if(!enabled) return;
        if(!verbose) return;
        Logger.log(areaTag, String.format(Locale.US, format, args));
    }
    
    public static void info(String areaTag, String format, Object... args) {
        if(!enabled) return;
        Logger.log(areaTag, String.format(Locale.US, format, args));
    }
    
    /**
     * Errors go straight to the Android log rather than through Logger.
     */
    public static void error(String areaTag, String format, Object... args) {
        if(!enabled) return;
        Log.e(areaTag, String.format(Locale.US, format, args));
    }

}
