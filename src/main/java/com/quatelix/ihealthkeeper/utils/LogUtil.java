package com.quatelix.ihealthkeeper.utils;

import android.util.Log;

/**
 * The app's log: writes to Android's log under one tag unless a caller names its own.
 */
public class LogUtil {
    private static final String TAG = "iHealthKeeper";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
