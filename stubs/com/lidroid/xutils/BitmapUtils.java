/**
 * Stand-in for the xUtils 2 library (not served by any registry): shows an image from a URL in
 * an ImageView. The loading and caching are done by Universal Image Loader, which the
 * application initialises at start-up.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BitmapUtils {

    public BitmapUtils(Context context) {
    }

    public void display(ImageView container, String uri) {
        ImageLoader.getInstance().displayImage(uri, container);
    }
}
