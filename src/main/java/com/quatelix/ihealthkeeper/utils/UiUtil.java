package com.quatelix.ihealthkeeper.utils;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;

import com.quatelix.ihealthkeeper.global.RsApplication;

/**
 * App-wide UI helpers built on the Application context and the main-thread Handler that
 * RsApplication keeps.
 */
public class UiUtil {

    public static Context getContext() {
        return RsApplication.getContext();
    }

    /** Handler bound to the main looper. */
    public static Handler getHandler() {
        return RsApplication.getHandler();
    }

    public static Resources getResources() {
        return getContext().getResources();
    }

    public static String getString(int resId) {
        return getResources().getString(resId);
    }

    public static String[] getStringArray(int resId) {
        return getResources().getStringArray(resId);
    }

    public static int getColor(int resId) {
        return getResources().getColor(resId);
    }

    /** Runs the task on the main thread. */
    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }

    /**
     * Starts an activity from the Application context. FLAG_ACTIVITY_NEW_TASK is added to the
     * flags the intent already has (for example CLEAR_TOP), never put in their place.
     */
    public static void startActivity(Intent intent) {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
    }

    public static void startActivity(Class<?> cls) {
        startActivity(new Intent(getContext(), cls));
    }

    /**
     * Background of the first button of a segmented group: a filled rectangle with a border,
     * rounded on its left corners only. Stroke width and radius are in dp.
     */
    public static Drawable MAIN_RADIO_BORD_LEFT(Context context, int fillColor, int strokeColor,
            int strokeWidth, int radius) {
        float r = DisplayUtil.dip2px(context, radius);
        return createBord(context, fillColor, strokeColor, strokeWidth,
                new float[] { r, r, 0, 0, 0, 0, r, r });
    }

    /** Like MAIN_RADIO_BORD_LEFT, rounded on the right corners (last button of a group). */
    public static Drawable MAIN_RADIO_BORD_RIGHT(Context context, int fillColor, int strokeColor,
            int strokeWidth, int radius) {
        float r = DisplayUtil.dip2px(context, radius);
        return createBord(context, fillColor, strokeColor, strokeWidth,
                new float[] { 0, 0, r, r, r, r, 0, 0 });
    }

    /** Like MAIN_RADIO_BORD_LEFT, with the same radius on all four corners. */
    public static Drawable MAIN_RADIO_BORD(Context context, int fillColor, int strokeColor,
            int strokeWidth, int radius) {
        float r = DisplayUtil.dip2px(context, radius);
        return createBord(context, fillColor, strokeColor, strokeWidth,
                new float[] { r, r, r, r, r, r, r, r });
    }

    private static Drawable createBord(Context context, int fillColor, int strokeColor,
            int strokeWidth, float[] radii) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setColor(fillColor);
        drawable.setStroke(DisplayUtil.dip2px(context, strokeWidth), strokeColor);
        drawable.setCornerRadii(radii);
        return drawable;
    }
}
