package com.quatelix.ihealthkeeper.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;

/**
 * 横向滚动的列表（应用截图）。
 * Items are laid out left to right at their own width and the full height of the view; only the
 * items in sight exist as child views, the others are recycled. A horizontal drag scrolls the
 * list (also when it starts on an item that handles touches itself) and a fling keeps it moving.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private final SparseArray<LinkedList<View>> mRecycledViews = new SparseArray<LinkedList<View>>();

    /** Adapter position of the first child view. */
    private int mFirstPosition = 0;
    /** Scroll position: how far the content is moved left (px). */
    private int mCurrentX = 0;
    private int mNextX = 0;
    /** Largest scroll position, known once the last item has been laid out. */
    private int mMaxX = Integer.MAX_VALUE;
    private boolean mDataChanged = false;

    private Scroller mScroller;
    private VelocityTracker mVelocityTracker;
    private int mTouchSlop;
    private int mMinVelocity;
    private int mMaxVelocity;
    private float mDownX;
    private float mLastX;
    private boolean mDragging;

    private final DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }

        @Override
        public void onInvalidated() {
            mDataChanged = true;
            requestLayout();
            invalidate();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        mTouchSlop = configuration.getScaledTouchSlop();
        mMinVelocity = configuration.getScaledMinimumFlingVelocity();
        mMaxVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mDataObserver);
        }
        mAdapter = adapter;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mDataObserver);
        }
        mRecycledViews.clear();
        removeAllViewsInLayout();
        mDataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // Items are only scrolled through; none is ever selected.
        return null;
    }

    @Override
    public void setSelection(int position) {
        throw new UnsupportedOperationException("HorizontalListView has no selection");
    }

    private View obtainView(int position) {
        LinkedList<View> scrap = mRecycledViews.get(mAdapter.getItemViewType(position));
        View convertView = scrap != null ? scrap.poll() : null;
        return mAdapter.getView(position, convertView, this);
    }

    private void recycleView(int position, View view) {
        int type = mAdapter.getItemViewType(position);
        LinkedList<View> scrap = mRecycledViews.get(type);
        if (scrap == null) {
            scrap = new LinkedList<View>();
            mRecycledViews.put(type, scrap);
        }
        scrap.offer(view);
    }

    private void measureChild(View child, int contentHeight) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = contentHeight > 0
                ? getChildMeasureSpec(MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY), 0, lp.height)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        child.measure(widthSpec, heightSpec);
    }

    private ViewGroup.LayoutParams getParams(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            child.setLayoutParams(lp);
        }
        return lp;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without a fixed height the list is as high as its first item.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY && mAdapter != null
                && mAdapter.getCount() > 0) {
            View child = obtainView(0);
            getParams(child);
            measureChild(child, 0);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            recycleView(0, child);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mAdapter == null) {
            return;
        }
        if (mDataChanged) {
            // New data starts again at the first item.
            for (int i = 0; i < getChildCount(); i++) {
                recycleView(mFirstPosition + i, getChildAt(i));
            }
            removeAllViewsInLayout();
            mFirstPosition = 0;
            mCurrentX = 0;
            mNextX = 0;
            mMaxX = Integer.MAX_VALUE;
            mScroller.forceFinished(true);
            mDataChanged = false;
        }
        if (mScroller.computeScrollOffset()) {
            mNextX = mScroller.getCurrX();
        }
        if (mNextX <= 0) {
            mNextX = 0;
            mScroller.forceFinished(true);
        }
        if (mNextX >= mMaxX) {
            mNextX = mMaxX;
            mScroller.forceFinished(true);
        }

        int dx = mCurrentX - mNextX;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).offsetLeftAndRight(dx);
        }
        removeHiddenChildren();
        fillRight();
        fillLeft();
        mCurrentX = mNextX;
        invalidate();

        if (!mScroller.isFinished()) {
            post(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        }
    }

    private void removeHiddenChildren() {
        // One child always stays, as the place the next items are laid out from.
        View child = getChildAt(0);
        while (child != null && getChildCount() > 1 && child.getRight() <= getPaddingLeft()) {
            recycleView(mFirstPosition, child);
            removeViewInLayout(child);
            mFirstPosition++;
            child = getChildAt(0);
        }
        child = getChildAt(getChildCount() - 1);
        while (child != null && getChildCount() > 1 && child.getLeft() >= getWidth() - getPaddingRight()) {
            recycleView(mFirstPosition + getChildCount() - 1, child);
            removeViewInLayout(child);
            child = getChildAt(getChildCount() - 1);
        }
    }

    private void fillRight() {
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        int childCount = getChildCount();
        int edge = childCount > 0 ? getChildAt(childCount - 1).getRight() : getPaddingLeft() - mNextX;
        int position = mFirstPosition + childCount;
        while (edge < getWidth() - getPaddingRight() && position < mAdapter.getCount()) {
            View child = obtainView(position);
            addViewInLayout(child, -1, getParams(child), true);
            measureChild(child, contentHeight);
            child.layout(edge, getPaddingTop(), edge + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            edge += child.getMeasuredWidth();
            if (position == mAdapter.getCount() - 1) {
                // The last item's right edge may come no further left than the view's.
                mMaxX = Math.max(0, mNextX + edge - (getWidth() - getPaddingRight()));
            }
            position++;
        }
    }

    private void fillLeft() {
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (getChildCount() == 0) {
            return;
        }
        int edge = getChildAt(0).getLeft();
        while (edge > getPaddingLeft() && mFirstPosition > 0) {
            mFirstPosition--;
            View child = obtainView(mFirstPosition);
            addViewInLayout(child, 0, getParams(child), true);
            measureChild(child, contentHeight);
            child.layout(edge - child.getMeasuredWidth(), getPaddingTop(), edge,
                    getPaddingTop() + child.getMeasuredHeight());
            edge -= child.getMeasuredWidth();
        }
    }

    @Override
    public boolean canScrollHorizontally(int direction) {
        return direction < 0 ? mCurrentX > 0 : mCurrentX < mMaxX;
    }

    private void trackVelocity(MotionEvent ev) {
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);
    }

    private void startDragIfMoved(float x) {
        if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
            mDragging = true;
            mLastX = x;
            // Keeps a surrounding pager from taking the drag.
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = ev.getX();
                mDragging = false;
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(ev.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        trackVelocity(ev);
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDragging = false;
                mScroller.forceFinished(true);
                break;
            case MotionEvent.ACTION_MOVE:
                startDragIfMoved(x);
                if (mDragging) {
                    mNextX += (int) (mLastX - x);
                    mLastX = x;
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    mVelocityTracker.computeCurrentVelocity(1000, mMaxVelocity);
                    float velocity = mVelocityTracker.getXVelocity();
                    if (Math.abs(velocity) > mMinVelocity) {
                        mScroller.fling(mNextX, 0, (int) -velocity, 0, 0,
                                mMaxX == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : mMaxX, 0, 0);
                        requestLayout();
                    }
                }
                endTouch();
                break;
            case MotionEvent.ACTION_CANCEL:
                endTouch();
                break;
        }
        return true;
    }

    private void endTouch() {
        mDragging = false;
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }
}
