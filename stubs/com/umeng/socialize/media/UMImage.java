/**
 * Stand-in for the Umeng share and sign-in SDK (not rebuilt): an image to share, given as a
 * drawable resource of the app.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    final Context context;
    final int resId;

    public UMImage(Context context, int resId) {
        this.context = context;
        this.resId = resId;
    }
}
