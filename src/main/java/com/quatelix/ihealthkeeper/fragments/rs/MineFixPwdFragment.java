/*
 * Lets the user change their password. Two fields can each be toggled between hidden and visible
 * text, and the confirm button checks both lengths before calling p.modifyPwd. p is the
 * MainLoginPresenter created in initData, and it reports back through the MainLoginView methods
 * below. A successful change starts the login screen, shows a toast and calls RsAppStackManager's
 * exit.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivity;
import com.quatelix.ihealthkeeper.activitys.rs.MineContainerActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.presenter.MainLoginPresenter;
import com.quatelix.ihealthkeeper.presenter.view.MainLoginView;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsAppStackManager;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

public class MineFixPwdFragment extends BaseUserFragment implements MainLoginView {
	@ViewInject(R.id.top_bar_mine_fix_pwd)
	RsTopBar mTopBar;

	@ViewInject(R.id.et_mine_fix_pwd_oldpwd)
	EditText mOldPwdET;

	@ViewInject(R.id.et_mine_fix_pwd_newpwd)
	EditText mNewPwdET;

	@ViewInject(R.id.cb_mine_fix_pwd_oldpwd)
	CheckBox mOldPwdCb;

	@ViewInject(R.id.cb_mine_fix_pwd_newpwd)
	CheckBox mNewPwdCb;

	@ViewInject(R.id.tv_mine_fix_pwd_sure)
	TextView mSureTv;

	@OnCompoundButtonCheckedChange({ R.id.cb_mine_fix_pwd_oldpwd, R.id.cb_mine_fix_pwd_newpwd })
	void hintPwd(CompoundButton cb, boolean isChecked) {
		switch (cb.getId()) {
		case R.id.cb_mine_fix_pwd_oldpwd:
			if (isChecked) {
				// The visible and hidden variations each need TYPE_CLASS_TEXT to apply to a text
				// field. setSelection then puts the caret back at the end of the text after the
				// input type changes.
				mOldPwdET.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
			} else {
				mOldPwdET.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
			}
			mOldPwdET.setSelection(mOldPwdET.getText().toString().length());
			break;
		case R.id.cb_mine_fix_pwd_newpwd:
			if (isChecked) {
				mNewPwdET.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
			} else {
				mNewPwdET.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD
						| InputType.TYPE_CLASS_TEXT);
			}
			mNewPwdET.setSelection(mNewPwdET.getText().toString().length());
			break;

		default:
			break;
		}
	}

	@OnClick({ R.id.tv_mine_fix_pwd_sure })
	void operate(View v) {
		switch (v.getId()) {
		case R.id.tv_mine_fix_pwd_sure:
			String oldPwdStr = mOldPwdET
					.getText().toString().trim();
			String newPwdStr = mNewPwdET
					.getText().toString().trim();
			// Lengths are checked after trimming, so "  abc123  " passes as 6 characters and a
			// 15-character entry is rejected. A bad old password returns early; a bad new password
			// only shows its toast and falls through to the break.
			if (TextUtils.isEmpty(oldPwdStr) || oldPwdStr.length() < 6
					|| oldPwdStr.length() > 14) {

				ToastUtil
						.showShortToast(mContext, "请输入6--14位的原密码");
				return;
			}
			if (TextUtils.isEmpty(newPwdStr) || newPwdStr.length() < 6
					|| newPwdStr.length() > 14) {

				ToastUtil
						.showShortToast(mContext, "请输入6--14位的新密码");

			} else {
				// p is assigned in initData, so the presenter must be set up before this click can
				// reach it.
				p.modifyPwd(oldPwdStr, newPwdStr);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected View initContentView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_mine_fix_pwd, null);
		return view;
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initData() {
		p = new MainLoginPresenter(mContext, this);
	}

	@Override
	protected void initListener() {
		mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {

			@Override
			public void onTopBarRightClick(View v) {

			}

			// Casts mContext to MineContainerActivity, so this fragment must be hosted by that
			// activity or the back click throws ClassCastException.
			@Override
			public void onTopBarLeftClick(View v) {
				((MineContainerActivity) mContext).finish();
			}
		});
	}

	/**
	 * The bundle is ignored; the fragment reads no arguments.
	 */
	public static RsBaseFragment instance(Bundle bundle) {

		MineFixPwdFragment mLadestRankFragment = new MineFixPwdFragment();
		return mLadestRankFragment;
	}

	@Override
	public void showProgress() {
		showRsProgress();

	}

	@Override
	public void hideProgress() {
		dismissRsProgress();
	}

	@Override
	public void enterNextActivity() {

	}

	@Override
	public void handleData(UserData t) {
		// On success, the login screen is started first, then the toast is shown, then the app
		// stack exit is called.
		MainLoginActivity.startA();
		ToastUtil.showShortToast(mContext, "密码修改成功");
		RsAppStackManager.getInstance().exit();
	}
}
