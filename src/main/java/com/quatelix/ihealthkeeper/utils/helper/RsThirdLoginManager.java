/*
 * Runs third-party sign-in through the Umeng share SDK. login checks that the required client app
 * is installed, then requests platform info with the shared umAuthListener. That listener reports
 * progress as Message codes to the Handler passed to the latest login call. User fields from a
 * successful callback go into one OtherUserData object, reused across logins and sent as the
 * message object. logoutThirdPlatform removes authorization separately and only shows a toast when
 * it completes.
 */
package com.quatelix.ihealthkeeper.utils.helper;

import android.app.Activity;
import android.os.Handler;
import android.widget.Toast;

import com.quatelix.ihealthkeeper.model.OtherUserData;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class RsThirdLoginManager {
	/**
	 * Message.what codes for the caller's Handler; the shown callbacks send OAUTH_SUCCEED,
	 * OAUTH_FAILED, OAUTH_CANCEL and REQ_USER_INFO_SUCCEED.
	 */
	public static final int LOGIN_SUCCEED = 0;
	public static final int LOGIN_FAILED = 1;
	public static final int LOGOUT_SUCCEED = 2;
	public static final int LOGOUT_FAILED = 3;
	public static final int OAUTH_SUCCEED = 4;
	public static final int OAUTH_FAILED = 5;
	public static final int OAUTH_CANCEL = 6;
	public static final int REQ_USER_INFO_SUCCEED = 7;
	public static final int REQ_USER_INFO_FAILED = 8;

	private static RsThirdLoginManager instance = new RsThirdLoginManager();
	private OtherUserData mOtherUser = new OtherUserData();
	private Handler mHandler;

	private RsThirdLoginManager() {
	}

	public static RsThirdLoginManager getInstance() {
		return instance;
	}

	/** 第三方登录授权认证 **/
	public void login(Activity activity, SHARE_MEDIA platform, Handler handler) {
		// Stored before the install checks so the listener callbacks, which read mHandler, post to
		// this caller; when a client is missing the method returns after a toast and no message is
		// sent.
		mHandler = handler;
		if (SHARE_MEDIA.WEIXIN.equals(platform)) {
			if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
				Toast.makeText(UiUtil.getContext(), "请先安装微信客户端", Toast.LENGTH_LONG).show();
				return;
			}
		} else if (SHARE_MEDIA.QQ.equals(platform)) {
			if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.QQ)) {
				Toast.makeText(UiUtil.getContext(), "请先安装QQ客户端", Toast.LENGTH_LONG).show();
				return;
			}
		}
		UMShareAPI.get(activity).getPlatformInfo(activity, platform, umAuthListener);
	}

	/** 第三方登录授权认证回调 **/
	UMAuthListener umAuthListener = new UMAuthListener() {
		/** 授权开始的回调 */
		@Override
		public void onStart(SHARE_MEDIA platform) {
			// Saves the upper-cased platform name as soon as authorization starts, before it is
			// known whether it succeeds.
			SharedPreUtil.saveThirdPlatformType(platform.toString().toUpperCase());
			LogUtil.d(" platform : " + platform + "开始了");
		}

		/** 授权成功的回调 */
		@Override
		public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
			// OAUTH_SUCCEED is sent before the fields are filled; the user data follows as a
			// second message carrying mOtherUser.
			mHandler.sendEmptyMessage(OAUTH_SUCCEED);
			mOtherUser.third_type = platform.toString().toUpperCase();
			// Both key and uid take the map's "uid" entry.
			mOtherUser.third_key = data.get("uid");
			mOtherUser.third_uid = data.get("uid");
			mOtherUser.third_name = data.get("name").toString();
			mOtherUser.third_pic = data.get("iconurl").toString();

			LogUtil.d(" USER : " + String.valueOf(mOtherUser));
			LogUtil.d(" action : " + action);
			mHandler.obtainMessage(REQ_USER_INFO_SUCCEED, mOtherUser).sendToTarget();
		}

		/** 授权失败的回调 */
		@Override
		public void onError(SHARE_MEDIA platform, int action, Throwable t) {
			mHandler.sendEmptyMessage(OAUTH_FAILED);
			LogUtil.d("失败：" + t.getMessage());
			Toast.makeText(UiUtil.getContext(), "失败：" + t.getMessage(), Toast.LENGTH_LONG)
					.show();
		}

		/** 授权取消的回调 */
		@Override
		public void onCancel(SHARE_MEDIA platform, int action) {
			mHandler.sendEmptyMessage(OAUTH_CANCEL);
			Toast.makeText(UiUtil.getContext(), "授权取消", Toast.LENGTH_LONG).show();
		}

	};

	/** 第三方解除授权 **/
	public void logoutThirdPlatform(final Activity activity, String thridPlatformName) {
		// Names other than SINA, WEIXIN and QQ keep this SHARE_MEDIA.WEIXIN default.
		SHARE_MEDIA platform = SHARE_MEDIA.WEIXIN;
		switch (thridPlatformName) {
		case "SINA":
			platform = SHARE_MEDIA.SINA;
			break;
		case "WEIXIN":
			platform = SHARE_MEDIA.WEIXIN;
			break;
		case "QQ":
			platform = SHARE_MEDIA.QQ;
			break;
		}
		LogUtil.d("gyw : " + platform.toString());

		UMShareAPI.get(activity).deleteOauth(activity, platform, new UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA share_media) {
			}

			@Override
			public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
			}

			@Override
			public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
				String showText = "解除授权成功";
				Toast.makeText(UiUtil.getContext(), showText, Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onCancel(SHARE_MEDIA share_media, int i) {
			}
		});
	}
}
