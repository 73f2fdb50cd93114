/*
 * Runs phone sign-in, registration, password recovery, visitor sign-in and third-party sign-in.
 * Each public method sends one RsHealthApi request with one of three shared callbacks. Requests
 * that return an account go through mainLoginCallBack; on a success status it passes the reply to
 * parseData. parseData and setData save the user id, token and login flag to preferences, insert
 * or update the local user row, and only then ask the view for the next screen. Code requests,
 * password changes and profile edits use statusCallBack, which tells the view only when the status
 * matches the success value.
 */
package com.quatelix.ihealthkeeper.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.OtherUserData;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.presenter.view.MainLoginView;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsThirdLoginManager;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 登陆的逻辑控制类
 * 
 */
public class MainLoginPresenter extends BasePresenter<MainLoginView> {

	/**
	 * 注册 type
	 */
	public static final String TYPE_REG = "reg";

	/**
	 * 修改密码 type
	 */
	public static final String TYPE_MODIFY = "modify";

	/**
	 * 验证码、修改密码、修改用户信息等请求的回调
	 */
	BaseRequestCallBack statusCallBack = new BaseRequestCallBack() {
		@Override
		public void onStart() {
			mView.showProgress();
		}

		@Override
		public void onSuccess(String response) {
			mView.hideProgress();
			// Only the operate-success status reaches the view, with a null payload because these
			// requests return no user. Any other status just hides the progress.
			String mStatus = JsonUtil.optJsonValue(response, "status")
					.toString();
			if (TPYE_OPERATE_SUCCESS.equals(mStatus)) {
				mView.handleData(null);
			}
		}

		@Override
		public void onFailure(HttpException error, String response) {
			super.onFailure(error, response);
			mView.hideProgress();
		}
	};

	/**
	 * 登录回调
	 */
	BaseRequestCallBack firstLoginCallBack = new BaseRequestCallBack() {
		// No status check here: any reply that parses into a UserData is stored. There is also no
		// onStart override, so visitor sign-in shows no progress.
		@Override
		public void onSuccess(String response) {
			parseData(response);
		}

		/**
		 * 如果网络请求失败，直接进入下一个界面。
		 */
		@Override
		public void onFailure(HttpException error, String response) {
			super.onFailure(error, response);
			mView.enterNextActivity();
		}
	};

	/**
	 * 普通回调结果
	 */
	BaseRequestCallBack mainLoginCallBack = new BaseRequestCallBack() {
		@Override
		public void onStart() {
			mView.showProgress();
		}

		@Override
		public void onSuccess(String response) {
			mView.hideProgress();
			String mStatus = JsonUtil.optJsonValue(response, "status").toString();
			// Either success status leads to parsing. Any other status stores nothing and does not
			// open the next screen.
			if (TPYE_OPERATE_SUCCESS.equals(mStatus) || TYPE_SUCCESS.equals(mStatus)) {
				parseData(response);
			}
		}

		@Override
		public void onFailure(HttpException error, String response) {
			super.onFailure(error, response);
			mView.hideProgress();
		}
	};

	public MainLoginPresenter(Context mContext, MainLoginView mView) {
		super(mContext, mView);
	}

	/**
	 * 登陆方法
	 * 
	 * @param password
	 *            输入的密码
	 * @param phoneNum
	 *            输入的手机账号
	 */
	public void login(String password, String phoneNum) {
		// A phone account is no third-party one, whatever platform an earlier sign-in saved.
		SharedPreUtil.saveThirdPlatformType(SHARE_MEDIA.DOUBAN.toString().toUpperCase());
		RsHealthApi.login(password, phoneNum, mainLoginCallBack);
	}

	/**
	 * 获取验证码
	 * 
	 * @param type
	 *            注册或者修改密码验证码
	 * @param phoneNum
	 *            输入的手机号
	 */
	public void getRegCode(String type, String phoneNum) {
		// The type is expected to be TYPE_REG or TYPE_MODIFY. The result reaches the view through
		// statusCallBack.
		RsHealthApi.getCode(type, phoneNum, statusCallBack);
	}

	/**
	 * 注册
	 * 
	 * @param password
	 *            密码
	 * @param codeNum
	 *            验证码
	 * @param phoneNum
	 *            手机号
	 */
	public void register(String password, String codeNum, String phoneNum) {
		// As in login, the saved third-party type is reset before an account is created with a
		// phone number.
		SharedPreUtil.saveThirdPlatformType(SHARE_MEDIA.DOUBAN.toString().toUpperCase());
		RsHealthApi.register(password, codeNum, phoneNum, mainLoginCallBack);
	}

	/**
	 * 找回密码
	 * 
	 * @param password
	 *            密码
	 * @param codeNum
	 *            验证码
	 * @param phoneNum
	 *            手机号
	 */
	public void findPwd(String password, String codeNum, String phoneNum) {
		// Because this shares mainLoginCallBack, a successful reset signs the user in and opens
		// the next screen, just like login.
		RsHealthApi
				.findPwd(password, codeNum, phoneNum, mainLoginCallBack);
	}

	/**
	 * 游客登陆
	 */
	public void loginVisitor() {
		RsHealthApi.loginVisitor(firstLoginCallBack);
	}

	/**
	 * 上传用户信息
	 * 
	 * @param hasHeadIcon
	 *            是否有头像
	 */
	public void reportUserInfo(boolean hasHeadIcon) {
		// A success reply here is also parsed as a user, saved, and followed by the next screen.
		RsHealthApi.reportUserInfo(hasHeadIcon, mainLoginCallBack);
	}

	/**
	 * 修改密码
	 * 
	 * @param oldPwd
	 *            原密码
	 * @param newPwd
	 *            新密码
	 */
	public void modifyPwd(String oldPwd, String newPwd) {
		RsHealthApi.modifyPwd(oldPwd, newPwd, statusCallBack);
	}

	/**
	 * 修改用户信息
	 * 
	 * @param update_type
	 *            更新类型
	 * @param update_value
	 *            更新对应类型的值
	 */
	public void updateUserInfo(String update_type, String update_value) {
		RsHealthApi.updateUserInfo(update_type, update_value, statusCallBack);
	}

	/**
	 * 解析用户数据
	 * 
	 * @param response
	 *            返回需要解析的数据
	 */
	protected void parseData(String response) {
		// If the reply does not parse, nothing is saved and enterNextActivity is not called.
		UserData userData = JsonUtil.json2Bean(response, UserData.class);
		LogUtil.d("   >>>>>  gyw parseData  userData  " + userData);
		if (userData != null) {
			LogUtil.d(userData.toString());
			setData(userData);
		}
	}

	/**
	 * 设置登录成功后的配置
	 * 
	 * @param userData
	 *            用户数据
	 */
	private void setData(UserData userData) {
		/**
		 * 保存最新的用户信息
		 */
		SharedPreUtil.saveUserId(userData.userid);
		// An empty token keeps whatever token was saved earlier.
		if (!TextUtils.isEmpty(userData.token)) {
			SharedPreUtil.saveToken(userData.token);

		}
		/**
		 * 根据 isuser 的值（"0" 或 "1"）保存登录状态
		 */
		if (!TextUtils.isEmpty(userData.isuser)) {
			// "0" saves logged in and "1" saves logged out. An empty or any other value leaves the
			// saved flag unchanged.
			if ("0".equals(userData.isuser)) {
				SharedPreUtil.saveIsLogin(true);
			} else if ("1".equals(userData.isuser)) {
				SharedPreUtil.saveIsLogin(false);
			}
		}

		// Looks the row up by userid, so a first sign-in inserts it and later ones overwrite it.
		UserData oldUser = UserDao.findById(UserData.class, userData.userid);
		if (oldUser == null) {
			UserDao.save(userData);
		} else {
			UserDao.update(userData);
		}
		LogUtil.d(" 修改之后  :"
				+ UserDao.findById(UserData.class, userData.userid));
		// The view moves on only after preferences and the database are written, so the next
		// screen can read the stored user.
		mView.enterNextActivity();
	}

	/**
	 * 第三方登陆的回调处理
	 */
	private Handler mThirdLoginHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages come from RsThirdLoginManager. Only REQ_USER_INFO_SUCCEED continues the
			// flow: it sends the platform profile to the server, and the reply takes the same
			// mainLoginCallBack path as phone login. The other codes only show a toast. The
			// no-argument Handler runs on the looper of the thread that builds the presenter.
			switch (msg.what) {
			case RsThirdLoginManager.OAUTH_SUCCEED:
				Toast.makeText(mContext, "授权成功", Toast.LENGTH_SHORT).show();
				break;
			case RsThirdLoginManager.OAUTH_FAILED:
				Toast.makeText(mContext, "授权失败", Toast.LENGTH_SHORT).show();
				break;
			case RsThirdLoginManager.OAUTH_CANCEL:
				Toast.makeText(mContext, "取消授权", Toast.LENGTH_SHORT).show();
				break;
			case RsThirdLoginManager.REQ_USER_INFO_SUCCEED:
				// This case expects the manager to put an OtherUserData in obj; any other object
				// makes the cast throw.
				OtherUserData user = (OtherUserData) msg.obj;
				RsHealthApi.thirdLogin(user, mainLoginCallBack);
				break;
			case RsThirdLoginManager.REQ_USER_INFO_FAILED:
				Toast.makeText(mContext, "获取用户信息失败, 请稍后再试", Toast.LENGTH_SHORT)
						.show();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 第三方登录
	 * 
	 * @param platform
	 *            第三方对象
	 */
	public void thirdLogin(SHARE_MEDIA platform) {
		// mContext must be an Activity or the cast throws. The outcome arrives later through
		// mThirdLoginHandler, not as a return value.
		RsThirdLoginManager.getInstance().login((Activity) mContext, platform,
				mThirdLoginHandler);
	}


}
