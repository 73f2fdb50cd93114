package com.quatelix.ihealthkeeper.weiget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.utils.DisplayUtil;

/**
 * 加载中对话框（R.layout.load_view）。
 * TYPE_UPDOWN: the shape jumps up and falls back while its shadow shrinks and grows, and it changes
 * shape at every landing. The animation runs only while the dialog is shown.
 */
public class MyProgressDialog extends Dialog {

    public enum Type {
        TYPE_UPDOWN
    }

    /** One jump: half of it up, half of it down (ms). */
    private static final int JUMP_DURATION = 1000;
    /** 图形跳起的高度 (dp) */
    private static final int JUMP_DISTANCE_DP = 50;
    private static final float SHADOW_MIN_SCALE = 0.2f;

    private Type mType;
    private ShapeLoadingView mShapeLoadingView;
    private ImageView mIndicationIv;
    private float mDistance;
    private ValueAnimator mAnimator;

    public MyProgressDialog(Context context, Type type) {
        super(context);
        mType = type;
        // Must be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(context).inflate(R.layout.load_view, null);
        mShapeLoadingView = (ShapeLoadingView) view.findViewById(R.id.shapeLoadingView);
        mIndicationIv = (ImageView) view.findViewById(R.id.indication);
        setContentView(view);
        // Only the loading view shows; the window itself has no frame or background.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDistance = DisplayUtil.dip2px(context, JUMP_DISTANCE_DP);
    }

    @Override
    protected void onStart() {
        super.onStart();
        switch (mType) {
            case TYPE_UPDOWN:
                startUpDown();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mShapeLoadingView.setTranslationY(0);
        mShapeLoadingView.setRotation(0);
        mIndicationIv.setScaleX(1);
    }

    /**
     * 上抛再下落，循环到对话框关闭：上升时减速并旋转半圈，下落时加速；影子随高度缩小、变大。
     * Each repeat is one jump, and the shape changes at every landing.
     */
    private void startUpDown() {
        mAnimator = ValueAnimator.ofFloat(0f, 1f);
        mAnimator.setDuration(JUMP_DURATION);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (Float) animation.getAnimatedValue();
                float height;
                if (fraction < 0.5f) {
                    // Up: fast at first, slower near the top.
                    float p = fraction * 2;
                    height = 1 - (1 - p) * (1 - p);
                    mShapeLoadingView.setRotation(180 * p);
                } else {
                    // Down: slow at the top, faster near the ground.
                    float p = (fraction - 0.5f) * 2;
                    height = 1 - p * p;
                }
                mShapeLoadingView.setTranslationY(-mDistance * height);
                mIndicationIv.setScaleX(1 - (1 - SHADOW_MIN_SCALE) * height);
            }
        });
        mAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationRepeat(Animator animation) {
                mShapeLoadingView.changeShape();
            }
        });
        mAnimator.start();
    }
}
