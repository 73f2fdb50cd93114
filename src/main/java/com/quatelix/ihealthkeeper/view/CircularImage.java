/*
 * Adds nothing to RsRoundedImageView and never calls setBorder, so it draws with the parent's
 * defaults.
 */
package com.quatelix.ihealthkeeper.view;

import android.content.Context;
import android.util.AttributeSet;

import com.quatelix.ihealthkeeper.weiget.RsRoundedImageView;

/**
 * 圆形图片（评论头像），无边框；画法同 RsRoundedImageView。
 */
public class CircularImage extends RsRoundedImageView {

    public CircularImage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
