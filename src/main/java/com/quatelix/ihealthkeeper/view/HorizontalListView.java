/*
 * One child is built per adapter item when the adapter is set, and onLayout lines the children up
 * in a row. The whole view scrolls with scrollTo instead of the children being moved. Touch events
 * pass through onTouchEvent both while intercepting and while handling, so a drag is found
 * whichever child got the down event. Items are only read in setAdapter, so the row shows the
 * items present at that call.
 */
package com.quatelix.ihealthkeeper.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向滚动的列表（应用截图）。
 * Every item of the adapter is a child, laid out left to right at its own width and the full
 * height of the view. A horizontal drag scrolls the row, also one that starts on an item that
 * handles touches itself.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter mAdapter;
    private final int mTouchSlop;
    /**
     * mDownX is the start point for the slop test; mLastX is the position at the last scroll step.
     */
    private float mDownX;
    private float mLastX;
    private boolean mDragging;
    /** Largest scroll position: the items' right edge at the view's right edge. */
    private int mMaxX;

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public ListAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        mAdapter = adapter;
        // All old children are removed. getView gets null as convertView, so every item gets a new
        // view.
        removeAllViewsInLayout();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            if (lp == null) {
                // Items without their own params get their natural width and the full inner
                // height.
                lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            // Passing true skips a layout request for each child; the single requestLayout below
            // covers them all.
            addViewInLayout(child, -1, lp, true);
        }
        // A new adapter starts at the left edge.
        scrollTo(0, 0);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        // Items are only scrolled through; none is ever selected.
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Children are measured here, during layout, against the height already given to this
        // view.
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        int x = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            // A fixed width is used exactly, for example lp.width 120 gives a 120 px child. Wrap
            // or match widths are measured without a limit, so each item takes its natural width.
            int widthSpec = lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            // getChildMeasureSpec turns MATCH_PARENT into exactly the inner height and
            // WRAP_CONTENT into at most that height.
            child.measure(widthSpec, getChildMeasureSpec(
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY), 0, lp.height));
            child.layout(x, getPaddingTop(), x + child.getMeasuredWidth(), getPaddingTop() + child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
        // Example: three 400 px items, no padding and a width of 1080 end x at 1200, so mMaxX is
        // 120. Items narrower than the view give 0.
        mMaxX = Math.max(0, x + getPaddingRight() - getWidth());
        // Pulls the scroll back when the content shrinks or the view widens.
        scrollTo(Math.min(getScrollX(), mMaxX), 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Runs the same tracking as onTouchEvent. Returning true once a drag starts takes the
        // gesture from the child, which then receives a cancel.
        onTouchEvent(ev);
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = mLastX = x;
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                // The slop is measured from the down point. mLastX is reset on crossing, so the
                // first scroll step does not jump by the slop distance.
                if (!mDragging && Math.abs(x - mDownX) > mTouchSlop) {
                    mDragging = true;
                    mLastX = x;
                    // Keeps a surrounding pager from taking the drag.
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (mDragging) {
                    // A finger moving left raises scrollX, and the result is kept within 0..mMaxX.
                    // Example: scrollX 50, mLastX 300 and x 280 give 70.
                    scrollTo(Math.max(0, Math.min(mMaxX, getScrollX() + (int) (mLastX - x))), 0);
                    mLastX = x;
                }
                break;
            // Up, cancel and any other action end the drag.
            default:
                mDragging = false;
                break;
        }
        // The event is always consumed, so the view keeps getting the gesture after a down that no
        // child took.
        return true;
    }
}
