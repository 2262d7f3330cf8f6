package rs.lib;

import android.util.Log;

/**
 * Stand-in for the maker's library rs.lib: tagged logging to the Android log.
 */
public class Logger {
    public static void log(String tag, String message) {
        Log.i(tag, message);
    }

    public static void logf(String tag, String format, Object... args) {
        log(tag, String.format(format, args));
    }
}
