/*
 * Writes debug and info messages through android.util.Log only while the SDK's log switch is on.
 */
package com.quatelix.analytics.util;

import android.util.Log;

import com.quatelix.analytics.main.RsAnalyticsApp;

/**
 * Log of the analytics SDK; silent unless RsAnalyticsApp.setLogOn(true).
 */
public class AnalyticsLog {

	public static void d(String tag, String msg) {
		if (RsAnalyticsApp.getInstance().isLogOn()) {
			// String.valueOf writes a null message as the text "null".
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (RsAnalyticsApp.getInstance().isLogOn()) {
			Log.i(tag, String.valueOf(msg));
		}
	}
}
