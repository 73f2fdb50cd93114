package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * 可侧滑的列表行：向左拖动上层视图（最后一个子 View）露出右边的下层视图（第一个子 View，如删除按钮）。
 * The lower view stays where the FrameLayout puts it. A tap closes an open row, and on a closed
 * row counts as an item click of the list that holds the row. After clearDragEdge the row does
 * not swipe at all.
 */
public class SwipeLayout extends FrameLayout {

    private boolean mSwipeEnabled = true;
    /** How far the upper view is moved left from its closed place (px, 0 or less). */
    private int mSurfaceOffset;

    private ViewDragHelper mDragHelper;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mMoved;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDragHelper = ViewDragHelper.create(this, mDragCallback);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 关闭侧滑：行回到关闭状态，之后不能再拖动。
     */
    public void clearDragEdge() {
        mSwipeEnabled = false;
        mDragHelper.abort();
        mSurfaceOffset = 0;
        requestLayout();
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private boolean isSwipeEnabled() {
        return mSwipeEnabled && getChildCount() > 1 && isEnabled();
    }

    /** Width of the lower view: how far the upper view moves to open the row. */
    private int getDragDistance() {
        return getChildCount() > 1 ? getChildAt(0).getMeasuredWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface != null) {
            surface.offsetLeftAndRight(mSurfaceOffset);
        }
    }

    private void smoothMoveTo(int offset) {
        if (mDragHelper.smoothSlideViewTo(getSurfaceView(), getPaddingLeft() + offset, getPaddingTop())) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (mDragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isSwipeEnabled()) {
            return super.onInterceptTouchEvent(ev);
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            mMoved = false;
        }
        return mDragHelper.shouldInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isSwipeEnabled()) {
            return super.onTouchEvent(event);
        }
        mDragHelper.processTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = event.getX();
                mDownY = event.getY();
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(event.getX() - mDownX);
                float dy = Math.abs(event.getY() - mDownY);
                if (dx > mTouchSlop || dy > mTouchSlop) {
                    mMoved = true;
                    // A sideways drag belongs to this row, not to the list around it.
                    if (dx > dy && getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!mMoved) {
                    onTap();
                }
                break;
        }
        return true;
    }

    private void onTap() {
        if (mSurfaceOffset != 0) {
            smoothMoveTo(0);
            return;
        }
        // The row takes all touches while it can swipe, so the list's item click is passed on
        // here.
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof AdapterView)) {
            parent = parent.getParent();
        }
        if (parent != null) {
            AdapterView<?> adapterView = (AdapterView<?>) parent;
            int position = adapterView.getPositionForView(this);
            if (position != AdapterView.INVALID_POSITION) {
                adapterView.performItemClick(this, position, adapterView.getItemIdAtPosition(position));
            }
        }
    }

    private final ViewDragHelper.Callback mDragCallback = new ViewDragHelper.Callback() {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
            return child == getSurfaceView();
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return getDragDistance();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            return Math.max(getPaddingLeft() - getDragDistance(), Math.min(getPaddingLeft(), left));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mSurfaceOffset = left - getPaddingLeft();
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            boolean open;
            if (Math.abs(xvel) > mDragHelper.getMinVelocity()) {
                // A fling to the left opens the row.
                open = xvel < 0;
            } else {
                open = -mSurfaceOffset > getDragDistance() / 2;
            }
            smoothMoveTo(open ? -getDragDistance() : 0);
        }
    };
}
