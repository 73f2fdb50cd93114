/*
 * Formats millisecond times as text for report dates.
 */
package com.quatelix.analytics.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil2 {

	/**
	 * Local time as "yyyy-MM-dd HH:mm:ss".
	 */
	public static String formatDate(long millis) {
		// A new formatter is built on every call, and Locale.US fixes the digits.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(millis));
	}
}
