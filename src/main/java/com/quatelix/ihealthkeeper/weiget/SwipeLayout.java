package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.quatelix.ihealthkeeper.R;

/**
 * 可侧滑的列表行：拖动上层视图（最后一个子 View）露出下层视图（第一个子 View，如删除按钮）。
 * The drag edge comes from drag_edge (left / right / top / bottom; right if not set), the extra
 * drag distance from the matching *EdgeSwipeOffset. show_mode lay_down keeps the lower view in
 * place under the moving upper view, pull_out moves it in along with it. A tap on the upper view
 * closes an open row when clickToClose is set, and otherwise counts as an item click of the
 * list that holds the row. After clearDragEdge the row does not swipe at all.
 */
public class SwipeLayout extends FrameLayout {

    private static final int EDGE_LEFT = 1;
    private static final int EDGE_RIGHT = 2;
    private static final int EDGE_TOP = 4;
    private static final int EDGE_BOTTOM = 8;

    private static final int SHOW_MODE_LAY_DOWN = 0;
    private static final int SHOW_MODE_PULL_OUT = 1;

    /** The edge the lower view is revealed from, 0 when swiping is off. */
    private int mDragEdge;
    private float mLeftEdgeOffset;
    private float mRightEdgeOffset;
    private float mTopEdgeOffset;
    private float mBottomEdgeOffset;
    private int mShowMode;
    private boolean mClickToClose;

    /** How far the upper view is moved from its closed place, along the drag axis (px). */
    private int mSurfaceOffset;

    private ViewDragHelper mDragHelper;
    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mMoved;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeLayout);
        int edges = a.getInt(R.styleable.SwipeLayout_drag_edge, EDGE_RIGHT);
        mLeftEdgeOffset = a.getDimension(R.styleable.SwipeLayout_leftEdgeSwipeOffset, 0);
        mRightEdgeOffset = a.getDimension(R.styleable.SwipeLayout_rightEdgeSwipeOffset, 0);
        mTopEdgeOffset = a.getDimension(R.styleable.SwipeLayout_topEdgeSwipeOffset, 0);
        mBottomEdgeOffset = a.getDimension(R.styleable.SwipeLayout_bottomEdgeSwipeOffset, 0);
        mShowMode = a.getInt(R.styleable.SwipeLayout_show_mode, SHOW_MODE_PULL_OUT);
        mClickToClose = a.getBoolean(R.styleable.SwipeLayout_clickToClose, false);
        a.recycle();

        // One lower view, so the first edge named in drag_edge is used.
        if ((edges & EDGE_LEFT) != 0) {
            mDragEdge = EDGE_LEFT;
        } else if ((edges & EDGE_RIGHT) != 0) {
            mDragEdge = EDGE_RIGHT;
        } else if ((edges & EDGE_TOP) != 0) {
            mDragEdge = EDGE_TOP;
        } else if ((edges & EDGE_BOTTOM) != 0) {
            mDragEdge = EDGE_BOTTOM;
        }

        mDragHelper = ViewDragHelper.create(this, mDragCallback);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * 关闭侧滑：行回到关闭状态，之后不能再拖动。
     */
    public void clearDragEdge() {
        mDragEdge = 0;
        mDragHelper.abort();
        mSurfaceOffset = 0;
        requestLayout();
    }

    private View getSurfaceView() {
        return getChildCount() > 0 ? getChildAt(getChildCount() - 1) : null;
    }

    private View getBottomView() {
        return getChildCount() > 1 ? getChildAt(0) : null;
    }

    private boolean isSwipeEnabled() {
        return mDragEdge != 0 && getBottomView() != null && isEnabled();
    }

    private boolean isHorizontal() {
        return mDragEdge == EDGE_LEFT || mDragEdge == EDGE_RIGHT;
    }

    /** Distance between the closed and the open place of the upper view. */
    private int getDragDistance() {
        View bottom = getBottomView();
        if (bottom == null) {
            return 0;
        }
        switch (mDragEdge) {
            case EDGE_LEFT:
                return (int) (bottom.getMeasuredWidth() + mLeftEdgeOffset);
            case EDGE_RIGHT:
                return (int) (bottom.getMeasuredWidth() + mRightEdgeOffset);
            case EDGE_TOP:
                return (int) (bottom.getMeasuredHeight() + mTopEdgeOffset);
            case EDGE_BOTTOM:
                return (int) (bottom.getMeasuredHeight() + mBottomEdgeOffset);
            default:
                return 0;
        }
    }

    /** The upper view's offset when the row is open: negative for the right and bottom edges. */
    private int getOpenOffset() {
        int distance = getDragDistance();
        return (mDragEdge == EDGE_RIGHT || mDragEdge == EDGE_BOTTOM) ? -distance : distance;
    }

    private boolean isOpen() {
        return mSurfaceOffset != 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        if (mDragEdge == 0) {
            mSurfaceOffset = 0;
        }
        int surfaceLeft = getPaddingLeft() + (isHorizontal() ? mSurfaceOffset : 0);
        int surfaceTop = getPaddingTop() + (isHorizontal() ? 0 : mSurfaceOffset);
        surface.layout(surfaceLeft, surfaceTop, surfaceLeft + surface.getMeasuredWidth(),
                surfaceTop + surface.getMeasuredHeight());
        layoutBottomView();
    }

    /**
     * Places the lower view for the current edge and show mode, from the upper view's place.
     */
    private void layoutBottomView() {
        View surface = getSurfaceView();
        View bottom = getBottomView();
        if (surface == null || bottom == null || mDragEdge == 0) {
            return;
        }
        int w = bottom.getMeasuredWidth();
        int h = bottom.getMeasuredHeight();
        int l = getPaddingLeft();
        int t = getPaddingTop();
        boolean layDown = mShowMode == SHOW_MODE_LAY_DOWN;
        switch (mDragEdge) {
            case EDGE_LEFT:
                l = layDown ? getPaddingLeft() : surface.getLeft() - w;
                break;
            case EDGE_RIGHT:
                l = layDown ? getWidth() - getPaddingRight() - w : surface.getRight();
                break;
            case EDGE_TOP:
                t = layDown ? getPaddingTop() : surface.getTop() - h;
                break;
            case EDGE_BOTTOM:
                t = layDown ? getHeight() - getPaddingBottom() - h : surface.getBottom();
                break;
        }
        bottom.layout(l, t, l + w, t + h);
    }

    private void smoothMoveTo(int offset) {
        View surface = getSurfaceView();
        if (surface == null) {
            return;
        }
        int finalLeft = getPaddingLeft() + (isHorizontal() ? offset : 0);
        int finalTop = getPaddingTop() + (isHorizontal() ? 0 : offset);
        if (mDragHelper.smoothSlideViewTo(surface, finalLeft, finalTop)) {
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
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mMoved = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                float dy = Math.abs(ev.getY() - mDownY);
                // A drag along the swipe axis belongs to this row, not to the list around it.
                if ((isHorizontal() && dx > mTouchSlop && dx > dy)
                        || (!isHorizontal() && dy > mTouchSlop && dy > dx)) {
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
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
                    if ((isHorizontal() && dx > dy) || (!isHorizontal() && dy > dx)) {
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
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
        if (isOpen()) {
            if (mClickToClose) {
                smoothMoveTo(0);
            }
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
            View surface = getSurfaceView();
            if (child == surface) {
                return true;
            }
            // A drag that starts on the lower view moves the upper view.
            if (child == getBottomView() && surface != null) {
                mDragHelper.captureChildView(surface, pointerId);
            }
            return false;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return isHorizontal() ? getDragDistance() : 0;
        }

        @Override
        public int getViewVerticalDragRange(View child) {
            return isHorizontal() ? 0 : getDragDistance();
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (!isHorizontal()) {
                return getPaddingLeft();
            }
            int min = getPaddingLeft() + Math.min(0, getOpenOffset());
            int max = getPaddingLeft() + Math.max(0, getOpenOffset());
            return Math.max(min, Math.min(max, left));
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            if (isHorizontal()) {
                return getPaddingTop();
            }
            int min = getPaddingTop() + Math.min(0, getOpenOffset());
            int max = getPaddingTop() + Math.max(0, getOpenOffset());
            return Math.max(min, Math.min(max, top));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            mSurfaceOffset = isHorizontal() ? left - getPaddingLeft() : top - getPaddingTop();
            if (mShowMode == SHOW_MODE_PULL_OUT) {
                layoutBottomView();
            }
            invalidate();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            float velocity = isHorizontal() ? xvel : yvel;
            int openOffset = getOpenOffset();
            float minVelocity = mDragHelper.getMinVelocity();
            boolean open;
            if (Math.abs(velocity) > minVelocity) {
                // A fling towards the open side opens the row.
                open = (velocity < 0) == (openOffset < 0);
            } else {
                open = Math.abs(mSurfaceOffset) > Math.abs(openOffset) / 2;
            }
            smoothMoveTo(open ? openOffset : 0);
        }
    };
}
