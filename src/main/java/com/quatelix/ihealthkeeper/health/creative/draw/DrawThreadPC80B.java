/*
 * Adds only constructors; no Handler is set in this file, so redraws go through postInvalidate,
 * and leaving the window ends the thread.
 */
package com.quatelix.ihealthkeeper.health.creative.draw;

import android.content.Context;
import android.util.AttributeSet;

/**
 * PC-80B 快速心电盒的心电波形视图（放在布局里，也作为绘制线程的 Runnable）；
 * 视图离开窗口时绘制线程结束
 */
public class DrawThreadPC80B extends DrawThreadBase {

    public DrawThreadPC80B(Context context) {
        super(context);
    }

    public DrawThreadPC80B(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
