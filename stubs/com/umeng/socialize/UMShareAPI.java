/**
 * Stand-in for the Umeng share and sign-in SDK (not rebuilt): no platform app is opened and no
 * platform server is asked.
 * - isInstall looks the platform's app up among the installed packages (WeChat "com.tencent.mm",
 *   QQ "com.tencent.mobileqq", Weibo "com.sina.weibo"; Douban has no app).
 * - getPlatformInfo signs in as the identity given by the Java system properties
 *   ihealthkeeper.social.uid, ihealthkeeper.social.name and ihealthkeeper.social.iconurl: onStart,
 *   then on the main thread onComplete with the map {"uid", "name", "iconurl"} (an unset name or
 *   icon URL is ""), or onCancel when no uid is set (the user backed out of the platform's page),
 *   or onError with the message of ihealthkeeper.social.error when that is set (the platform
 *   refused).
 * - deleteOauth: onStart, then on the main thread onComplete with an empty map.
 * - onActivityResult: the answers above are posted directly, so there is nothing to pick up.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    static final String PROP_UID = "ihealthkeeper.social.uid";
    static final String PROP_NAME = "ihealthkeeper.social.name";
    static final String PROP_ICONURL = "ihealthkeeper.social.iconurl";
    static final String PROP_ERROR = "ihealthkeeper.social.error";

    static final String TAG = "UMShareAPI";
    /** Action codes handed to UMAuthListener. */
    private static final int ACTION_DELETE = 1;
    private static final int ACTION_GET_INFO = 2;

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    /** One instance for the process; the answers need no context. */
    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Runs r on the main thread, after the current call has returned. */
    static void postToMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** Package name of the platform's app, or null when the platform has none. */
    static String packageOf(SHARE_MEDIA platform) {
        switch (platform) {
            case WEIXIN:
            case WEIXIN_CIRCLE:
                return "com.tencent.mm";
            case QQ:
                return "com.tencent.mobileqq";
            case SINA:
                return "com.sina.weibo";
            default:
                return null;
        }
    }

    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        String pkg = packageOf(platform);
        if (pkg == null) {
            return false;
        }
        try {
            activity.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform,
            final UMAuthListener listener) {
        listener.onStart(platform);
        final String uid = System.getProperty(PROP_UID);
        final String name = System.getProperty(PROP_NAME, "");
        final String iconurl = System.getProperty(PROP_ICONURL, "");
        final String error = System.getProperty(PROP_ERROR);
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (error != null) {
                    listener.onError(platform, ACTION_GET_INFO, new Throwable(error));
                    return;
                }
                if (uid == null || uid.length() == 0) {
                    if (Config.DEBUG) {
                        Log.d(TAG, "sign-in to " + platform + " cancelled (no " + PROP_UID + ")");
                    }
                    listener.onCancel(platform, ACTION_GET_INFO);
                    return;
                }
                Map<String, String> data = new HashMap<String, String>();
                data.put("uid", uid);
                data.put("name", name);
                data.put("iconurl", iconurl);
                if (Config.DEBUG) {
                    Log.d(TAG, "signed in to " + platform + " as " + data);
                }
                listener.onComplete(platform, ACTION_GET_INFO, data);
            }
        });
    }

    public void deleteOauth(Activity activity, final SHARE_MEDIA platform,
            final UMAuthListener listener) {
        listener.onStart(platform);
        postToMain(new Runnable() {
            @Override
            public void run() {
                if (Config.DEBUG) {
                    Log.d(TAG, "signed out of " + platform);
                }
                listener.onComplete(platform, ACTION_DELETE, new HashMap<String, String>());
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Nothing to do: no platform page is opened, every answer is posted by the calls above.
    }
}
