/*
 * Keeps a row of tabs in step with a ViewPager. setViewPager registers one PageListener on the
 * pager and rebuilds the tabs from the adapter it has at that moment, so it must be called after
 * the adapter is set and again whenever the page count or titles change. PageListener writes the
 * scroll position, offset and selected page into fields shared with onDraw and updateTabStyles,
 * scrolls the strip, and then forwards every callback to the listener from
 * setOnPageChangeListener. onDraw reads those fields to paint a full-width underline, the
 * indicator sliding between two tabs, and dividers between tabs.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.R;

/**
 * ViewPager 的标签栏：每页一个标签（R.layout.psts_tab，标题取自 PagerAdapter.getPageTitle）。
 * Tapping a tab shows its page; an indicator line under the tabs follows the pager while it
 * scrolls, and the strip scrolls so the current tab stays in view. Looks come from the psts*
 * attributes (R.styleable.PagerSlidingTabStrip).
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private LinearLayout mTabsContainer;
    private ViewPager mPager;
    private ViewPager.OnPageChangeListener mDelegatePageListener;
    /**
     * One instance for the strip's whole life, so it can be removed from a previous pager and is
     * never registered twice.
     */
    private final PageListener mPageListener = new PageListener();

    /**
     * Adapter count at the last rebuild; onDraw and scrollToChild do nothing while it is zero.
     */
    private int mTabCount;
    /** Page shown left of the indicator while the pager scrolls. */
    private int mCurrentPosition;
    /**
     * Fraction 0..1 of the way from mCurrentPosition to the next page, as last reported by
     * onPageScrolled.
     */
    private float mCurrentPositionOffset;
    /**
     * Tab shown in the selected state; changed only on rebuild and onPageSelected.
     */
    private int mSelectedPosition;
    /**
     * Last scroll target, so repeated onPageScrolled calls with the same target skip scrollTo.
     */
    private int mLastScrollX;

    private Paint mRectPaint;
    private Paint mDividerPaint;

    private int mIndicatorColor;
    private int mIndicatorHeight;
    private int mUnderlineColor;
    private int mUnderlineHeight;
    private int mDividerColor;
    private int mDividerWidth;
    private int mDividerPadding;
    /**
     * Pixels left of the current tab that stay visible when the strip scrolls to it.
     */
    private int mScrollOffset;
    private boolean mShouldExpand;
    private boolean mPaddingMiddle;
    private int mTabPadding;
    private int mTabBackgroundResId;
    private int mTabTextSize;
    private ColorStateList mTabTextColor;
    private int mTabTextStyle;
    private boolean mTabTextAllCaps;
    /**
     * Alpha 0..255 for unselected titles; the default 150 gives about 0.59 opacity.
     */
    private int mTabTextAlpha;
    private String mTabTextFontFamily;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Stretches the container to the strip's width, so expanded tabs and centred tabs have the
        // full width to use.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; without this the underline, indicator and dividers
        // are never painted.
        setWillNotDraw(false);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        mIndicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, Color.parseColor("#FF666666"));
        mIndicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, dp(2, dm));
        mUnderlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, Color.parseColor("#1A000000"));
        mUnderlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, dp(1, dm));
        mDividerColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, Color.parseColor("#1A000000"));
        mDividerWidth = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerWidth, dp(1, dm));
        mDividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dp(12, dm));
        mScrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, dp(52, dm));
        mShouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, false);
        mPaddingMiddle = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsPaddingMiddle, false);
        mTabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, dp(12, dm));
        mTabBackgroundResId = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, R.drawable.tab_strip_bg_tab);
        mTabTextSize = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabTextSize,
                (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm));
        mTabTextColor = a.getColorStateList(R.styleable.PagerSlidingTabStrip_pstsTabTextColor);
        if (mTabTextColor == null) {
            mTabTextColor = ColorStateList.valueOf(Color.parseColor("#FF666666"));
        }
        mTabTextStyle = a.getInt(R.styleable.PagerSlidingTabStrip_pstsTabTextStyle, Typeface.NORMAL);
        mTabTextAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTabTextAllCaps, false);
        mTabTextAlpha = a.getInt(R.styleable.PagerSlidingTabStrip_pstsTabTextAlpha, 150);
        mTabTextFontFamily = a.getString(R.styleable.PagerSlidingTabStrip_pstsTabTextFontFamily);
        a.recycle();

        mTabsContainer = new LinearLayout(context);
        mTabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        if (mPaddingMiddle) {
            // Tabs that do not fill the strip sit in its middle.
            mTabsContainer.setGravity(Gravity.CENTER_HORIZONTAL);
        }
        // The container is the scroll view's only child; every tab goes into it.
        addView(mTabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mRectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mRectPaint.setStyle(Paint.Style.FILL);
        mDividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Divider width is fixed here; only the colour is set again in onDraw.
        mDividerPaint.setStrokeWidth(mDividerWidth);
    }

    private static int dp(int value, DisplayMetrics dm) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, dm);
    }

    /**
     * 绑定 ViewPager 并按其当前的 adapter 重建标签；可重复调用。
     */
    public void setViewPager(ViewPager pager) {
        if (mPager != null) {
            mPager.removeOnPageChangeListener(mPageListener);
        }
        mPager = pager;
        // Removing first means a repeat call with the same pager still leaves exactly one
        // registration.
        pager.removeOnPageChangeListener(mPageListener);
        pager.addOnPageChangeListener(mPageListener);
        rebuildTabs();
    }

    /**
     * 页面变化的回调（由标签栏转发）。
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        this.mDelegatePageListener = listener;
    }

    private void rebuildTabs() {
        mTabsContainer.removeAllViews();
        PagerAdapter adapter = mPager.getAdapter();
        // A pager without an adapter gets no tabs, and onDraw then returns at once.
        mTabCount = adapter == null ? 0 : adapter.getCount();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < mTabCount; i++) {
            final int position = i;
            View tabView = inflater.inflate(R.layout.psts_tab, mTabsContainer, false);
            TextView titleTv = (TextView) tabView.findViewById(R.id.psts_tab_title);
            titleTv.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mPager.setCurrentItem(position);
                }
            });
            // With expand, zero width and weight 1 give every tab an equal share of the strip;
            // otherwise each tab is as wide as its title plus padding.
            LinearLayout.LayoutParams lp = mShouldExpand
                    ? new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mTabsContainer.addView(tabView, lp);
        }
        // Both start at the pager's current page, so the indicator and the selected style agree
        // before any scroll event arrives.
        mSelectedPosition = mCurrentPosition = mPager.getCurrentItem();
        mCurrentPositionOffset = 0;
        updateTabStyles();

        // The tabs have no size until the next layout pass.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at its first call, so it runs once per rebuild.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);
                scrollToChild(mCurrentPosition, 0);
            }
        });
        invalidate();
    }

    private void updateTabStyles() {
        // A font family name is combined with the style; without one the default typeface in that
        // style is used.
        Typeface typeface = mTabTextFontFamily != null
                ? Typeface.create(mTabTextFontFamily, mTabTextStyle)
                : Typeface.defaultFromStyle(mTabTextStyle);
        for (int i = 0; i < mTabCount; i++) {
            View tabView = mTabsContainer.getChildAt(i);
            tabView.setBackgroundResource(mTabBackgroundResId);
            // After the background, which may bring its own padding.
            tabView.setPadding(mTabPadding, 0, mTabPadding, 0);
            TextView titleTv = (TextView) tabView.findViewById(R.id.psts_tab_title);
            titleTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTabTextSize);
            titleTv.setTypeface(typeface);
            titleTv.setTextColor(mTabTextColor);
            titleTv.setAllCaps(mTabTextAllCaps);
            // The selected state picks the selected colour of a colour state list.
            boolean selected = i == mSelectedPosition;
            tabView.setSelected(selected);
            // Unselected titles are dimmed by mTabTextAlpha, e.g. 150 / 255 is about 0.59; the
            // selected one is opaque.
            titleTv.setAlpha(selected ? 1f : mTabTextAlpha / 255f);
        }
    }

    private void scrollToChild(int position, int offset) {
        if (mTabCount == 0 || position >= mTabsContainer.getChildCount()) {
            return;
        }
        int newScrollX = mTabsContainer.getChildAt(position).getLeft() + offset;
        // The first tab at rest scrolls to exactly 0; any other target is pulled left by
        // mScrollOffset. E.g. a tab at 300px with a 156px offset scrolls to 144.
        if (position > 0 || offset > 0) {
            // Keeps some of the previous tab visible.
            newScrollX -= mScrollOffset;
        }
        // onPageScrolled calls this on every frame of a swipe, so an unchanged target is skipped.
        if (newScrollX != mLastScrollX) {
            mLastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until the tabs exist and match the count from the last rebuild.
        if (mTabCount == 0 || mTabsContainer.getChildCount() < mTabCount) {
            return;
        }
        int height = getHeight();
        // Tab bounds are relative to the container, so each x is shifted by the container's own
        // left.
        int containerLeft = mTabsContainer.getLeft();

        mRectPaint.setColor(mUnderlineColor);
        canvas.drawRect(containerLeft, height - mUnderlineHeight, containerLeft + mTabsContainer.getWidth(), height,
                mRectPaint);

        // Between two tabs while the pager scrolls.
        View currentTab = mTabsContainer.getChildAt(mCurrentPosition);
        float lineLeft = currentTab.getLeft();
        float lineRight = currentTab.getRight();
        if (mCurrentPositionOffset > 0f && mCurrentPosition < mTabCount - 1) {
            View nextTab = mTabsContainer.getChildAt(mCurrentPosition + 1);
            // Linear blend of the two tabs' edges; e.g. current 0..200 and next 200..350 at offset
            // 0.25 give 50..237.5.
            lineLeft = mCurrentPositionOffset * nextTab.getLeft() + (1f - mCurrentPositionOffset) * lineLeft;
            lineRight = mCurrentPositionOffset * nextTab.getRight() + (1f - mCurrentPositionOffset) * lineRight;
        }
        mRectPaint.setColor(mIndicatorColor);
        // Drawn after the underline, so the indicator covers it where they overlap.
        canvas.drawRect(containerLeft + lineLeft, height - mIndicatorHeight, containerLeft + lineRight, height,
                mRectPaint);

        if (mDividerWidth > 0) {
            mDividerPaint.setColor(mDividerColor);
            // One line at the right edge of each tab except the last, inset by mDividerPadding at
            // top and bottom.
            for (int i = 0; i < mTabCount - 1; i++) {
                float x = containerLeft + mTabsContainer.getChildAt(i).getRight();
                canvas.drawLine(x, mDividerPadding, x, height - mDividerPadding, mDividerPaint);
            }
        }
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Ignores positions with no tab, e.g. when the adapter grew and setViewPager was not
            // called again.
            if (position < mTabsContainer.getChildCount()) {
                mCurrentPosition = position;
                mCurrentPositionOffset = positionOffset;
                // The offset in pixels is the fraction of the current tab's width, so the strip's
                // scroll follows tab widths, not page widths.
                scrollToChild(position, (int) (positionOffset * mTabsContainer.getChildAt(position).getWidth()));
                invalidate();
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once the pager settles, the strip snaps to the current page with no partial
                // offset.
                scrollToChild(mPager.getCurrentItem(), 0);
            }
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            mSelectedPosition = position;
            // Only the styles change here; the indicator position comes from onPageScrolled.
            updateTabStyles();
            if (mDelegatePageListener != null) {
                mDelegatePageListener.onPageSelected(position);
            }
        }
    }
}
