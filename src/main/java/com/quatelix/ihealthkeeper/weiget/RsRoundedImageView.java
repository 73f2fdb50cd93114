/*
 * Draws the view's drawable as a centre-cropped disc with an optional ring around it, and never
 * calls ImageView's own drawing. The constructor reads the ring's thickness and colour from the
 * RsRoundedimageview attributes, and setBorder can replace them later. On each draw, toBitmap
 * turns the drawable into a bitmap. A shader matrix then scales and centres that bitmap, a circle
 * is filled with it, and the ring is stroked on top. Drawables that are not bitmaps are rendered
 * once and reused until a different drawable object arrives.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.quatelix.ihealthkeeper.R;

/**
 * 圆形图片（头像），可带一圈边框。
 * The image is centre-cropped into a circle that fills the smaller side of the view; the border
 * (roundedBorderThickness / roundedBorderColor) is drawn around it, inside the view.
 */
public class RsRoundedImageView extends ImageView {

    private int mBorderThickness = 0;
    private int mBorderColor = Color.WHITE;

    private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mShaderMatrix = new Matrix();

    /** Drawables that are not bitmaps are drawn once into this bitmap, kept until the drawable changes. */
    private Drawable mCachedDrawable;
    private Bitmap mCachedBitmap;

    public RsRoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RsRoundedimageview);
        mBorderThickness = a.getDimensionPixelSize(R.styleable.RsRoundedimageview_roundedBorderThickness, 0);
        mBorderColor = a.getColor(R.styleable.RsRoundedimageview_roundedBorderColor, Color.WHITE);
        a.recycle();
        // Stroke style makes drawCircle paint only a ring. Width and colour are set again at every
        // draw, so setBorder needs nothing more than an invalidate.
        mBorderPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * For subclasses that take the border from their own attributes.
     */
    protected void setBorder(int thickness, int color) {
        mBorderThickness = thickness;
        mBorderColor = color;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        // With no drawable, or no room left after padding, nothing is drawn at all, not even the
        // ring.
        if (drawable == null || contentWidth <= 0 || contentHeight <= 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable, contentWidth, contentHeight);
        if (bitmap == null) {
            return;
        }
        float cx = getPaddingLeft() + contentWidth / 2f;
        float cy = getPaddingTop() + contentHeight / 2f;
        // Example: a 100x80 content area gives radius 40; with a 4 px border the image disc gets
        // radius 36.
        float radius = Math.min(contentWidth, contentHeight) / 2f;
        float imageRadius = radius - mBorderThickness;

        // When the border is at least as thick as the radius, only the ring is drawn.
        if (imageRadius > 0) {
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            // Centre crop: the bitmap's smaller side fills the circle's diameter.
            float scale = Math.max(imageRadius * 2 / bitmap.getWidth(), imageRadius * 2 / bitmap.getHeight());
            // Example: a 200x100 bitmap with imageRadius 36 gives max(72/200, 72/100) = 0.72, so
            // it becomes 144x72. The height matches the diameter, and the circle clips the extra
            // width. The translate then moves the scaled bitmap's centre onto (cx, cy).
            mShaderMatrix.setScale(scale, scale);
            mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
            shader.setLocalMatrix(mShaderMatrix);
            mBitmapPaint.setShader(shader);
            canvas.drawCircle(cx, cy, imageRadius, mBitmapPaint);
        }

        if (mBorderThickness > 0) {
            mBorderPaint.setColor(mBorderColor);
            mBorderPaint.setStrokeWidth(mBorderThickness);
            // A stroke is centred on its path, so drawing at radius minus half the thickness keeps
            // the outer edge at radius and the inner edge at imageRadius, touching the image.
            canvas.drawCircle(cx, cy, radius - mBorderThickness / 2f, mBorderPaint);
        }
    }

    private Bitmap toBitmap(Drawable drawable, int width, int height) {
        // Bitmap drawables are used as they are and never enter the cache.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // The cache holds one entry, matched by object identity, so setting a new drawable
        // re-renders even if it looks the same.
        if (drawable == mCachedDrawable && mCachedBitmap != null) {
            return mCachedBitmap;
        }
        // A drawable that reports no intrinsic size (zero or negative) is rendered at the content
        // size instead.
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        mCachedDrawable = drawable;
        mCachedBitmap = bitmap;
        return bitmap;
    }
}
