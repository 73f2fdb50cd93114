package com.quatelix.ihealthkeeper.weiget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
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

    private static final int ANIMATION_DURATION = 500;
    /** 图形跳起的高度 (dp) */
    private static final int JUMP_DISTANCE_DP = 50;
    private static final float SHADOW_MIN_SCALE = 0.2f;

    private Type mType;
    private ShapeLoadingView mShapeLoadingView;
    private ImageView mIndicationIv;
    private float mDistance;
    private AnimatorSet mAnimatorSet;
    private boolean mRunning;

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
        mRunning = true;
        switch (mType) {
            case TYPE_UPDOWN:
                upThrow();
                break;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the loop: the end callback of the cancelled set sees mRunning false.
        mRunning = false;
        if (mAnimatorSet != null) {
            mAnimatorSet.cancel();
            mAnimatorSet = null;
        }
        mShapeLoadingView.setTranslationY(0);
        mIndicationIv.setScaleX(1);
    }

    /**
     * 上抛：图形上升并旋转，影子缩小。
     */
    private void upThrow() {
        ObjectAnimator up = ObjectAnimator.ofFloat(mShapeLoadingView, "translationY", 0, -mDistance);
        ObjectAnimator rotate = ObjectAnimator.ofFloat(mShapeLoadingView, "rotation", 0, 180);
        ObjectAnimator shadow = ObjectAnimator.ofFloat(mIndicationIv, "scaleX", 1, SHADOW_MIN_SCALE);
        startSet(new DecelerateInterpolator(1.2f), new Runnable() {
            @Override
            public void run() {
                freeFall();
            }
        }, up, rotate, shadow);
    }

    /**
     * 下落：图形落回原处，影子变大；落地后换一个图形再上抛。
     */
    private void freeFall() {
        ObjectAnimator down = ObjectAnimator.ofFloat(mShapeLoadingView, "translationY", -mDistance, 0);
        ObjectAnimator shadow = ObjectAnimator.ofFloat(mIndicationIv, "scaleX", SHADOW_MIN_SCALE, 1);
        startSet(new AccelerateInterpolator(1.2f), new Runnable() {
            @Override
            public void run() {
                mShapeLoadingView.changeShape();
                upThrow();
            }
        }, down, shadow);
    }

    private void startSet(TimeInterpolator interpolator, final Runnable next,
                          Animator... animators) {
        AnimatorSet set = new AnimatorSet();
        set.setDuration(ANIMATION_DURATION);
        set.setInterpolator(interpolator);
        set.playTogether(animators);
        set.addListener(new AnimatorListenerAdapter() {
            private boolean cancelled;

            @Override
            public void onAnimationCancel(Animator animation) {
                cancelled = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (mRunning && !cancelled) {
                    next.run();
                }
            }
        });
        mAnimatorSet = set;
        set.start();
    }
}
