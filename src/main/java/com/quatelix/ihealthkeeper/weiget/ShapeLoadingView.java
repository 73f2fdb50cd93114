/*
 * Draws one filled shape inside the padded area: a circle, a square-ish rectangle or a triangle,
 * each in its own fixed colour. changeShape steps mShape through a fixed cycle and invalidates.
 * onDraw then takes both colour and geometry from mShape, so each frame shows whatever the last
 * changeShape left. The Paint and Path are made once and reused on every draw.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 加载动画中的小图形：圆形、方形、三角形三种，每种一个颜色。
 * The loading animations (MyProgressDialog, ScaleView) move and scale this view; changeShape
 * switches to the next shape.
 */
public class ShapeLoadingView extends View {

    private enum Shape {
        SHAPE_CIRCLE, SHAPE_RECT, SHAPE_TRIANGLE
    }

    private static final int COLOR_CIRCLE = Color.parseColor("#FF5C8A");
    private static final int COLOR_RECT = Color.parseColor("#2AB1F4");
    private static final int COLOR_TRIANGLE = Color.parseColor("#57C55D");

    /**
     * Starts as the circle, so the first changeShape gives the rectangle.
     */
    private Shape mShape = Shape.SHAPE_CIRCLE;
    private Paint mPaint;
    private Path mPath = new Path();

    public ShapeLoadingView(Context context) {
        super(context);
        init();
    }

    public ShapeLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ShapeLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * 切换到下一个图形：圆形 -> 方形 -> 三角形 -> 圆形。
     */
    void changeShape() {
        switch (mShape) {
            case SHAPE_CIRCLE:
                mShape = Shape.SHAPE_RECT;
                break;
            case SHAPE_RECT:
                mShape = Shape.SHAPE_TRIANGLE;
                break;
            // Only SHAPE_TRIANGLE reaches here, which wraps the cycle back to the circle.
            default:
                mShape = Shape.SHAPE_CIRCLE;
                break;
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout, or when padding eats the whole view, there is nothing to draw.
        if (w <= 0 || h <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float top = getPaddingTop();
        switch (mShape) {
            case SHAPE_CIRCLE:
                mPaint.setColor(COLOR_CIRCLE);
                // The diameter is the smaller side, e.g. a 40x30 area gives a radius-15 circle in
                // its centre.
                canvas.drawCircle(left + w / 2, top + h / 2, Math.min(w, h) / 2, mPaint);
                break;
            case SHAPE_RECT:
                mPaint.setColor(COLOR_RECT);
                // The square is a little smaller than the circle, so both look the same size.
                float inset = Math.min(w, h) * 0.1f;
                // Example: a 40x40 area gives inset 4 and a 32x32 square. On a non-square area the
                // same inset leaves a rectangle.
                canvas.drawRect(left + inset, top + inset, left + w - inset, top + h - inset, mPaint);
                break;
            case SHAPE_TRIANGLE:
                mPaint.setColor(COLOR_TRIANGLE);
                // Without the reset, each draw would add another triangle to the same path.
                mPath.reset();
                mPath.moveTo(left + w / 2, top);
                // 0.866 is about sin 60°, so on a square area the triangle is equilateral with
                // side w. The bottom strip of the area stays empty.
                mPath.lineTo(left + w, top + h * 0.866f);
                mPath.lineTo(left, top + h * 0.866f);
                mPath.close();
                canvas.drawPath(mPath, mPaint);
                break;
        }
    }
}
