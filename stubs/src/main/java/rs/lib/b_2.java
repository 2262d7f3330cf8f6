package rs.lib;

import android.util.Log;

/**
 * Stand-in for the maker's library rs.lib: the library log. a logs, b reports an error, c warns,
 * C turns verbose logging on.
 */
public class b_2 {
    private static final String TAG = "rs";
    public static boolean C = false;

    public static void a(String message) {
        Log.i(TAG, message);
    }

    public static void b(String message) {
        Log.e(TAG, message);
    }

    public static void b(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }

    public static void c(String message) {
        Log.w(TAG, message);
    }
}
