/*
 * Builds a new Toast with the caller's context and text and shows it at once, either short or
 * long.
 */
package com.quatelix.ihealthkeeper.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short and long toasts.
 */
public class ToastUtil {

    /**
     * Call on a thread with a Looper, normally the main thread.
     */
    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
