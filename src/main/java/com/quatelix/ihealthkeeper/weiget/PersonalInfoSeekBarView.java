/*
 * Draws a horizontal ruler whose centre, marked by a white triangle, shows an integer value that
 * the user changes by dragging or flinging within mMinValue to mMaxValue. Touch moves add up in
 * mMove as pixels. Once mMove passes a tick spacing (mLineDivider * mDensity), changeMoveAndValue
 * turns whole ticks into mValue and keeps the remainder. When the gesture ends, countMoveEnd
 * rounds what is left. A fling runs on the Scroller and comes back through computeScroll into the
 * same path. initViewParam sets the range and start value, and OnValueChangeListener hears each
 * change.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

public class PersonalInfoSeekBarView extends View {

    private static final int ITEM_MAX_HEIGHT = 50;// 最大刻度高度
    private static final int ITEM_MIN_HEIGHT = 20;// 最小刻度高度
    private static final int ITEM_ONE_DIVIDER = 10;
    private int mWidth;
    private int mHeight;
    /**
     * Last x seen from a touch or from the Scroller. countMoveEnd resets it to 0, the x a fling
     * starts from.
     */
    private int mLastX;
    /**
     * Dragged pixels not yet turned into value; a positive value means the ruler moved left,
     * toward larger values. After changeMoveAndValue its size stays below one tick spacing.
     */
    private int mMove;
    private Scroller mScroller;//滚动效果

    private int textColor = Color.parseColor("#a9bbc9");
    private int mValue = 0;//值
    private int mMinValue = 0;//最小值
    private int mMaxValue = 200;//最大值

    public static final int MOD_TYPE_ONE = 1;
    private int mModType = MOD_TYPE_ONE;

    /**
     * Ticks are mLineDivider * mDensity = 50 * density pixels apart. Example: density 2 gives
     * 100px per value step.
     */
    private int mLineDivider = ITEM_ONE_DIVIDER;//相邻刻度之间的间距

    private float mDensity;// 此值为屏幕密度的5倍
    /**
     * Smallest fling speed the platform recognises, in pixels per second; a slower release starts
     * no fling.
     */
    private int mMinVelocity;
    private VelocityTracker mVelocityTracker;

    private static final int CHOICED_TEXT_SIZE = 20;// sp
    private static final int TEXT_SIZE = 15;// sp

    private OnValueChangeListener mListener;

    /**
     * Every constructor creates mScroller and sets mDensity, mMinVelocity and the background.
     */
    public PersonalInfoSeekBarView(Context context) {
        this(context, null);
    }

    public PersonalInfoSeekBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(getContext());
        mDensity = getContext().getResources().getDisplayMetrics().density * 5;
        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        setBackgroundDrawable(createBackground());
    }

    public PersonalInfoSeekBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mScroller = new Scroller(getContext());
        mDensity = getContext().getResources().getDisplayMetrics().density * 5;
        mMinVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        setBackgroundDrawable(createBackground());
    }

    private GradientDrawable createBackground() {
        GradientDrawable drawable = new GradientDrawable(
                GradientDrawable.Orientation.LEFT_RIGHT, new int[]{
                Color.BLACK, Color.BLACK, Color.BLACK});
        // All three gradient stops are black, so the result is flat black at alpha 30 of 255.
        drawable.setAlpha(30);
        return drawable;
    }

    /**
     * Only MOD_TYPE_ONE stores the arguments. Any other modType leaves the earlier settings in
     * place, but the drag state is still cleared and the view redrawn.
     */
    public void initViewParam(int value, int minValue, int maxValue, int modType) {
        switch (modType) {
            case MOD_TYPE_ONE:
                mModType = modType;
                mLineDivider = ITEM_ONE_DIVIDER;
                mValue = value;
                mMinValue = minValue;
                mMaxValue = maxValue;
                break;
        }

        invalidate();
        // Clearing the drag offset puts the new value exactly at the centre, and listeners get the
        // start value at once.
        mLastX = 0;
        mMove = 0;
        notifyValueChange();
    }

    public void setValueChangeListener(OnValueChangeListener l) {
        this.mListener = l;
    }

    public float getValue() {
        return mValue;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r,
                            int b) {
        // The size captured here is what drawing uses; before the first layout both values are 0.
        mWidth = getWidth();
        mHeight = getHeight();
        super.onLayout(changed, l, t, r, b);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawScaleLine(canvas);
        drawMiddleLine(canvas);
    }

    private void drawScaleLine(Canvas canvas) {
        canvas.save();
        Paint paint = new Paint();
        paint.setStrokeWidth(2);
        paint.setColor(textColor);

        TextPaint tPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);// 创建TextPaint
        // TEXT_SIZE * mDensity / 5 is TEXT_SIZE times the display density: 15 at density 2 gives
        // 30px.
        tPaint.setTextSize(TEXT_SIZE * mDensity / 5);// 设置字体大小
        tPaint.setColor(textColor);
        // centerX is the x of the centre pointer, where mValue is drawn.
        int centerX = mWidth / 2;
        float digitWidth = Layout.getDesiredWidth("0", tPaint);// 单个数字的宽度

        canvas.drawLine(0, getHeight(), getWidth(), getHeight(), paint);
        int currentSize = 0;
        int index = 0;
        // Each pass handles the tick index steps right of the centre and the one index steps left,
        // and grows currentSize by two tick spacings. With width 1000 and 100px spacing, indices 0
        // to 20 are visited, and ticks outside the padding are skipped.
        while (currentSize <= mWidth * 4) {
            String text = String.valueOf(mValue + index);
            int size = text.length();
            // This is the x of value mValue + index, shifted left by the unsettled drag. For
            // example centerX = 500, spacing 100, mMove 30 and index 2 give 670.
            float rightX = centerX - mMove + mLineDivider * index * mDensity;

            if (rightX + getPaddingRight() < mWidth) {
                // With MOD_TYPE_ONE every value divides evenly, so every tick gets a label.
                if ((mValue + index) % mModType == 0) {
                    int textSize = 0;
                    float height = 0;
                    // The tick within half a digit width of the centre is the current value. It is
                    // drawn white at CHOICED_TEXT_SIZE, 20px above the bottom, with no small tick.
                    // Other ticks get a 10px tick and grey text 10px above the bottom. digitWidth
                    // is measured again for each label and carries into the next test.
                    if (centerX - digitWidth / 2 < rightX && rightX < centerX + digitWidth / 2) {
                        textSize = CHOICED_TEXT_SIZE;
                        tPaint.setTextSize(textSize * mDensity / 5);// 设置字体大小
                        tPaint.setColor(Color.WHITE);
                        digitWidth = Layout.getDesiredWidth("0", tPaint);
                        height = getHeight() - digitWidth - 20;
                    } else {
                        textSize = TEXT_SIZE;
                        tPaint.setTextSize(textSize * mDensity / 5);// 设置字体大小
                        tPaint.setColor(textColor);
                        canvas.drawLine(rightX, getHeight() - 10, rightX, getHeight(), paint);
                        digitWidth = Layout.getDesiredWidth("0", tPaint);
                        height = getHeight() - digitWidth - 10;
                    }

                    // The tick itself is still drawn past mMaxValue; only its label is dropped.
                    if (mValue + index <= mMaxValue) {// 只显示值范圍内的数据
                        switch (mModType) {
                            case MOD_TYPE_ONE:
                                // size * digitWidth / 2 centres the number on its tick.
                                canvas.drawText(String.valueOf(mValue + index), rightX - (size * digitWidth / 2), height,
                                        tPaint);
                                break;
                        }
                    }
                } else {
                    canvas.drawLine(rightX, getPaddingTop(), rightX, mDensity * ITEM_MIN_HEIGHT, paint);
                }
            }
            // Mirror of rightX for value mValue - index; labels below mMinValue are dropped at the
            // check further down.
            float leftX = centerX - mMove - mLineDivider * index * mDensity;
            if (leftX > getPaddingLeft()) {
                if ((mValue - index) % mModType == 0) {
                    int textSize = 0;
                    float height = 0;
                    if (centerX - digitWidth / 2 < leftX && leftX < centerX + digitWidth / 2) {
                        textSize = CHOICED_TEXT_SIZE;
                        tPaint.setTextSize(textSize * mDensity / 5);// 设置字体大小
                        tPaint.setColor(Color.WHITE);
                        height = getHeight() - digitWidth - 20;
                        digitWidth = Layout.getDesiredWidth("0", tPaint);
                    } else {
                        textSize = TEXT_SIZE;
                        tPaint.setTextSize(textSize * mDensity / 5);// 设置字体大小
                        tPaint.setColor(textColor);
                        canvas.drawLine(leftX, getHeight() - 10, leftX, getHeight(), paint);
                        digitWidth = Layout.getDesiredWidth("0", tPaint);
                        height = getHeight() - digitWidth - 10;
                    }

                    if (mValue - index >= mMinValue) {// 只显示值范圍内的数据
                        switch (mModType) {
                            case MOD_TYPE_ONE:
                                canvas.drawText(String.valueOf(mValue - index), leftX - (size * digitWidth / 2), height,
                                        tPaint);
                                break;
                        }
                    }
                } else {
                    canvas.drawLine(leftX, getPaddingTop(), leftX, mDensity * ITEM_MIN_HEIGHT, paint);
                }
            }
            currentSize += mLineDivider * 2 * mDensity;
            index++;
        }
        canvas.restore();
    }

    /**
     * Shifts x left by half of width for values under 20 and by a whole width otherwise.
     */
    private float countLeftStart(int value, float x, float width) {
        return value < 20 ? x - 1 * width / 2 : x - 2 * width / 2;
    }

    private void drawMiddleLine(Canvas canvas) {
        canvas.save();
        int indexWidth = 1;
        int indexHeight = 20;
        Path path = new Path();
        // A triangle with a 40px base 4px above the bottom and its tip 20px higher, centred on the
        // value position; Paint's default fill style fills it.
        path.moveTo(mWidth / 2 - indexHeight, getHeight() - 4);
        path.lineTo(mWidth / 2 + indexHeight, getHeight() - 4);
        path.lineTo(mWidth / 2, getHeight() - 4 - indexHeight);
        path.close();
        Paint rPaint = new Paint();
        rPaint.setAntiAlias(true);
        rPaint.setStrokeWidth(indexWidth);
        rPaint.setColor(Color.WHITE);
        canvas.drawPath(path, rPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        // Created on the first touch and reused for every later event.
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(event);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A new touch stops any running fling and starts a fresh drag offset.
                mScroller.forceFinished(true);
                mLastX = x;
                mMove = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving the finger left adds to mMove and raises the value. Example: mLastX 300
                // and x 250 add 50.
                mMove += (mLastX - x);
                changeMoveAndValue();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // countMoveEnd resets mLastX to 0 before the fling starts at x 0, so the mLastX -
                // currX steps in computeScroll match the Scroller. Returning false leaves the
                // event unconsumed.
                countMoveEnd();
                countVelocityTracker(event);
                return false;
        }

        mLastX = x;
        return true;
    }

    private void countVelocityTracker(MotionEvent event) {
        // Velocity is in pixels per second. A rightward fling has positive velocity, so in
        // computeScroll currX grows and mMove falls, which lowers the value just like a rightward
        // drag.
        mVelocityTracker.computeCurrentVelocity(1000);
        float xVelocity = mVelocityTracker.getXVelocity();
        if (Math.abs(xVelocity) > mMinVelocity) {
            // Unbounded in x and fixed at 0 in y; the range limit comes from changeMoveAndValue,
            // which stops the scroller at either end.
            mScroller.fling(0, 0, (int) xVelocity, 0, Integer.MIN_VALUE,
                    Integer.MAX_VALUE, 0, 0);
        }
    }

    private void changeMoveAndValue() {
        // The int cast truncates toward zero. Example with 100px spacing: mMove 250 gives 2, so
        // value +2 and mMove 50; mMove -230 gives -2 and mMove -30; mMove 99 changes nothing.
        int wholeUnits = (int) (mMove / (mLineDivider * mDensity));
        if (Math.abs(wholeUnits) > 0) {
            mValue += wholeUnits;
            mMove -= wholeUnits * mLineDivider * mDensity;
            // Reaching or passing either end snaps to that end, drops the remainder and stops any
            // fling; a value equal to mMinValue also takes this branch.
            if (mValue <= mMinValue || mValue > mMaxValue) {
                mValue = mValue <= mMinValue ? mMinValue : mMaxValue;
                mMove = 0;
                mScroller.forceFinished(true);
            }
            // Listeners hear only when at least one whole step was crossed. The redraw below runs
            // every time, so the partial offset stays visible.
            notifyValueChange();
        }
        postInvalidate();
    }

    private void countMoveEnd() {
        // The leftover offset rounds to the nearest step, with halves going up. Over 100px, mMove
        // 60 gives +1, -50 gives 0 and -60 gives -1.
        int roundMove = Math.round(mMove / (mLineDivider * mDensity));
        mValue = mValue + roundMove;

        // Clamped first to 0 and mMaxValue, then into mMinValue to mMaxValue.
        mValue = mValue <= 0 ? 0 : mValue;
        mValue = mValue > mMaxValue ? mMaxValue : mValue;

        if (mValue <= mMinValue || mValue > mMaxValue) {
            mValue = mValue <= mMinValue ? mMinValue : mMaxValue;
        }

        mLastX = 0;
        mMove = 0;
        // Notifies even when the value did not change.
        notifyValueChange();
        postInvalidate();
    }

    private void notifyValueChange() {
        if (mListener != null && mModType == MOD_TYPE_ONE) {
            mListener.onValueChange(mValue);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // computeScrollOffset stays true while a fling runs. Reaching the final x settles through
        // countMoveEnd; otherwise the step since mLastX is applied like a drag move, whose
        // postInvalidate keeps computeScroll being called.
        if (mScroller.computeScrollOffset()) {
            if (mScroller.getCurrX() == mScroller.getFinalX()) { // over
                countMoveEnd();
            } else {
                int xPosition = mScroller.getCurrX();
                mMove += (mLastX - xPosition);
                changeMoveAndValue();
                mLastX = xPosition;
            }
        }
    }

    public interface OnValueChangeListener {
        /**
         * Receives the int value widened to float.
         */
        void onValueChange(float value);
    }
}
