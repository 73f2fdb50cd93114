package com.quatelix.ihealthkeeper.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

/**
 * Facts about the phone that the app sends with its requests.
 */
public class SystemUtil {

    /** Free internal space needed before an apk is installed. */
    private static final long MIN_AVAILABLE_SIZE = 10L * 1024 * 1024;

    /** Maker, e.g. "Xiaomi". */
    public static String getBrand() {
        return Build.BRAND;
    }

    /** Model, e.g. "MI 6". */
    public static String getPhoneModel() {
        return Build.MODEL;
    }

    /** Operating system name. */
    public static String getPlatform() {
        return "android";
    }

    /**
     * Device id: the Settings.Secure.ANDROID_ID of this device ("" when it has none). The
     * telephony device id is not used, since it needs a privileged permission.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /** IMSI of the SIM, or null when there is none or the app may not read it. */
    public static String getImsiId(Context context) {
        TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) {
            return null;
        }
        try {
            return tm.getSubscriberId();
        } catch (SecurityException e) {
            return null;
        }
    }

    /** Screen size in px as "width*height", e.g. "1080*1920". */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    /** Whether the internal storage apps are installed to has at least 10 MB free. */
    public static boolean isEnoughAvailableSize() {
        return UiUtil.getContext().getFilesDir().getUsableSpace() >= MIN_AVAILABLE_SIZE;
    }
}
