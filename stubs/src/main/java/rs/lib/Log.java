package rs.lib;

/**
 * Stand-in for the maker's library rs.lib: the library log. info logs, error reports an error,
 * warning warns, verbose turns verbose logging on.
 */
public class Log {
    private static final String TAG = "rs";
    public static boolean verbose = false;

    public static void info(String message) {
        android.util.Log.i(TAG, message);
    }

    public static void error(String message) {
        android.util.Log.e(TAG, message);
    }

    public static void error(Throwable e) {
        android.util.Log.e(TAG, e.getMessage(), e);
    }

    public static void warning(String message) {
        android.util.Log.w(TAG, message);
    }
}
