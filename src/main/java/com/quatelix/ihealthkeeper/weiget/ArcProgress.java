/*
 * Draws a step gauge from fields set by the constructor and the setters. The constructor reads the
 * styled attributes, with defaults, into those fields. onMeasure fits a square arc rectangle into
 * the view, and onDraw paints the track, the finished part, the number with its suffix and the
 * bottom text. Each setter changes one field and calls invalidate; setMax ignores values of zero
 * or less. Until the first onMeasure, mArcRect is an all-zero rectangle.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.quatelix.ihealthkeeper.R;

/**
 * 圆弧进度（今日步数）。
 * An open arc of arc_angle degrees with its gap at the bottom: the finished part is
 * progress / max of it. The progress number (plus arc_suffix_text) is drawn in the middle and
 * arc_bottom_text in the gap. While step counting is stopped (setStopStep(true)) the arc and the
 * number are drawn in the unfinished colour.
 */
public class ArcProgress extends View {

    private Paint mArcPaint;
    /**
     * Used for the number, the suffix and the bottom text; onDraw changes its size and colour
     * between them, so each drawText must follow its own setTextSize.
     */
    private Paint mTextPaint;
    /**
     * Arc bounds in view pixels, recomputed on every measure and read by onDraw for both arcs and
     * every text position.
     */
    private RectF mArcRect = new RectF();

    private int mProgress;
    private int mMax;
    private float mArcAngle;
    private float mStrokeWidth;
    private int mFinishedColor;
    private int mUnfinishedColor;
    private float mTextSize;
    private int mTextColor;
    private String mSuffixText;
    private float mSuffixTextSize;
    private float mSuffixTextPadding;
    private String mBottomText;
    private float mBottomTextSize;
    private boolean mStopStep;

    public ArcProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ArcProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        float scaledDensity = getResources().getDisplayMetrics().scaledDensity;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ArcProgress, defStyleAttr, 0);
        mProgress = a.getInt(R.styleable.ArcProgress_arc_progress, 0);
        mArcAngle = a.getFloat(R.styleable.ArcProgress_arc_angle, 360 * 0.8f);
        mStrokeWidth = a.getDimension(R.styleable.ArcProgress_arc_stroke_width, 4 * density);
        mMax = a.getInt(R.styleable.ArcProgress_arc_max, 100);
        mUnfinishedColor = a.getColor(R.styleable.ArcProgress_arc_unfinished_color, Color.argb(77, 255, 255, 255));
        mFinishedColor = a.getColor(R.styleable.ArcProgress_arc_finished_color, Color.WHITE);
        mTextSize = a.getDimension(R.styleable.ArcProgress_arc_text_size, 40 * scaledDensity);
        mTextColor = a.getColor(R.styleable.ArcProgress_arc_text_color, Color.WHITE);
        mSuffixText = a.getString(R.styleable.ArcProgress_arc_suffix_text);
        mSuffixTextSize = a.getDimension(R.styleable.ArcProgress_arc_suffix_text_size, 15 * scaledDensity);
        mSuffixTextPadding = a.getDimension(R.styleable.ArcProgress_arc_suffix_text_padding, 4 * density);
        mBottomText = a.getString(R.styleable.ArcProgress_arc_bottom_text);
        mBottomTextSize = a.getDimension(R.styleable.ArcProgress_arc_bottom_text_size, 10 * scaledDensity);
        a.recycle();

        mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }

    public void setProgress(int progress) {
        this.mProgress = progress;
        invalidate();
    }

    public void setMax(int max) {
        if (max > 0) {
            this.mMax = max;
            invalidate();
        }
    }

    public void setBottomText(String bottomText) {
        this.mBottomText = bottomText;
        invalidate();
    }

    /**
     * true: 计步已关闭，圆弧与数字以未完成颜色显示。
     */
    public void setStopStep(boolean stopStep) {
        this.mStopStep = stopStep;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // Largest centred square, shrunk by half the stroke on each side so the stroke stays
        // inside the view; e.g. 300x200 with a 10px stroke gives (55, 5) to (245, 195).
        float size = Math.min(width, height);
        float left = (width - size) / 2f + mStrokeWidth / 2f;
        float top = (height - size) / 2f + mStrokeWidth / 2f;
        mArcRect.set(left, top, left + size - mStrokeWidth, top + size - mStrokeWidth);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Canvas angles start at 3 o'clock and run clockwise, so 270 is the top; centring the
        // sweep there puts the gap at the bottom, e.g. 288 degrees runs from 126 round to 54.
        float startAngle = 270 - mArcAngle / 2f;
        // Clamped to 0..1, e.g. 5000 of 8000 gives 0.625, a 180 degree sweep at 288 degrees, and
        // 12000 gives the full arc. The mMax check covers a zero or negative arc_max from the
        // layout, which setMax cannot block.
        float ratio = mMax > 0 ? Math.min(1f, Math.max(0f, (float) mProgress / mMax)) : 0f;
        float finishedSweep = mStopStep ? 0 : ratio * mArcAngle;

        mArcPaint.setStrokeWidth(mStrokeWidth);
        mArcPaint.setColor(mUnfinishedColor);
        canvas.drawArc(mArcRect, startAngle, mArcAngle, false, mArcPaint);
        // Skipped when nothing is finished, which is always the case while stopped.
        if (finishedSweep > 0) {
            mArcPaint.setColor(mFinishedColor);
            canvas.drawArc(mArcRect, startAngle, finishedSweep, false, mArcPaint);
        }

        float centerX = mArcRect.centerX();
        // Shown unclamped, so it may exceed mMax.
        String text = String.valueOf(mProgress);
        mTextPaint.setColor(mStopStep ? mUnfinishedColor : mTextColor);
        mTextPaint.setTextSize(mTextSize);
        float textWidth = mTextPaint.measureText(text);
        // ascent is negative, so this centres the glyphs vertically on the arc; e.g. ascent -40
        // and descent 10 put the baseline 15px below the centre.
        float textBaseline = mArcRect.centerY() - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
        float suffixWidth = 0;
        if (!TextUtils.isEmpty(mSuffixText)) {
            mTextPaint.setTextSize(mSuffixTextSize);
            // Measured at the suffix size, then the size is restored so the number is drawn at its
            // own size.
            suffixWidth = mSuffixTextPadding + mTextPaint.measureText(mSuffixText);
            mTextPaint.setTextSize(mTextSize);
        }
        // The number and its suffix are centred together.
        float textLeft = centerX - (textWidth + suffixWidth) / 2f;
        canvas.drawText(text, textLeft, textBaseline, mTextPaint);
        if (suffixWidth > 0) {
            mTextPaint.setTextSize(mSuffixTextSize);
            canvas.drawText(mSuffixText, textLeft + textWidth + mSuffixTextPadding, textBaseline, mTextPaint);
        }

        if (!TextUtils.isEmpty(mBottomText)) {
            // The bottom text sits in the gap of the arc, level with the arc's two ends.
            double halfGap = Math.toRadians((360 - mArcAngle) / 2f);
            float radius = mArcRect.width() / 2f;
            // The arc ends lie (360 - arc angle) / 2 degrees either side of straight down; 288
            // gives 36 degrees, so the ends sit 0.809 of the radius below the centre.
            float endY = mArcRect.centerY() + (float) (radius * Math.cos(halfGap));
            mTextPaint.setColor(mStopStep ? mUnfinishedColor : mTextColor);
            mTextPaint.setTextSize(mBottomTextSize);
            float bottomWidth = mTextPaint.measureText(mBottomText);
            float baseline = endY - (mTextPaint.descent() + mTextPaint.ascent()) / 2f;
            canvas.drawText(mBottomText, centerX - bottomWidth / 2f, baseline, mTextPaint);
        }
    }
}
