/*
 * onMeasure and onLayout run the same walk over visible children, left to right and wrapping on
 * overflow. The first only adds up sizes; the second places the children at the sizes measured.
 * Layout reuses the measured widths but wraps again against the final width, so the two walks must
 * stay in step. Children must carry MarginLayoutParams, and the check and generate overrides make
 * sure of that for children added from XML or code.
 */
package com.quatelix.ihealthkeeper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.quatelix.ihealthkeeper.R;

/**
 * 标签云：子 View（标签）从左到右排列，一行放不下时换行。
 * Children keep their own size and margins. tcvBorder is the space between the edge and the tags,
 * tcvItemBorderHorizontal / tcvItemBorderVertical the extra space between two tags side by side /
 * two rows. With tcvSingleLine only the tags that fit in the first row are shown.
 */
public class TagCloudView extends ViewGroup {

    private int mBorder;
    private int mItemBorderHorizontal;
    private int mItemBorderVertical;
    private boolean mSingleLine;

    public TagCloudView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagCloudView);
        // All spacing attributes are pixel sizes that default to 0.
        mBorder = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvBorder, 0);
        mItemBorderHorizontal = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderHorizontal, 0);
        mItemBorderVertical = a.getDimensionPixelSize(R.styleable.TagCloudView_tcvItemBorderVertical, 0);
        mSingleLine = a.getBoolean(R.styleable.TagCloudView_tcvSingleLine, false);
        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        // With no width limit nothing ever wraps, since no row end is known.
        int maxRight = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingRight() - mBorder;
        int left = getPaddingLeft() + mBorder;
        int top = getPaddingTop() + mBorder;

        int x = left;
        int y = top;
        int rowHeight = 0;
        // The rightmost edge any tag reaches; it gives the width when the width is not exact.
        int usedRight = left;
        boolean full = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Nothing is marked as used, so a tag may be as wide as the view's width minus padding
            // and its own margins.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
            int childHeight = lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
            // A tag wraps only when it is not first in its row, so a tag wider than the row still
            // gets a row of its own. Example: left 10, maxRight 300, x 250 and an 80 wide tag give
            // 330 > 300, so the tag starts the next row at x 10.
            if (x > left && x + childWidth > maxRight) {
                // Once set, every later tag is skipped, even a narrower one that would still fit.
                if (mSingleLine) {
                    full = true;
                }
                if (!full) {
                    // Next row.
                    x = left;
                    // The row pitch is the tallest tag in the row, margins included, plus the
                    // vertical gap.
                    y += rowHeight + mItemBorderVertical;
                    rowHeight = 0;
                }
            }
            if (full) {
                continue;
            }
            // The gap is added after every tag; usedRight takes it off again, so the trailing gap
            // does not widen the view.
            x += childWidth + mItemBorderHorizontal;
            usedRight = Math.max(usedRight, x - mItemBorderHorizontal);
            rowHeight = Math.max(rowHeight, childHeight);
        }
        // EXACTLY keeps the given width; otherwise the widest row plus the border and right
        // padding is used, capped by the AT_MOST size.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : usedRight + mBorder + getPaddingRight();
        if (widthMode == MeasureSpec.AT_MOST) {
            width = Math.min(width, widthSize);
        }
        // Height counts through the last row, and resolveSize applies the height spec. With no
        // visible tags it is the vertical padding plus twice the border.
        int height = y + rowHeight + mBorder + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int left = getPaddingLeft() + mBorder;
        // Uses the width actually assigned, which can differ from the one measured with.
        int maxRight = getWidth() - getPaddingRight() - mBorder;
        int x = left;
        int y = getPaddingTop() + mBorder;
        int rowHeight = 0;
        boolean full = false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidth = lp.leftMargin + child.getMeasuredWidth() + lp.rightMargin;
            int childHeight = lp.topMargin + child.getMeasuredHeight() + lp.bottomMargin;
            if (x > left && x + childWidth > maxRight) {
                if (mSingleLine) {
                    full = true;
                }
                if (!full) {
                    x = left;
                    y += rowHeight + mItemBorderVertical;
                    rowHeight = 0;
                }
            }
            if (full) {
                // Tags past the single row are laid out empty, so they are not drawn.
                child.layout(0, 0, 0, 0);
                continue;
            }
            // Margins offset the child inside its slot; the slot width includes both margins.
            int childLeft = x + lp.leftMargin;
            int childTop = y + lp.topMargin;
            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(),
                    childTop + child.getMeasuredHeight());
            x += childWidth + mItemBorderHorizontal;
            rowHeight = Math.max(rowHeight, childHeight);
        }
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Rejecting other params makes addView convert them through generateLayoutParams, so the
        // MarginLayoutParams casts in measure and layout hold.
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Reads the layout_margin attributes from XML.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        if (p instanceof MarginLayoutParams) {
            return new MarginLayoutParams((MarginLayoutParams) p);
        }
        // Plain params keep their width and height, with zero margins.
        return new MarginLayoutParams(p);
    }
}
