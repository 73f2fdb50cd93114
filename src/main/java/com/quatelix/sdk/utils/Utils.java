package com.quatelix.sdk.utils;

import android.os.Build;

/**
 * Device facts the SDK checks before using Bluetooth LE.
 */
public class Utils {

	/**
	 * The API level of the running system (BLE needs 18 or higher).
	 */
	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}
}
