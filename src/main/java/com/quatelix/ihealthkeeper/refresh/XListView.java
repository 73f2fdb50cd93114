/*
 * Turns vertical drags in onTouchEvent into size changes of two extra rows: the header row's
 * height grows with a pull at the top, and the footer content's bottom margin grows with a pull at
 * the bottom, both at 1/1.8 of the finger's travel. On release, each one is compared with its
 * threshold to start a refresh or a load, then slid back by one shared Scroller that computeScroll
 * applies frame by frame. The list registers itself as its own scroll listener to learn the total
 * row count, which it needs to tell when the last row is in view, and it forwards each call to the
 * caller's listener. mPullRefreshing and mPullLoading stay set until stopRefresh or stopLoadMore
 * clear them.
 */
package com.quatelix.ihealthkeeper.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.R;

/**
 * 支持下拉刷新、上拉加载更多的 ListView。
 * The header (R.layout.xlistview_header) is added in the constructor, so getHeaderViewsCount()
 * is 1 before callers add their own. Pulling it down past its full height and letting go calls
 * IXListViewListener.onRefresh; pulling the footer (R.layout.xlistview_footer) up, or tapping it,
 * calls onLoadMore. stopRefresh / stopLoadMore end the loading state once the data is in. With
 * load-more off the footer shows "no more" under the rows, and nothing while the list is empty.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    private static final int SCROLL_DURATION = 400;
    /** The footer must be pulled up this far (dp) to start loading. */
    private static final int PULL_LOAD_MORE_DELTA_DP = 50;
    /** Finger travel is divided by this, so the header and footer feel heavy. */
    private static final float OFFSET_RADIO = 1.8f;

    private static final int HEADER_STATE_NORMAL = 0;
    private static final int HEADER_STATE_READY = 1;
    private static final int HEADER_STATE_REFRESHING = 2;

    private static final int FOOTER_STATE_NORMAL = 0;
    private static final int FOOTER_STATE_READY = 1;
    private static final int FOOTER_STATE_LOADING = 2;
    private static final int FOOTER_STATE_NONE = 3;

    /**
     * Raw screen Y of the previous touch event; -1 means no gesture is being tracked.
     */
    private float mLastY = -1;
    private Scroller mScroller;
    /**
     * Tells computeScroll whether the shared Scroller is driving the header height or the footer
     * margin; it is set just before each startScroll.
     */
    private int mScrollBack;
    /**
     * 50 dp in pixels, e.g. 100 px at density 2.
     */
    private int mPullLoadMoreDelta;
    /**
     * Row count as last reported to onScroll, header and footer rows included, so the last row is
     * at mTotalItemCount - 1.
     */
    private int mTotalItemCount;

    private OnScrollListener mScrollListener;
    private IXListViewListener mListViewListener;

    private View mHeaderView;
    private View mHeaderContent;
    private ImageView mHeaderArrowIv;
    private ProgressBar mHeaderProgressBar;
    private TextView mHeaderHintTv;
    private TextView mHeaderTimeTv;
    /**
     * Taken from the content's layout params, so the layout must give it a fixed pixel height; it
     * is both the refresh threshold and the height kept while refreshing.
     */
    private int mHeaderContentHeight;
    private int mHeaderState = HEADER_STATE_NORMAL;
    private boolean mEnablePullRefresh = true;
    private boolean mPullRefreshing = false;

    private View mFooterView;
    private View mFooterContent;
    private ProgressBar mFooterProgressBar;
    private TextView mFooterHintTv;
    private boolean mFooterAdded = false;
    /**
     * Off by default, so the footer starts in the no-more state.
     */
    private boolean mEnablePullLoad = false;
    private boolean mPullLoading = false;

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        mScroller = new Scroller(context);
        // Calls the super method because the override below only stores the caller's listener.
        super.setOnScrollListener(this);
        mPullLoadMoreDelta = (int) (PULL_LOAD_MORE_DELTA_DP * context.getResources().getDisplayMetrics().density);

        LayoutInflater inflater = LayoutInflater.from(context);
        mHeaderView = inflater.inflate(R.layout.xlistview_header, null);
        mHeaderContent = mHeaderView.findViewById(R.id.xlistview_header_content);
        mHeaderArrowIv = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
        mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
        mHeaderHintTv = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
        mHeaderTimeTv = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
        // The header's content has a fixed height; the header itself starts at 0 and grows with
        // the pull, showing the bottom part of its content. A list measures a row of height 0 as
        // wrapping its content, so the header sits in a row of its own that gives it exactly its
        // height.
        mHeaderContentHeight = mHeaderContent.getLayoutParams().height;
        LinearLayout headerRow = new LinearLayout(context);
        // A height of 0 hides the header until a pull.
        headerRow.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        // Not selectable, so a tap on it is no item click.
        addHeaderView(headerRow, null, false);

        mFooterView = inflater.inflate(R.layout.xlistview_footer, null);
        mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
        mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
        mFooterHintTv = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
        // A tap also starts loading, unless load-more is off or a load is already running.
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mEnablePullLoad && !mPullLoading) {
                    startLoadMore();
                }
            }
        });
        // No adapter is set yet, so with load-more off this hides the footer content.
        updateFooterState();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Added once, before the first adapter, so it always stays the last row.
        if (!mFooterAdded) {
            mFooterAdded = true;
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
        // Runs after the adapter is set, so the empty-list check sees the new adapter.
        updateFooterState();
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.mListViewListener = listener;
    }

    /**
     * 开启/关闭下拉刷新。
     */
    public void setPullRefreshEnable(boolean enable) {
        mEnablePullRefresh = enable;
        // INVISIBLE keeps the content's space; with refresh off, the pull branch in onTouchEvent
        // is skipped, so the header is not pulled open.
        mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * 开启/关闭上拉加载更多。
     */
    public void setPullLoadEnable(boolean enable) {
        mEnablePullLoad = enable;
        if (!enable) {
            // Clears a load in progress so the footer does not stay in the loading state.
            mPullLoading = false;
        }
        updateFooterState();
    }

    /**
     * 结束刷新状态，收起头部。
     */
    public void stopRefresh() {
        if (mPullRefreshing) {
            mPullRefreshing = false;
            setHeaderState(HEADER_STATE_NORMAL);
            // With the flag cleared, this slides the header all the way to 0.
            resetHeaderHeight();
        }
    }

    /**
     * 结束加载更多状态。
     */
    public void stopLoadMore() {
        if (mPullLoading) {
            mPullLoading = false;
            updateFooterState();
        }
    }

    /**
     * 设置上次刷新时间的文字。
     */
    public void setRefreshTime(String time) {
        mHeaderTimeTv.setText(time);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // This list keeps listening to its own scrolling and passes every call on.
        mScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mTotalItemCount = totalItemCount;
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds the position when a gesture reaches this view without a DOWN first, so the first
        // delta is 0.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves down.
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header branch also runs while the header is open and the finger moves up, so
                // pushing back shrinks it; 18 px of travel gives 10 px of header. The footer
                // branch is skipped while loading, so the footer cannot be lifted again until
                // stopLoadMore.
                if (mEnablePullRefresh && getFirstVisiblePosition() == 0
                        && (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
                    // At the top: pulling down shows more of the header.
                    updateHeaderHeight(deltaY / OFFSET_RADIO);
                } else if (mEnablePullLoad && !mPullLoading && getLastVisiblePosition() == mTotalItemCount - 1
                        && (getFooterBottomMargin() > 0 || deltaY < 0)) {
                    // At the bottom: pulling up lifts the footer.
                    updateFooterHeight(-deltaY / OFFSET_RADIO);
                }
                break;
            // UP, CANCEL and any other action end the gesture and settle both ends.
            default:
                mLastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    // A refresh starts only when the header is taller than its full content
                    // height, the same test that shows the ready state.
                    if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderContentHeight) {
                        startRefresh();
                    }
                    // Runs after startRefresh, so the header settles at full height while
                    // refreshing and at 0 otherwise.
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == mTotalItemCount - 1) {
                    if (mEnablePullLoad && !mPullLoading && getFooterBottomMargin() > mPullLoadMoreDelta) {
                        startLoadMore();
                    }
                    resetFooterHeight();
                }
                break;
        }
        // The base list always gets the event too, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Applies the Scroller's current value each frame and asks for another frame until the
        // slide ends.
        if (mScroller.computeScrollOffset()) {
            if (mScrollBack == SCROLL_BACK_HEADER) {
                setHeaderVisibleHeight(mScroller.getCurrY());
            } else {
                setFooterBottomMargin(mScroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    private void startRefresh() {
        // Set before the callback, so a stopRefresh called inside onRefresh sees the flag and
        // takes effect.
        mPullRefreshing = true;
        setHeaderState(HEADER_STATE_REFRESHING);
        if (mListViewListener != null) {
            mListViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        // Same order as in startRefresh, so a stopLoadMore made inside onLoadMore works.
        mPullLoading = true;
        setFooterState(FOOTER_STATE_LOADING);
        if (mListViewListener != null) {
            mListViewListener.onLoadMore();
        }
    }

    // ---------------- header ----------------

    private int getHeaderVisibleHeight() {
        return mHeaderView.getLayoutParams().height;
    }

    private void setHeaderVisibleHeight(int height) {
        ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
        // Clamped at 0, so pushing further up leaves the header closed.
        lp.height = Math.max(0, height);
        mHeaderView.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // The fraction is dropped: a delta of 5.5 px adds 5.
        setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
        if (mEnablePullRefresh && !mPullRefreshing) {
            // While refreshing, the state stays REFRESHING whatever the height.
            setHeaderState(getHeaderVisibleHeight() > mHeaderContentHeight ? HEADER_STATE_READY : HEADER_STATE_NORMAL);
        }
        // Keeps the header at the top while it grows.
        setSelection(0);
    }

    /** Slides the header back to its full height while refreshing, else out of sight. */
    private void resetHeaderHeight() {
        int height = getHeaderVisibleHeight();
        if (height == 0) {
            return;
        }
        // While refreshing, a header at or below full height stays where it is; only a part above
        // full height slides away.
        if (mPullRefreshing && height <= mHeaderContentHeight) {
            return;
        }
        int finalHeight = mPullRefreshing ? mHeaderContentHeight : 0;
        mScrollBack = SCROLL_BACK_HEADER;
        // Slides from the current height to the final one over 400 ms; going from 150 px to 100 px
        // while refreshing is a change of -50.
        mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void setHeaderState(int state) {
        // Skipping unchanged states keeps each move event from restarting the arrow animation.
        if (state == mHeaderState) {
            return;
        }
        if (state == HEADER_STATE_REFRESHING) {
            mHeaderArrowIv.clearAnimation();
            mHeaderArrowIv.setVisibility(View.INVISIBLE);
            mHeaderProgressBar.setVisibility(View.VISIBLE);
            mHeaderHintTv.setText(R.string.xlistview_header_hint_loading);
        } else {
            mHeaderArrowIv.setVisibility(View.VISIBLE);
            mHeaderProgressBar.setVisibility(View.INVISIBLE);
            if (state == HEADER_STATE_READY) {
                // The arrow turns to point up: letting go now refreshes.
                mHeaderArrowIv.animate().rotation(180).setDuration(180).start();
                mHeaderHintTv.setText(R.string.xlistview_header_hint_ready);
            } else {
                mHeaderArrowIv.animate().rotation(0).setDuration(180).start();
                mHeaderHintTv.setText(R.string.xlistview_header_hint_normal);
            }
        }
        mHeaderState = state;
    }

    // ---------------- footer ----------------

    private int getFooterBottomMargin() {
        // The cast needs the footer content to sit in a LinearLayout in the footer layout.
        return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
    }

    private void setFooterBottomMargin(int margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
        // Clamped at 0, so the footer never sinks below its resting place.
        lp.bottomMargin = Math.max(0, margin);
        mFooterContent.setLayoutParams(lp);
    }

    private void updateFooterHeight(float delta) {
        int margin = getFooterBottomMargin() + (int) delta;
        setFooterBottomMargin(margin);
        // Ready once the margin passes mPullLoadMoreDelta, e.g. above 100 px at density 2.
        setFooterState(margin > mPullLoadMoreDelta ? FOOTER_STATE_READY : FOOTER_STATE_NORMAL);
        // Keeps the footer in view while it is lifted.
        setSelection(mTotalItemCount - 1);
    }

    private void resetFooterHeight() {
        int margin = getFooterBottomMargin();
        if (margin > 0) {
            mScrollBack = SCROLL_BACK_FOOTER;
            // Slides the margin back to 0 over 400 ms, whether or not a load started.
            mScroller.startScroll(0, margin, 0, -margin, SCROLL_DURATION);
            invalidate();
        }
    }

    /** Shows what fits the load-more switch, the loading flag and whether there are rows. */
    private void updateFooterState() {
        // The loading flag wins over the switch, so a load stays shown until stopLoadMore or until
        // load-more is turned off.
        if (mPullLoading) {
            setFooterState(FOOTER_STATE_LOADING);
        } else if (mEnablePullLoad) {
            setFooterState(FOOTER_STATE_NORMAL);
        } else {
            setFooterState(FOOTER_STATE_NONE);
        }
    }

    private void setFooterState(int state) {
        ListAdapter adapter = getAdapter();
        boolean hasRows = adapter != null && !adapter.isEmpty();
        // GONE rather than INVISIBLE, so the empty list gets no blank strip below it.
        if (state == FOOTER_STATE_NONE && !hasRows) {
            mFooterContent.setVisibility(View.GONE);
            return;
        }
        // Every other state shows the content again, undoing an earlier GONE.
        mFooterContent.setVisibility(View.VISIBLE);
        switch (state) {
            case FOOTER_STATE_LOADING:
                mFooterProgressBar.setVisibility(View.VISIBLE);
                // INVISIBLE keeps the hint's space while the progress bar shows.
                mFooterHintTv.setVisibility(View.INVISIBLE);
                break;
            case FOOTER_STATE_READY:
                mFooterProgressBar.setVisibility(View.GONE);
                mFooterHintTv.setVisibility(View.VISIBLE);
                mFooterHintTv.setText(R.string.xlistview_footer_hint_ready);
                break;
            case FOOTER_STATE_NONE:
                mFooterProgressBar.setVisibility(View.GONE);
                mFooterHintTv.setVisibility(View.VISIBLE);
                mFooterHintTv.setText(R.string.xlistview_footer_hint_none);
                break;
            default:
                mFooterProgressBar.setVisibility(View.GONE);
                mFooterHintTv.setVisibility(View.VISIBLE);
                mFooterHintTv.setText(R.string.xlistview_footer_hint_normal);
                break;
        }
    }

    /**
     * 下拉刷新、上拉加载更多的回调。
     */
    public interface IXListViewListener {
        /**
         * Called on a release past the threshold; the header stays open until stopRefresh.
         */
        void onRefresh();

        /**
         * Called on a release past mPullLoadMoreDelta or on a footer tap; no further load starts
         * until stopLoadMore or setPullLoadEnable(false).
         */
        void onLoadMore();
    }
}
