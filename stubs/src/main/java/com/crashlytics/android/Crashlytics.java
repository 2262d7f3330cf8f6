package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Fabric Crashlytics (not served): keys and exceptions go to the Android log.
 */
public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void setString(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void setLong(String key, long value) {
        setString(key, String.valueOf(value));
    }

    public static void setInt(String key, int value) {
        setString(key, String.valueOf(value));
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "non-fatal", e);
    }
}
