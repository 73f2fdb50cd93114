/*
 * Login screen fragment that routes taps to password login, a find-password page, or a WeChat, QQ
 * or Weibo login through MainLoginPresenter. xUtils annotations bind the fields and click handlers
 * to the layout. The login button starts disabled and follows the phone field only, so login()
 * rechecks both trimmed fields before passing them to the presenter created in initData. The
 * presenter is built with this fragment as its view; on success enterNextActivity opens
 * MainActivity and calls finish().
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.lidroid.xutils.view.annotation.event.OnCompoundButtonCheckedChange;
import com.quatelix.ihealthkeeper.MainActivity;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.LoginContainerActivity;
import com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivity;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.presenter.MainLoginPresenter;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class MainLoginFragment extends BaseLoginFragment {

    //初始化控件
    @ViewInject(R.id.et_login_phonenum)
    EditText mPhoneEt;
    @ViewInject(R.id.et_login_password)
    EditText mPwdEt;
    @ViewInject(R.id.tv_login_btn)
    TextView  mLoginBtn;
    @ViewInject(R.id.tv_login_find_pwd)
    TextView mFindPwdTv;

    @ViewInject(R.id.cb_login_hint_pwd)
    CheckBox mHintPwdCb;
    
    @ViewInject(R.id.iv_login_wx)
    ImageView mWinxinIv;
    @ViewInject(R.id.iv_login_qq)
    ImageView mQqIv;
    @ViewInject(R.id.iv_login_wb)
    ImageView mWeiboIv;
    
    private String phoneNum;
    private String password;
    
    /**
	 * 监听点击登录按钮
	 * @param v
	 */
	@OnClick({R.id.tv_login_find_pwd, R.id.tv_login_btn, R.id.iv_login_wx, R.id.iv_login_qq, R.id.iv_login_wb})
	void operateLogin(View v) {
		// Dispatches on the tapped view's id. The find-password bundle carries TYPE_FIND_PWD under
		// TYPE_KEY, the same flag MainRegisterFragment checks to switch from registering to
		// changing a password.
		switch (v.getId()) {
		case R.id.tv_login_find_pwd:
			Bundle findPwdBundle = new Bundle();
			findPwdBundle.putString(MainLoginActivity.TYPE_KEY, MainLoginActivity.TYPE_FIND_PWD);
			
			LoginContainerActivity.startA(findPwdBundle, LoginContainerActivity.LoginPageType.LOGIN_USER_FIND_PWD);
			break;
		case R.id.tv_login_btn:
			login();
			break;
		case R.id.iv_login_wx:
			thirdLogin(SHARE_MEDIA.WEIXIN);
			break;
		case R.id.iv_login_qq:
			thirdLogin(SHARE_MEDIA.QQ);
			break;
		case R.id.iv_login_wb:
			thirdLogin(SHARE_MEDIA.SINA);
			break;

		default:
			break;
		}
	}
	
	@OnCompoundButtonCheckedChange(R.id.cb_login_hint_pwd)
	void hintPwd(CompoundButton cb, boolean isChecked) {
		if(isChecked){
			mPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}else{
			mPwdEt.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		}
		// Changing the input type can move the caret, so it is put back after the last character;
		// for an 8-character password the selection becomes 8.
		mPwdEt.setSelection(mPwdEt.getText().toString().length());
	}
	
    @Override
    protected View initContentView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_main_login, null);
        return view;
    }

    @Override
    protected void initView() {
		// Stays disabled until the phone watcher sees at least one character; the password field
		// has no watcher, which is why login() still checks it.
		mLoginBtn.setEnabled(false);
    }

    @Override
    protected void initData() {
        // Stored in the inherited field p, which login() and thirdLogin() both use, so it must
        // exist before any button is tapped.
        p = new MainLoginPresenter(mContext, this);
    }

    @Override
    protected void initListener() {
    	mPhoneEt.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Only the phone field's length drives the button; deleting back to length 0
				// disables it again.
				if(s.length() >=1){
					mLoginBtn.setEnabled(true);
				}else if(s.length() == 0){
					mLoginBtn.setEnabled(false);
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

	private void login(){
		// Both values are trimmed, so a password of only spaces counts as empty and shows the
		// toast instead of reaching the presenter.
		phoneNum = mPhoneEt.getText().toString().trim();
		password = mPwdEt.getText().toString().trim();
		
		if(!TextUtils.isEmpty(phoneNum) && !TextUtils.isEmpty(password)){
			// The presenter takes the password first and the phone number second.
			p.login(password, phoneNum);
		}else{
			ToastUtil.showShortToast(mContext, "账号或密码不能为空");
		}
	}
    private void thirdLogin(SHARE_MEDIA platform) {
        p.thirdLogin(platform);
    }

    @Override
    public void handleData(UserData t) {
    }

    @Override
    public void enterNextActivity() {
        MainActivity.startA();
        finish();
    }

    @Override
    public void showProgress() {
        showRsProgress();
    }

    @Override
    public void hideProgress() {
        dismissRsProgress();
    }

    /**
     * Factory returning a fresh instance typed as the shared base class.
     */
    public static BaseLoginFragment instance() {
        return new MainLoginFragment();
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	LogUtil.d("gyw :   MainLoginFragmetn   >>>   onActivityResult ");
    	
    }
}
