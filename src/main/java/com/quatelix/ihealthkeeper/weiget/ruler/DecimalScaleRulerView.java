/*
 * Horizontal picker ruler whose whole position is held in mOffset, kept between 0 and mMaxOffset.
 * A drag changes mOffset directly. A fling hands it to a Scroller, which computeScroll steps on
 * each frame. A slow release or the end of a fling snaps it to the nearest tick through settle.
 * updateValue derives mValue from mOffset, and the listener hears only when that value changes,
 * except that initViewParam always notifies. onDraw draws only the ticks near the visible window,
 * then the pointer over them.
 */
package com.quatelix.ihealthkeeper.weiget.ruler;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

/**
 * 水平刻度尺（可带一位小数），用于选择身高、体重。
 * One tick is spanValue / 10 units (spanValue 10: whole units, spanValue 1: 0.1 steps). Every tenth
 * tick is a long line with its value under it, every fifth a middle line. The value under the
 * centre pointer is the selected one; dragging or flinging moves the ruler and it settles on the
 * nearest tick.
 */
public class DecimalScaleRulerView extends View {

    private static final int LINE_COLOR = Color.parseColor("#C5C5C5");
    private static final int TEXT_COLOR = Color.parseColor("#999999");
    private static final int POINTER_COLOR = Color.parseColor("#36C58F");

    /**
     * All sizes are px. init sets density-scaled defaults, and setParam replaces them.
     */
    private int mItemSpacing;
    private int mMaxLineHeight;
    private int mMiddleLineHeight;
    private int mMinLineHeight;
    private int mTextMarginTop;
    private int mTextSize;
    private int mLineWidth;

    private float mMinValue = 0;
    private float mMaxValue = 100;
    private float mValue = 0;
    /** Value of one tick. */
    private float mPerValue = 1;
    /**
     * Counts intervals, so ticks 0 through mTotalTicks (one more than this) are drawn.
     */
    private int mTotalTicks = 100;

    /** Distance in px from the first tick to the tick under the pointer. */
    private float mOffset;
    /**
     * Offset at which the last tick sits under the pointer. It stays 0 until setParam or
     * initViewParam runs, so until then the ruler cannot move.
     */
    private float mMaxOffset;
    /**
     * X of the previous touch event; each move scrolls by the difference.
     */
    private float mLastX;

    private Paint mLinePaint;
    private Paint mTextPaint;
    private Paint mPointerPaint;

    private Scroller mScroller;
    /**
     * Obtained on the first touch event and recycled on up or cancel, so one exists only during a
     * gesture.
     */
    private VelocityTracker mVelocityTracker;
    private int mMinVelocity;
    private int mMaxVelocity;

    private OnValueChangeListener mListener;

    public DecimalScaleRulerView(Context context) {
        super(context);
        init(context);
    }

    public DecimalScaleRulerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DecimalScaleRulerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        mItemSpacing = (int) (10 * density);
        mMaxLineHeight = (int) (32 * density);
        mMiddleLineHeight = (int) (24 * density);
        mMinLineHeight = (int) (14 * density);
        mTextMarginTop = (int) (9 * density);
        mTextSize = (int) (12 * density);
        // At least 1 px, so lines stay visible on low-density screens.
        mLineWidth = Math.max(1, (int) density);

        mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mLinePaint.setColor(LINE_COLOR);
        mLinePaint.setStrokeWidth(mLineWidth);
        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setColor(TEXT_COLOR);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(mTextSize);
        mPointerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPointerPaint.setColor(POINTER_COLOR);
        // The pointer is three lines wide with round caps so it stands out over the ticks.
        mPointerPaint.setStrokeWidth(mLineWidth * 3);
        mPointerPaint.setStrokeCap(Paint.Cap.ROUND);

        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mMinVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 设置刻度尺的尺寸（均为 px）。
     *
     * @param itemSpacing      相邻刻度的间距
     * @param maxLineHeight    整数刻度线（长线）的高度
     * @param middleLineHeight 半刻度线的高度
     * @param minLineHeight    普通刻度线的高度
     * @param textMarginTop    数字与长线之间的距离
     * @param textSize         数字字号
     */
    public void setParam(int itemSpacing, int maxLineHeight, int middleLineHeight, int minLineHeight,
                         int textMarginTop, int textSize) {
        mItemSpacing = itemSpacing;
        mMaxLineHeight = maxLineHeight;
        mMiddleLineHeight = middleLineHeight;
        mMinLineHeight = minLineHeight;
        mTextMarginTop = textMarginTop;
        mTextSize = textSize;
        mTextPaint.setTextSize(textSize);
        // Both offsets are rebuilt for the new spacing from the current value, so the same value
        // stays under the pointer.
        mMaxOffset = mTotalTicks * mItemSpacing;
        mOffset = (mValue - mMinValue) / mPerValue * mItemSpacing;
        requestLayout();
        invalidate();
    }

    /**
     * 设置当前值与范围，并通知监听者。
     *
     * @param defaultValue 当前值
     * @param minValue     最小值
     * @param maxValue     最大值
     * @param spanValue    一格代表的值的十倍（10：一格为 1；1：一格为 0.1）
     */
    public void initViewParam(float defaultValue, float minValue, float maxValue, int spanValue) {
        mScroller.forceFinished(true);
        mMinValue = minValue;
        mMaxValue = maxValue;
        mPerValue = spanValue / 10f;
        // Example: height 140 to 200 with spanValue 10 gives 60 ticks, and weight 30 to 150 with
        // spanValue 1 gives 1200. Rounding absorbs float results like 599.99.
        mTotalTicks = Math.round((maxValue - minValue) / mPerValue);
        mMaxOffset = mTotalTicks * mItemSpacing;
        float value = Math.max(minValue, Math.min(maxValue, defaultValue));
        // The default is clamped into range, then put on the nearest tick. Example: min 140, one
        // unit per tick, spacing 30 px: 170.4 gives 30.4, which rounds to tick 30 and offset 900.
        mOffset = Math.round((value - minValue) / mPerValue) * mItemSpacing;
        updateValue();
        invalidate();
        notifyValueChange();
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        this.mListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The label's baseline sits one text size below the margin, and the extra half text size
        // leaves room for descenders. The width takes whatever the parent allows.
        int desiredHeight = getPaddingTop() + mMaxLineHeight + mTextMarginTop + mTextSize * 3 / 2
                + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(desiredHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        float top = getPaddingTop();
        // Only the ticks that fall inside the view are drawn.
        int first = Math.max(0, (int) ((mOffset - centerX) / mItemSpacing) - 1);
        int last = Math.min(mTotalTicks, (int) ((mOffset + centerX) / mItemSpacing) + 1);
        for (int i = first; i <= last; i++) {
            // Tick i sits i spacings from the first tick, shifted so the tick at mOffset lands on
            // centerX.
            float x = centerX - mOffset + i * mItemSpacing;
            int lineHeight;
            // Every tenth tick counts from mMinValue, so labels fall on min plus whole multiples
            // of ten ticks.
            if (i % 10 == 0) {
                lineHeight = mMaxLineHeight;
                String text = formatValue(mMinValue + i * mPerValue);
                canvas.drawText(text, x, top + mMaxLineHeight + mTextMarginTop + mTextSize, mTextPaint);
            } else if (i % 5 == 0) {
                lineHeight = mMiddleLineHeight;
            } else {
                lineHeight = mMinLineHeight;
            }
            canvas.drawLine(x, top, x, top + lineHeight, mLinePaint);
        }
        // The pointer is drawn last, over the tick beneath it, and has the same height as a long
        // line.
        canvas.drawLine(centerX, top, centerX, top + mMaxLineHeight, mPointerPaint);
    }

    /** Whole values print without a decimal, e.g. 170; others with one, e.g. 60.5. */
    private String formatValue(float value) {
        // Rounding to one decimal hides float noise from adding many 0.1 steps. Then 170.0 prints
        // as "170" and 60.5 stays "60.5".
        float rounded = Math.round(value * 10) / 10f;
        if (rounded == (int) rounded) {
            return String.valueOf((int) rounded);
        }
        return String.valueOf(rounded);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        float x = event.getX();
        // getAction is not masked, so pointer-down and pointer-up events of extra fingers match no
        // case and are ignored.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running fling where it is.
                mScroller.forceFinished(true);
                mLastX = x;
                // Keeps a surrounding scroll view from taking the horizontal drag.
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left shows larger values.
                moveBy(mLastX - x);
                mLastX = x;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Velocity is in px per second, capped at the system's maximum fling speed.
                mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                float velocityX = mVelocityTracker.getXVelocity();
                mVelocityTracker.recycle();
                mVelocityTracker = null;
                if (Math.abs(velocityX) > mMinVelocity) {
                    // The Scroller's x is the offset itself, bounded to 0..mMaxOffset. Velocity is
                    // negated because a finger moving left must raise the offset, e.g. -2000 px/s
                    // becomes +2000.
                    mScroller.fling((int) mOffset, 0, (int) -velocityX, 0, 0, (int) mMaxOffset, 0, 0);
                    invalidate();
                } else {
                    settle();
                }
                break;
        }
        return true;
    }

    private void moveBy(float dx) {
        // The listener fires only when the tick nearest the pointer changes, not on every pixel.
        mOffset = Math.max(0, Math.min(mMaxOffset, mOffset + dx));
        float oldValue = mValue;
        updateValue();
        if (oldValue != mValue) {
            notifyValueChange();
        }
        invalidate();
    }

    /** Snaps the ruler to the nearest tick. */
    private void settle() {
        // Example: spacing 30 and offset 944 give 31.47, which rounds to 31, so the offset becomes
        // 930.
        mOffset = Math.round(mOffset / mItemSpacing) * mItemSpacing;
        float oldValue = mValue;
        updateValue();
        if (oldValue != mValue) {
            notifyValueChange();
        }
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            // A fling can stop between ticks, so its final position is taken and then snapped.
            if (mScroller.isFinished() || mScroller.getCurrX() == mScroller.getFinalX()) {
                mScroller.forceFinished(true);
                mOffset = mScroller.getFinalX();
                settle();
            } else {
                // Each step goes through moveBy, whose invalidate brings the next computeScroll.
                moveBy(mScroller.getCurrX() - mOffset);
            }
        }
    }

    /** The value of the tick nearest to the pointer, rounded to one decimal. */
    private void updateValue() {
        // Uses the nearest tick even mid-drag, so the value changes halfway between ticks.
        int tick = Math.round(mOffset / mItemSpacing);
        mValue = Math.round((mMinValue + tick * mPerValue) * 10) / 10f;
        // The clamp matters when the range is not a whole number of ticks and rounding mTotalTicks
        // up puts the last tick past mMaxValue.
        mValue = Math.max(mMinValue, Math.min(mMaxValue, mValue));
    }

    private void notifyValueChange() {
        if (mListener != null) {
            mListener.onValueChange(mValue);
        }
    }

    /**
     * Gets values rounded to one decimal and kept within min..max. Calls come from touch handling,
     * fling steps and initViewParam.
     */
    public interface OnValueChangeListener {
        void onValueChange(float value);
    }
}
