/*
 * Reads the border width and colour from the CircleImageView styleable and hands them to
 * RsRoundedImageView.setBorder once the parent constructor has run.
 */
package com.quatelix.ihealthkeeper.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.weiget.RsRoundedImageView;

/**
 * 圆形图片（应用图标），边框取自属性 border_width / border_color (R.styleable.CircleImageView).
 * The circle drawing is RsRoundedImageView's.
 */
public class RoundImageView extends RsRoundedImageView {

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        // The width defaults to 0 px and the colour to white when the attributes are absent.
        int borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        int borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
        // Recycled only after both values have been copied out.
        a.recycle();
        setBorder(borderWidth, borderColor);
    }
}
