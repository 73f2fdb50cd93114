/*
 * Runs a looping loading animation in which two shape views swap size, one growing while the other
 * shrinks, above an optional caption. Its children come from a layout added in onFinishInflate, so
 * the view works only when inflated from XML, and the first cycle starts 100 ms later. freeFall
 * and upThrow each play a 500 ms set and start the other when they end. The current set is kept in
 * mSet so that detaching can stop the loop and attaching can start it again.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.R;

public class ScaleView extends FrameLayout{

    ShapeLoadingView mShapeLoadingView1;
    ShapeLoadingView mShapeLoadingView2;
    private TextView mLoadTextView;
    public  float factor = 1.2f;

    private static final int ANIMATION_DURATION = 500;

    /**
     * The set now running; cancelled when the view leaves the window, started again on return.
     */
    private AnimatorSet mSet;

    /**
     * This constructor skips the attribute read, and the children are added only in
     * onFinishInflate, which views built in code never get.
     */
    public ScaleView(Context context) {
        super(context);
    }

    public ScaleView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.LoadingView);

        typedArray.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Inflated with a null root so it can be added below with its own centered, wrap-content
        // layout params.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.load_view2,null);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        mShapeLoadingView1 = (ShapeLoadingView) view.findViewById(R.id.shapeLoadingView1);
        mLoadTextView = (TextView) view.findViewById(R.id.titleView);
        mShapeLoadingView2 = (ShapeLoadingView) view.findViewById(R.id.shapeLoadingView2);
        addView(view,layoutParams);
        // Starts the loop 100 ms later on the UI thread; freeFall is what first sets mSet.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                freeFall();
            }
        },100);
    }

    /**
     * 上抛
     */
    public void upThrow(){
       // View1 grows from half to full size while view2 shrinks from full to half, the reverse of
       // freeFall; both axes scale together so the shapes keep their proportions.
       ObjectAnimator a1 = ObjectAnimator.ofFloat(mShapeLoadingView1,"scaleX",new float[]{0.5f,1}).setDuration(ANIMATION_DURATION);
       ObjectAnimator a2 = ObjectAnimator.ofFloat(mShapeLoadingView1,"scaleY",new float[]{0.5f,1}).setDuration(ANIMATION_DURATION);
       ObjectAnimator a3 = ObjectAnimator.ofFloat(mShapeLoadingView2,"scaleX",new float[]{1,0.5f}).setDuration(ANIMATION_DURATION);
       ObjectAnimator a4 = ObjectAnimator.ofFloat(mShapeLoadingView2,"scaleY",new float[]{1,0.5f}).setDuration(ANIMATION_DURATION);
       AnimatorSet set = new AnimatorSet();
       set.setDuration(ANIMATION_DURATION);
       set.playTogether(a1,a2,a3,a4);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Ending here starts freeFall, and freeFall's end starts upThrow, so the loop runs
                // every 1000 ms. On Android a cancelled set still reports onAnimationEnd, so
                // onDetachedFromWindow removes this listener before it cancels the set.
                freeFall();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
       mSet = set;
       set.start();


    }

    /**
     * 自由下落
     */
    public void freeFall(){
        ObjectAnimator a1 = ObjectAnimator.ofFloat(mShapeLoadingView2,"scaleX",new float[]{0.5f,1}).setDuration(ANIMATION_DURATION);
        ObjectAnimator a2 = ObjectAnimator.ofFloat(mShapeLoadingView2,"scaleY",new float[]{0.5f,1}).setDuration(ANIMATION_DURATION);
        ObjectAnimator a3 = ObjectAnimator.ofFloat(mShapeLoadingView1,"scaleX",new float[]{1,0.5f}).setDuration(ANIMATION_DURATION);
        ObjectAnimator a4 = ObjectAnimator.ofFloat(mShapeLoadingView1,"scaleY",new float[]{1,0.5f}).setDuration(ANIMATION_DURATION);
        AnimatorSet set = new AnimatorSet();
        set.setDuration(ANIMATION_DURATION);
        set.playTogether(a1,a2,a3,a4);
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                upThrow();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Recording the newest set lets onDetachedFromWindow cancel whichever half of the loop is
        // running.
        mSet = set;
        set.start();

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // mSet stays null until freeFall first runs, so this restarts the loop only for a view
        // that has already animated, such as one detached and attached again; it always restarts
        // from freeFall.
        if (mSet != null) {
            freeFall();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mSet != null) {
            mSet.removeAllListeners();
            mSet.cancel();
        }
    }



    public void setLoadingText(CharSequence loadingText) {
        // mLoadTextView exists only after onFinishInflate; an empty or null text hides the
        // caption, and GONE frees its space.
        if (TextUtils.isEmpty(loadingText)) {
            mLoadTextView.setVisibility(GONE);
        } else {
            mLoadTextView.setVisibility(VISIBLE);
        }
        mLoadTextView.setText(loadingText);
    }
}
