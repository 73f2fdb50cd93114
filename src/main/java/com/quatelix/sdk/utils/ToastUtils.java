package com.quatelix.sdk.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Short toasts shown by the SDK.
 */
public class ToastUtils {

	public static void show(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
