/*
 * Wraps Universal Image Loader display calls with one set of DisplayImageOptions per instance. The
 * no-argument constructor always caches in memory and on disk, using a loading placeholder for
 * loading, empty and failed images. The boolean constructor uses the app icon as the placeholder,
 * lets the caller switch both caches and fades images in. The display overloads hand a URL, a view
 * and those options to the global ImageLoader singleton, and the Context overload initializes that
 * singleton first. A static helper decodes the user's head image from a file, falling back to a
 * bundled drawable.
 */
package com.quatelix.ihealthkeeper.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.weiget.RsUpdateImageView;

/**
 * 描述：
 * 图片加载工具类
 */

public class ImageLoaderUtil {
    /**
     * Set by either constructor and reused by every display call on this instance.
     */
    DisplayImageOptions options;
    public ImageLoaderUtil(){
        // IN_SAMPLE_INT lets the loader downsample by an integer factor. RGB_565 stores 2 bytes
        // per pixel instead of 4, which keeps decoded bitmaps smaller in memory.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.icon_loading_data)
        .showImageForEmptyUri(R.drawable.icon_loading_data)
        .showImageOnFail(R.drawable.icon_loading_data)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .build();
    }
    

    /**
     *  图片加载对象
     * @param flag 是否进行图片缓存
     */
    public ImageLoaderUtil(boolean flag){
        // With flag false, neither the memory cache nor the disk cache is used for images shown
        // through this instance.
        options = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.icon)
        .showImageForEmptyUri(R.drawable.icon)
        .showImageOnFail(R.drawable.icon)
        .cacheInMemory(flag)
        .cacheOnDisk(flag)
        .considerExifParams(true)
        .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .displayer(new FadeInBitmapDisplayer(100)) //参数100：设置图片加载动画的schedule时间，使用FadeInBitmapDisplayer渐现效果
        .build();
    }
    
    public void display(ImageView  iv,String url){
        ImageLoader imageLoader=ImageLoader.getInstance();
        imageLoader.displayImage(url, iv, options);
    }
    
    public void display(ImageView  iv,String url,ImageLoadingListener listener){
    	ImageLoader imageLoader=ImageLoader.getInstance();
        imageLoader.displayImage(url, iv, options,listener);
    }
    
    /**
     * Calls init with a default configuration built from the given context before displaying, so
     * this overload does not rely on setup done elsewhere.
     */
    public void display(ImageView iv, String url, Context context) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.init(ImageLoaderConfiguration.createDefault(context));     // 初始化ImageLoader
        imageLoader.displayImage(url, iv, options);
    }
    
    /**
     * Clears the memory and disk caches of the shared singleton, which affects images for every
     * instance, not only this one.
     */
    public void cancleMemory(){
        ImageLoader imageLoader=ImageLoader.getInstance();
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }

    /**
     * decodeFile returns null when the head image file is missing or cannot be decoded. In that
     * case the bundled default avatar drawable is decoded and returned instead.
     */
    public static Bitmap getHeadViewBitmap() {
        BitmapFactory.Options localOptions = new BitmapFactory.Options();
        localOptions.inSampleSize = 2;
        localOptions.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(RsUpdateImageView.HEAD_IMAGE_PATH);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(UiUtil.getResources(),
                    R.drawable.wd_06_01_icon_toxiang);
        }
        return bitmap;
    }
}
