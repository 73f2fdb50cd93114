/*
 * Shows an upgrade prompt as a modal dialog that turns into a progress display once the user
 * accepts. The constructor sets the content view and binds the fields and the button handler by
 * xUtils injection. It also blocks cancelling and sizes the panel to the screen. The positive
 * button swaps the message and buttons for the progress bar and hands control to the host's
 * listener. After that the host can report progress through setMax, setProgress and
 * setProgressRate, and close the dialog with dismissView.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.utils.DisplayUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

/**
 * 升级对话框
 */
public class RsUpgradeDialogView extends Dialog {

	private Context mContext;
	private View mView;

	@ViewInject(R.id.tv_msg_upgrade_view)
	TextView mMsgTv;

	@ViewInject(R.id.pb_progress_upgrade_view)
	ProgressBar mProgress;

	/**
	 * 根据屏幕宽度动态设置宽度
	 */
	@ViewInject(R.id.lLayout_bg_upgrade_view)
	LinearLayout mBgLl;

	@ViewInject(R.id.ll_btn_group_upgrade_view)
	LinearLayout mBtnGroupLl;

	@ViewInject(R.id.btn_pos_upgrade_view)
	Button mPosBtn;

	@ViewInject(R.id.btn_neg_upgrade_view)
	Button mNegBtn;

	// 标题 显示升级进度
	@ViewInject(R.id.tv_title_upgrade_view)
	TextView mTitleTv;

	private String mUpgradeMsg;

	private int max = 100;

	private int progress;

	private String progressRate;

	public RsUpgradeDialogView(Context context) {
		this(context, 0, null);
	}

	public RsUpgradeDialogView(Context context, int theme, View contentView) {
		// A theme of 0 picks MyDialogStyle; a supplied contentView replaces the default layout and
		// must hold views with the same ids for injection to bind them.
		super(context, theme == 0 ? R.style.MyDialogStyle : theme);

		mView = contentView;
		mContext = context;

		if (mView == null) {
			mView = View.inflate(mContext, R.layout.view_dialog_upgrade, null);
		}

		init();

		initData();

	}

	private void init() {
		setContentView(mView);
		// Binds the fields and the @OnClick handler from mView, after setContentView has placed it
		// in the dialog.
		ViewUtils.inject(this, mView);
	}

	private void initData() {
		setCancelable(false);
		setCanceledOnTouchOutside(false);

		// Width is 85% of the screen width, truncated to an int: a screen width of 1080 gives 918.
		// Height wraps the content.
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				(int) (DisplayUtil.getMobileWidth(mContext) * 0.85),
				FrameLayout.LayoutParams.WRAP_CONTENT);
		mBgLl.setLayoutParams(params);

	}

	@OnClick({ R.id.btn_pos_upgrade_view, R.id.btn_neg_upgrade_view })
	void operate(View view) {

		switch (view.getId()) {
		case R.id.btn_pos_upgrade_view:
			// Hides the message and buttons and shows the progress bar before the listener runs; a
			// listener from setOnPosNegClickListener is expected by the time this button is
			// pressed.
			mProgress.setVisibility(View.VISIBLE);
			mMsgTv.setVisibility(View.GONE);

			mBtnGroupLl.setVisibility(View.GONE);
			onPosNegClickListener.posClickListener();
			break;

		case R.id.btn_neg_upgrade_view:
			dismiss();
			break;
		}

	}

	/**
	 * 确定按钮回调
	 */
	private OnPosNegClickListener onPosNegClickListener;

	public void setOnPosNegClickListener(
			OnPosNegClickListener onPosNegClickListener) {
		this.onPosNegClickListener = onPosNegClickListener;
	}

	/**
	 * 处理点击事件
	 */
	public static interface OnPosNegClickListener {
		public void posClickListener();
	}

	/**
	 * @return the mUpgradeMsg
	 */
	public String getmUpgradeMsg() {
		return mUpgradeMsg;
	}

	/**
	 * @param mUpgradeMsg
	 *            the mUpgradeMsg to set
	 */
	public void setmUpgradeMsg(String mUpgradeMsg) {
		this.mUpgradeMsg = mUpgradeMsg;
		mMsgTv.setText(this.mUpgradeMsg);
	}

	/**
	 * @return the max
	 */
	public int getMax() {
		return max;
	}

	/**
	 * @param max
	 *            the max to set
	 */
	public void setMax(int max) {
		this.max = max;
		mProgress.setMax(this.max);
	}

	/**
	 * @return the progress
	 */
	public int getProgress() {
		return progress;
	}

	/**
	 * @param progress
	 *            the progress to set
	 */
	public void setProgress(int progress) {
		// The stored value is kept as given, while ProgressBar clamps what it draws to 0..max:
		// with max 100, setProgress(150) draws a full bar and getProgress returns 150.
		this.progress = progress;
		mProgress.setProgress(this.progress);
	}

	/**
	 * @return the progressRate
	 */
	public String getProgressRate() {
		return progressRate;
	}

	/**
	 * @param progressRate
	 *            the progressRate to set
	 */
	public void setProgressRate(String progressRate) {
		this.progressRate = progressRate;
		mTitleTv.setText(String.format(
				UiUtil.getString(R.string.rs_auto_upgrade_rate_desc),
				this.progressRate));
	}

	public void dismissView() {
		dismiss();
	}

	/**
	 * 设置可点击背景消失
	 */
	public void setCanCanceledOnTouchOutside() {
		setCanceledOnTouchOutside(true);
	}

}
