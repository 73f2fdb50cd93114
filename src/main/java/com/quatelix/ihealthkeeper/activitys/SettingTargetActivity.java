/*
 * Lets the user pick a daily step target: a fixed 10000 steps or a custom number typed into an
 * EditDialog. Tapping a row saves the custom-or-fixed flag at once. The fixed choice also saves
 * its target immediately, while a custom number is held in mTargetSteps and written when the
 * screen stops. initData restores both checkboxes and label colors from the saved flag.
 */
package com.quatelix.ihealthkeeper.activitys;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.EditDialog;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

public class SettingTargetActivity extends RsBaseActivity {

	/**
	 * Annotated for xUtils view injection instead of being looked up in initView.
	 */
	@ViewInject(R.id.top_bar_mine_set_target)
	RsTopBar mTopBar;
	private RelativeLayout mBaseStepsRl;
	private RelativeLayout mCustomStepsRl;
	private CheckBox mBaseStepsCb;
	private CheckBox mCustomStepsCb;
	private TextView mCustomStepsTv;
	/**
	 * Read from saved preferences when the activity object is built, so the label in initData
	 * shows the stored target.
	 */
	private int mTargetSteps = SharedPreUtil.getTargetSteps();
	@ViewInject(R.id.tv_base_steps)
	TextView mBaseTv;

	/**
	 * Same view id as mCustomStepsTv, so both fields point at one TextView: one sets its text, the
	 * other its color.
	 */
	@ViewInject(R.id.tv_custom_steps)
	TextView mCustomTv;
	@Override
	public void initContentView() {
		setContentView(R.layout.activity_mine_settingtarget);
	}

	@Override
	public void initView() {
		mBaseStepsRl = (RelativeLayout) findViewById(R.id.rl_base_steps);
		mCustomStepsRl = (RelativeLayout) findViewById(R.id.rl_custom_steps);
		mBaseStepsCb = (CheckBox) findViewById(R.id.cb_base_steps);
		mCustomStepsCb = (CheckBox) findViewById(R.id.cb_custom_steps);
		mCustomStepsTv = (TextView) findViewById(R.id.tv_custom_steps);
	}

	@Override
	public void initData() {
		// The target number fills the format string; a saved 8000, for example, shows as 8000 in
		// the label.
		mCustomStepsTv.setText(String.format(UiUtil.getString(R.string.sport_step_custom_target), mTargetSteps));
		if(!SharedPreUtil.getIsCustomTargetSteps()) {
			mBaseTv.setTextColor(UiUtil.getColor(R.color.topbar_start_color));
			mBaseStepsCb.setChecked(true);
			mCustomTv.setTextColor(UiUtil.getColor(R.color.hint_font_text_color));
			mCustomStepsCb.setChecked(false);
		}else {
			mCustomTv.setTextColor(UiUtil.getColor(R.color.topbar_start_color));
			mCustomStepsCb.setChecked(true);
			mBaseTv.setTextColor(UiUtil.getColor(R.color.hint_font_text_color));
			mBaseStepsCb.setChecked(false);
		}
	}

	@Override
	public void initListener() {
		mBaseStepsRl.setOnClickListener(this);
		mCustomStepsRl.setOnClickListener(this);
		mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
			@Override
			public void onTopBarLeftClick(View v) {
				finish();
			}

			@Override
			public void onTopBarRightClick(View v) {

			}
		});
	}

	@Override
	public void onClick(View view) {
		// Unchecking both boxes first leaves only the tapped row checked.
		resetCbStatus();
		switch (view.getId()) {
			case R.id.rl_base_steps:
				mBaseStepsCb.setChecked(true);
				mBaseTv.setTextColor(UiUtil.getColor(R.color.topbar_start_color));
				mCustomTv.setTextColor(UiUtil.getColor(R.color.hint_font_text_color));
				SharedPreUtil.saveIsCustomTargetSteps(false);
				mTargetSteps = 10000;
				SharedPreUtil.saveTargetSteps(mTargetSteps);
				break;
			case R.id.rl_custom_steps:
				mCustomStepsCb.setChecked(true);
				mCustomTv.setTextColor(UiUtil.getColor(R.color.topbar_start_color));
				mBaseTv.setTextColor(UiUtil.getColor(R.color.hint_font_text_color));
				// The custom flag is saved before the dialog is answered, so it stays set even
				// when the dialog is dismissed with the old number kept.
				SharedPreUtil.saveIsCustomTargetSteps(true);
				EditDialog editDialog = new EditDialog(mActivity);
				editDialog.show();
				editDialog.setOnPosNegClickListener(new EditDialog.OnPosNegClickListener() {
					@Override
					public void posClickListener(String value) {
						// EditDialog passes only whole numbers.
						mTargetSteps = Integer.valueOf(value);
						// Only the field and label change here; the new target reaches
						// SharedPreUtil in onStop.
						mCustomStepsTv.setText(String.format(UiUtil.getString(R.string.sport_step_custom_target), mTargetSteps));
					}

					@Override
					public void negCliclListener(String value) {
						// The negative button discards the typed value: the label shows the kept
						// target, which onStop saves.
						mCustomStepsTv.setText(String.format(UiUtil.getString(R.string.sport_step_custom_target), mTargetSteps));
					}
				});
				break;
		}
	}

	private void resetCbStatus() {
		mBaseStepsCb.setChecked(false);
		mCustomStepsCb.setChecked(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves whatever target is current when leaving, including a custom value confirmed in the
		// dialog.
		SharedPreUtil.saveTargetSteps(mTargetSteps);
	}
}
