package com.crashlytics.android;

import android.util.Log;

/**
 * Stand-in for Fabric Crashlytics (not served): keys and exceptions go to the Android log.
 */
public class a_2 {
    private static final String TAG = "Crashlytics";

    public static void a(String key, String value) {
        Log.i(TAG, key + "=" + value);
    }

    public static void a(String key, long value) {
        a(key, String.valueOf(value));
    }

    public static void a(String key, int value) {
        a(key, String.valueOf(value));
    }

    public static void a(Throwable e) {
        Log.e(TAG, "non-fatal", e);
    }
}
