/*
 * Draws a title bar with a left icon, a centered title, a right icon and a warning icon, styled
 * from XML attributes. The constructor reads the attributes into fields and inflates the bar into
 * itself. It then binds the children by xUtils injection, applies the fields and registers clicks.
 * Only the left and right icons forward clicks, to a single OnTopBarClickListener set by the host.
 * The setters change a field and its view together.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.utils.DisplayUtil;

/**
 * top bar view layout
 */
public class RsTopBar extends RelativeLayout implements View.OnClickListener {

	private Context mContext;

	private View mView;

	@ViewInject(R.id.iv_top_bar_left)
	ImageView mLeftIv;

	@ViewInject(R.id.tv_top_bar_title)
	TextView mTitleTv;

	@ViewInject(R.id.iv_top_bar_right)
	ImageView mRightIv;

	@ViewInject(R.id.iv_top_bar_right_left)
	ImageView mRightFirstIv;

	@ViewInject(R.id.iv_top_bar_warn)
	ImageView mWarn;

	private int rightFirstSrc;

	private int leftSrc;
	private String centerText;
	private int rightSrc;
	private int warnSrc;
	private boolean isShowWarn;

	private boolean isShowLeft;
	private boolean isShowRight;
	private boolean isBack;
	private int barBg;
	private float centerTextSize;

	public RsTopBar(Context context) {
		this(context, null);
	}

	public RsTopBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RsTopBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;

		// Attributes resolve through the theme, with defStyle as the default style attribute.
		// rightFirstSrc is not read here.
		TypedArray ta = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.RsTopBar, defStyle, 0);

		// Each icon and the background fall back to a bundled drawable when the attribute is
		// absent; the left and right icons are shown by default, the warning icon is not.
		leftSrc = ta.getResourceId(R.styleable.RsTopBar_leftSrc,
				R.drawable.dl_02_01_nav_icon_seletor_fh);
		centerText = ta.getString(R.styleable.RsTopBar_centerText);
		rightSrc = ta.getResourceId(R.styleable.RsTopBar_rightSrc,
				R.drawable.jryd_03_01_nav_icon_selector_fx);
		warnSrc = ta.getResourceId(R.styleable.RsTopBar_warnSrc,
				R.drawable.ic_launcher);
		isShowWarn = ta.getBoolean(R.styleable.RsTopBar_isShowWarn,
				false);
		isShowLeft = ta
				.getBoolean(R.styleable.RsTopBar_isShowLeft, true);
		isShowRight = ta.getBoolean(R.styleable.RsTopBar_isShowRight,
				true);
		isBack = ta.getBoolean(R.styleable.RsTopBar_isBack, false);
		barBg = ta.getResourceId(R.styleable.RsTopBar_barBg,
				R.drawable.top_bar_bg);
		centerTextSize = ta.getDimension(R.styleable.RsTopBar_centerTextSize,
				DisplayUtil.dip2px(mContext, 20.0F));

		ta.recycle();

		initContentView();
		initView();
		initListener();
	}

	private void initContentView() {
		// mView is this bar itself, because inflate with a root returns that root, so the
		// background in initView is set on the whole bar.
		mView = View.inflate(mContext, R.layout.top_bar_view_rs, this);
		ViewUtils.inject(this);
	}

	private void initView() {

		mView.setBackgroundResource(barBg);
		mTitleTv.setText(centerText);

		// Hiding at construction uses INVISIBLE, which keeps the icon's space so the title keeps
		// its place; the setters below hide with GONE instead.
		if (isShowLeft) {
			mLeftIv.setVisibility(View.VISIBLE);
			mLeftIv.setImageResource(leftSrc);
		} else {
			mLeftIv.setVisibility(View.INVISIBLE);
		}

		if (isShowRight) {
			mRightIv.setVisibility(View.VISIBLE);
			mRightIv.setImageResource(rightSrc);
		} else {
			mRightIv.setVisibility(View.INVISIBLE);
		}

		showWarn();

	}

	private void showWarn() {
		if (isShowWarn) {
			mWarn.setImageResource(warnSrc);
			mWarn.setVisibility(View.VISIBLE);
		} else {
			mWarn.setVisibility(View.INVISIBLE);
		}
	}

	private void initListener() {
		mLeftIv.setOnClickListener(this);
		mRightIv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// Only the left and right icons have this listener, so other ids never reach here; with no
		// listener set, a click is ignored.
		switch (v.getId()) {
		case R.id.iv_top_bar_left:
			if (listener != null) {
				listener.onTopBarLeftClick(v);
			}
			break;

		case R.id.iv_top_bar_right:

			if (listener != null) {
				listener.onTopBarRightClick(v);
			}

			break;

		}

	}

	private OnTopBarClickListener listener;

	public void setOnTopBarClickListener(OnTopBarClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Receives clicks on the left and right icons, with the clicked view passed through.
	 */
	public static interface OnTopBarClickListener {
		public void onTopBarLeftClick(View view);

		public void onTopBarRightClick(View view);
	}

	public boolean isShowWarn() {
		return isShowWarn;
	}

	/**
	 * Applies the new flag at once through showWarn, which sets warnSrc only when showing.
	 */
	public void setShowWarn(boolean isShowWarn) {
		this.isShowWarn = isShowWarn;
		showWarn();
	}

	/**
	 * @param centerText
	 *            the centerText to set
	 */
	public void setCenterText(String centerText) {
		this.centerText = centerText;
		mTitleTv.setText(this.centerText);
	}

	/**
	 * @param isShowLeft
	 *            the isShowLeft to set
	 */
	public void setShowLeft(boolean isShowLeft) {
		this.isShowLeft = isShowLeft;

		// GONE frees the icon's space, unlike the INVISIBLE used at construction, so the layout
		// may shift when the icon is hidden this way.
		if (this.isShowLeft) {
			mLeftIv.setVisibility(View.VISIBLE);
			mLeftIv.setImageResource(leftSrc);
		} else {
			mLeftIv.setVisibility(View.GONE);
		}
	}

	/**
	 * @param isShowRight
	 *            the isShowRight to set
	 */
	public void setShowRight(boolean isShowRight) {
		this.isShowRight = isShowRight;

		if (this.isShowRight) {
			mRightIv.setVisibility(View.VISIBLE);
			mRightIv.setImageResource(rightSrc);
		} else {
			mRightIv.setVisibility(View.GONE);
		}
	}
}
