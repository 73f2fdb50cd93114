/**
 * Stand-in for the Umeng share and sign-in SDK (not rebuilt): a share request built with fluent
 * setters. share() opens no platform app: it calls onStart, then on the main thread onResult when
 * the platform's app is installed (see UMShareAPI.isInstall), or onError when it is not.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity mActivity;
    private SHARE_MEDIA mPlatform;
    private String mText;
    private UMWeb mMedia;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction withMedia(UMWeb media) {
        mMedia = media;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        final SHARE_MEDIA platform = mPlatform;
        final UMShareListener listener = mListener;
        UMShareAPI api = UMShareAPI.get(mActivity);
        final boolean installed = api.isInstall(mActivity, platform);
        if (Config.DEBUG) {
            Log.d(UMShareAPI.TAG, "share to " + platform + ": " + mText + " " + mMedia);
        }
        listener.onStart(platform);
        UMShareAPI.postToMain(new Runnable() {
            @Override
            public void run() {
                if (installed) {
                    listener.onResult(platform);
                } else {
                    listener.onError(platform,
                            new IllegalStateException(platform + " app is not installed"));
                }
            }
        });
    }
}
