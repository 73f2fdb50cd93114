/*
 * Works as both the view and the sampling loop: run() moves the samples queued in StaticReceive
 * into a ring buffer once per frame, and onDraw() turns that buffer into a grid plus a path. The
 * buffer index doubles as the screen column, so writing wraps at the right edge and new samples
 * overwrite the oldest ones in place. The array, writePos and count are shared by the sampling
 * thread and the UI thread, and each access to them holds the lock on wave. The run loop's redraw
 * requests go through drawHandler when a subclass sets one, and through postInvalidate otherwise.
 */
package com.quatelix.ihealthkeeper.health.creative.draw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.quatelix.sdk.creative.service.StaticReceive;

/**
 * 心电波形视图，自身也是 Runnable，由调用方放进线程运行：线程每 40 ms 从 StaticReceive 取出设备送来的
 * 波形点，写入一屏（4 秒）长的缓冲，再请求重绘。onDraw 画心电图纸网格（小格 0.04 s / 0.1 mV）和扫描式
 * 波形：新点从左到右覆盖旧点，写入位置后留一段空白。
 * Pause() 暂停取点，Continue() 继续；Stop 或视图离开窗口后线程结束。
 */
public abstract class DrawThreadBase extends View implements Runnable {
    private static final long FRAME_MS = 40;
    private static final int SCREEN_SECONDS = 4;
    /** 一屏的高度对应的毫伏数 */
    private static final float SCREEN_MV = 4f;
    /** 写入位置后空出的点数（0.1 s） */
    private static final int GAP = StaticReceive.WAVE_SAMPLE_RATE / 10;

    /**
     * Ring buffer whose index is also the x position on screen, with one slot per sample of a 4 s
     * sweep.
     */
    private final int[] wave = new int[StaticReceive.WAVE_SAMPLE_RATE * SCREEN_SECONDS];
    private int writePos = 0;
    /**
     * Number of valid samples, capped at wave.length; below the cap only slots 0 to count-1 are
     * drawn and there is no gap.
     */
    private int count = 0;

    private volatile boolean pause = false;
    protected volatile boolean stopped = false;
    /** 设了就通过它在界面线程重绘，否则用 postInvalidate */
    protected volatile Handler drawHandler;

    private final Paint smallGridPaint = new Paint();
    private final Paint bigGridPaint = new Paint();
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    /**
     * invalidate() must run on the UI thread, so this is what gets posted to drawHandler.
     */
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            invalidate();
        }
    };

    public DrawThreadBase(Context context) {
        super(context);
        initPaints();
    }

    public DrawThreadBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        smallGridPaint.setColor(Color.rgb(0xF6, 0xD5, 0xD5));
        smallGridPaint.setStrokeWidth(1f);
        bigGridPaint.setColor(Color.rgb(0xEC, 0xA0, 0xA0));
        bigGridPaint.setStrokeWidth(2f);
        wavePaint.setColor(Color.rgb(0x1B, 0x5E, 0x20));
        wavePaint.setStyle(Paint.Style.STROKE);
        wavePaint.setStrokeWidth(3f);
    }

    @Override
    public void run() {
        while (!stopped) {
            if (!pause) {
                boolean added = false;
                Integer sample;
                // Takes samples until pollWaveData returns null, so a backlog is caught up in a
                // single redraw.
                while ((sample = StaticReceive.pollWaveData()) != null) {
                    addSample(sample);
                    added = true;
                }
                if (added) {
                    requestRedraw();
                }
            }
            try {
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    private void addSample(int sample) {
        synchronized (wave) {
            wave[writePos] = sample;
            // Wraps to 0 after the last slot, which starts the next sweep at the left edge.
            writePos = (writePos + 1) % wave.length;
            if (count < wave.length) {
                count++;
            }
        }
    }

    private void requestRedraw() {
        // The volatile field is read once, so the null check and the post use the same Handler.
        Handler handler = drawHandler;
        if (handler != null) {
            handler.post(redraw);
        } else {
            postInvalidate();
        }
    }

    public boolean isPause() {
        return pause;
    }

    public void Pause() {
        pause = true;
    }

    public void Continue() {
        pause = false;
    }

    /**
     * 清空已画的波形和还没取的波形点
     */
    public void cleanWaveData() {
        // The array contents stay in place; count 0 alone hides them from onDraw.
        synchronized (wave) {
            writePos = 0;
            count = 0;
        }
        StaticReceive.clearWaveData();
        postInvalidate();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopped = true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // 小格：0.04 s 宽，0.1 mV 高；每 5 小格一大格
        float boxW = width / (SCREEN_SECONDS * 25f);
        // With a width of 1000 px, boxW above is 1000 / 100 = 10 px per 0.04 s, which gives 25
        // boxes a second over 4 s; the height is split into 40 boxes of 0.1 mV.
        float boxH = height / (SCREEN_MV * 10f);
        for (int i = 0; i * boxW <= width; i++) {
            canvas.drawLine(i * boxW, 0, i * boxW, height, i % 5 == 0 ? bigGridPaint : smallGridPaint);
        }
        for (int i = 0; i * boxH <= height; i++) {
            canvas.drawLine(0, i * boxH, width, i * boxH, i % 5 == 0 ? bigGridPaint : smallGridPaint);
        }

        // There are wave.length - 1 gaps between samples, so the last slot lands exactly on the
        // right edge.
        float stepX = width / (float) (wave.length - 1);
        float mvToY = height / SCREEN_MV;
        path.reset();
        synchronized (wave) {
            boolean penDown = false;
            for (int i = 0; i < count; i++) {
                // Once the buffer is full, the GAP slots just ahead of writePos hold the oldest
                // samples, the next to be overwritten; with writePos 10, slots 10 to 10+GAP-1 are
                // skipped. The pen is lifted there so the path does not bridge the blank.
                boolean inGap = count == wave.length && (i - writePos + wave.length) % wave.length < GAP;
                if (inGap) {
                    penDown = false;
                    continue;
                }
                float mv = (wave[i] - StaticReceive.WAVE_BASELINE) / (float) StaticReceive.WAVE_COUNTS_PER_MV;
                float x = i * stepX;
                // 0 mV sits at mid-height and positive values go up, so the view spans ±2 mV.
                float y = height / 2f - mv * mvToY;
                if (penDown) {
                    path.lineTo(x, y);
                } else {
                    path.moveTo(x, y);
                    penDown = true;
                }
            }
        }
        canvas.drawPath(path, wavePaint);
    }
}
