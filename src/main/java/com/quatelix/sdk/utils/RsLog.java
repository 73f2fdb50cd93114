package com.quatelix.sdk.utils;

import android.util.Log;

/**
 * Log of the SDK: writes to Android's log under the tag the caller gives.
 */
public class RsLog {

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		Log.e(tag, String.valueOf(msg));
	}
}
