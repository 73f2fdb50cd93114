/*
 * One fragment serves both registration and password reset, chosen by the TYPE_KEY argument.
 * TYPE_FIND_PWD hides the agreement row, relabels the button and requests TYPE_MODIFY codes; any
 * other value registers using TYPE_REG codes. getCode validates the phone number and asks the
 * presenter for a code, and the handleData callback then starts a 60-second countdown that locks
 * the code button and phone field. register validates the phone, a 6-digit code, the password
 * length and the agreement, then calls findPwd or register. enterNextActivity then finishes the
 * container after a reset, or opens the sex/height/weight page marked FROM_REGISTER.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.LoginContainerActivity;
import com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivity;
import com.quatelix.ihealthkeeper.activitys.rs.UserContainerActivity;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.presenter.MainLoginPresenter;
import com.quatelix.ihealthkeeper.utils.CommonUtils;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;

public class MainRegisterFragment extends BaseLoginFragment {

	@ViewInject(R.id.et_register_phonenum)
	EditText mPhoneEt;
	@ViewInject(R.id.tv_register_getcode)
	TextView mGetCodeBtn;
	@ViewInject(R.id.et_register_code)
	EditText mCodeEt;
	@ViewInject(R.id.et_register_password)
	EditText mPwdEt;
	@ViewInject(R.id.tv_register_btn)
	TextView mRegisterBtn;
	@ViewInject(R.id.cb_register_hint_pwd)
	CheckBox mHintPwdCb;

	@ViewInject(R.id.tv_register_agree)
	TextView mAgreeTv;
	@ViewInject(R.id.ll_register_agree)
	LinearLayout mAgressLl;
	@ViewInject(R.id.cb_register_agree)
	CheckBox mAgreeCb;	

	private String phoneNum;
	private String codeNum;
	private String password;
	private TimeCount timeCount;
	
	/**
	 * Taken from the arguments in onCreate; null when there are none, which means register mode.
	 */
	private String mFromWhereType;	// 获取标记
	/**
	 * Mirrors the agreement checkbox and starts true, so registering is blocked only after the
	 * user unchecks it. In reset mode the row is hidden and the value stays true.
	 */
	private boolean isCanRegister = true;
	/**
	 * The countdown lasts 60 000 ms and ticks every 1 000 ms, so the button shows about 60 steps.
	 */
	private static final long MILLIS_INFUTURE = 60 * 1000;
	private static final long COUNT_DOWN_INTERVAL = 1000;
	
	/**
	 * Reassigned in initView to match the mode, so getCode requests the right kind of code.
	 */
	private String mGetCodeType = MainLoginPresenter.TYPE_REG;

	/**
	 * 监听点击登录按钮
	 * @param v
	 */
	@OnClick({R.id.tv_register_getcode, R.id.tv_register_btn, R.id.tv_register_agree})
	void operateLogin(View v) {
		switch (v.getId()) {
		case R.id.tv_register_getcode:
			getCode();
			break;
		case R.id.tv_register_btn:
			register();
			break;
		case R.id.tv_register_agree:
			LoginContainerActivity.startA(null, LoginContainerActivity.LoginPageType.REGISTER_USER_PROTOCAL_FRAGMENT);
			break;

		default:
			break;
		}
	}
	
	@OnCompoundButtonCheckedChange({R.id.cb_register_hint_pwd, R.id.cb_register_agree})
	void hintPwd(CompoundButton cb, boolean isChecked) {
		// One handler for both checkboxes, told apart by view id.
		switch (cb.getId()) {
		case R.id.cb_register_hint_pwd:
			if(isChecked){
				mPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}else{
				mPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
			}
			mPwdEt.setSelection(mPwdEt.getText().toString().length());
			break;

		case R.id.cb_register_agree:
			if(isChecked){
				isCanRegister = true;
			}else{
				isCanRegister = false;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments come from instance(bundle); without them the mode flag stays null and register
		// mode applies.
		if(getArguments() != null){
			mFromWhereType = getArguments().getString(MainLoginActivity.TYPE_KEY);
		}
	}
	
	@Override
	protected View initContentView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_main_register, null);
		return view;
	}

	@Override
	protected void initView() {
		// Switches every mode-dependent piece at once: agreement row visibility, button text and
		// code type.
		if(MainLoginActivity.TYPE_FIND_PWD.equals(mFromWhereType)){
			mAgressLl.setVisibility(View.INVISIBLE);
			mRegisterBtn.setText("确认修改");
			mGetCodeType = MainLoginPresenter.TYPE_MODIFY;
		}else{
			mAgressLl.setVisibility(View.VISIBLE);
			mRegisterBtn.setText("注册");
			mGetCodeType = MainLoginPresenter.TYPE_REG;
		}
		// Disabled until the phone watcher sees text; register() still validates every field.
		mRegisterBtn.setEnabled(false);
	}

	@Override
	protected void initData() {
		p = new MainLoginPresenter(mContext, this);
	}

	@Override
	protected void initListener() {
		mPhoneEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if(s.length() >=1){
					mRegisterBtn.setEnabled(true);
				}else if(s.length() == 0){
					mRegisterBtn.setEnabled(false);
				}
				LogUtil.d(" s : " + s + " start : " + start + " before: " + before + "  count :" + count);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				LogUtil.d(" Editable : " + s);
			}
		});
	}
	
	

	private void register(){
		phoneNum = mPhoneEt.getText().toString().trim();
		// The checks run in order and stop at the first failure with its own toast. A valid phone
		// with a 5-digit code, for example, stops at the code check.
		if(TextUtils.isEmpty(phoneNum) || !CommonUtils.isMobileNO(phoneNum)){
			ToastUtil.showShortToast(mContext, "请输入正确的手机号码");
			return;
		}
		codeNum = mCodeEt.getText().toString().trim();
		if(TextUtils.isEmpty(codeNum) || codeNum.length() != 6){
			ToastUtil.showShortToast(mContext, "请输入正确的验证码");
			return;
		}
		password = mPwdEt.getText().toString().trim();
		// Accepts lengths from 6 up to CommonUtils.pwLength inclusive; the toast text gives that
		// range as 6–14.
		if(TextUtils.isEmpty(password) || password.length() > CommonUtils.pwLength || password.length() < 6){
			ToastUtil.showShortToast(mContext, "请输入6--14位的新密码");
			return;
		}
		
		// Checked after the field checks, so an unchecked agreement is reported only once the
		// fields are valid.
		if(!isCanRegister){
			ToastUtil.showShortToast(mContext, "请仔细阅读并同意用户服务协议");
			return;
		}
		if(MainLoginActivity.TYPE_FIND_PWD.equals(mFromWhereType)){
			p.findPwd(password, codeNum, phoneNum);
		}else{
			p.register(password, codeNum, phoneNum);
		}
	}
	
	private void getCode(){
		phoneNum = mPhoneEt.getText().toString().trim();
		if(TextUtils.isEmpty(phoneNum) || !CommonUtils.isMobileNO(phoneNum)){
			ToastUtil.showShortToast(mContext, "请输入正确的手机号码");
			return;
		}
		
		// Sends a registration or password-change code type depending on the mode chosen in
		// initView.
		p.getRegCode(mGetCodeType, phoneNum);
	}

	@Override
	public void handleData(UserData user) {
		// The code request's success is taken as "code sent" and starts the countdown that locks
		// the button and phone field.
		timeCount = new TimeCount(mGetCodeBtn, mPhoneEt, MILLIS_INFUTURE, COUNT_DOWN_INTERVAL);
		timeCount.start();
	}

	@Override
	public void enterNextActivity() {
		// After a reset, the fragment shows a toast and finishes its host, cast to
		// LoginContainerActivity. After registering, it moves on to profile setup instead.
		if(MainLoginActivity.TYPE_FIND_PWD.equals(mFromWhereType)){
			ToastUtil.showShortToast(mContext, "密码修改成功");
			((LoginContainerActivity)this.mContext).finish();
			
		}else{		
			Bundle bundle = new Bundle();
			// FROM_REGISTER tells the next user page that it was reached from registration.
			bundle.putString("arg_param1", BaseUserFragment.FROM_REGISTER);
			UserContainerActivity.startA(bundle, UserContainerActivity.UserPageType.USER_SEX_HIGH_WEIGHT_FRAGMENT);
		}
	}

	@Override
	public void showProgress() {
		showRsProgress();
	}

	@Override
	public void hideProgress() {
		dismissRsProgress();
	}

	public static BaseLoginFragment instance(Bundle bundle) {
		MainRegisterFragment fragment = new MainRegisterFragment();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	/**
	 * Static, so it holds only the two views it updates and not the fragment.
	 */
	static class TimeCount extends CountDownTimer {
		
		private TextView getCodeBtn;
		private EditText phoneEt;
		
        public TimeCount(TextView getCodeBtn, EditText phoneEt, long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            this.getCodeBtn = getCodeBtn;
    		this.phoneEt = phoneEt;
        }

        @Override
        public void onFinish() {
        	// When the countdown ends, the code button is re-enabled for a resend and the phone
        	// field is unlocked.
        	getCodeBtn.setText("重新验证");
        	getCodeBtn.setClickable(true);
        	phoneEt.setEnabled(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
        	getCodeBtn.setClickable(false);
        	// Integer division truncates the seconds, so 45 500 ms remaining shows as "45秒".
        	getCodeBtn.setText(millisUntilFinished / 1000 + "秒");
        	phoneEt.setEnabled(false);
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		if(timeCount != null){
			// Cancelled so no ticks update the views after the fragment is destroyed.
			timeCount.cancel();
		}
	}

}
