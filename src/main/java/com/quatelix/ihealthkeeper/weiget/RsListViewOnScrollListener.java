package com.quatelix.ihealthkeeper.weiget;

import android.view.View;
import android.widget.AbsListView;

/**
 * 列表滚动时隐藏/显示底部按钮栏。
 * Scrolling towards later rows slides the bar down out of sight by its height; scrolling back
 * towards the first row, or reaching the top, slides it back in.
 */
public class RsListViewOnScrollListener implements AbsListView.OnScrollListener {

    private static final int ANIMATION_DURATION = 200;

    private View mBottomView;
    private int mFooterHeight;
    private boolean mHidden;

    private int mLastFirstVisibleItem;
    private int mLastFirstChildTop;

    /**
     * @param bottomView   底部按钮栏
     * @param footerHeight 按钮栏高度 (px)，隐藏时向下移动的距离
     */
    public RsListViewOnScrollListener(View bottomView, int footerHeight) {
        this.mBottomView = bottomView;
        this.mFooterHeight = footerHeight;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view.getChildCount() == 0) {
            return;
        }
        int firstChildTop = view.getChildAt(0).getTop();
        if (firstVisibleItem == 0 && firstChildTop >= view.getPaddingTop()) {
            show(true);
        } else if (firstVisibleItem > mLastFirstVisibleItem
                || (firstVisibleItem == mLastFirstVisibleItem && firstChildTop < mLastFirstChildTop)) {
            // The rows moved up: the user is reading further down.
            show(false);
        } else if (firstVisibleItem < mLastFirstVisibleItem
                || (firstVisibleItem == mLastFirstVisibleItem && firstChildTop > mLastFirstChildTop)) {
            show(true);
        }
        mLastFirstVisibleItem = firstVisibleItem;
        mLastFirstChildTop = firstChildTop;
    }

    private void show(boolean show) {
        if (mHidden == !show) {
            return;
        }
        mHidden = !show;
        mBottomView.animate().translationY(show ? 0 : mFooterHeight).setDuration(ANIMATION_DURATION).start();
    }
}
