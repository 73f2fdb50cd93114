/*
 * Gives callers access to the base's redraw Handler slot and its stop flag; setting that flag ends
 * the run loop.
 */
package com.quatelix.ihealthkeeper.health.creative.draw;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;

/**
 * PC300/PC304 监护仪的心电波形视图（放在布局里，也作为绘制线程的 Runnable）
 */
public class DrawThreadPC300 extends DrawThreadBase {

    public DrawThreadPC300(Context context) {
        super(context);
    }

    public DrawThreadPC300(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 设置界面线程的 Handler，绘制线程通过它请求重绘
     */
    public void setmHandler(Handler handler) {
        drawHandler = handler;
    }

    public boolean isStop() {
        return stopped;
    }

    /**
     * 结束绘制线程
     */
    public void Stop() {
        // Takes effect when run() next checks the flag, after its current sleep of up to 40 ms.
        stopped = true;
    }
}
