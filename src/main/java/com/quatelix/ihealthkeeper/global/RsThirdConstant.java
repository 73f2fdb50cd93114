/*
 * Holds the app keys for QQ, WeChat and Sina Weibo that RsApplication passes to the Umeng platform
 * config, plus two Umeng descriptor strings for login and sharing.
 */
package com.quatelix.ihealthkeeper.global;

public class RsThirdConstant {
	/**
	 * 腾讯qq配置
	 */
	public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";
	public static final String QQ_APP_KEY = "YOUR_QQ_APP_KEY";

	/**
	 * 微信平台配置
	 */
	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	public static final String WX_APP_SECRET = "YOUR_WX_APP_SECRET";

	/**
	 * 新浪微博配置
	 */
	public static final String WB_APP_KEY = "YOUR_WB_APP_KEY";
	public static final String WB_APP_SECRET = "YOUR_WB_APP_SECRET";

	/**
	 * umeng描述符
	 */
	public static final String DESCRIPTOR_LOGIN = "com.umeng.login";
	public static final String DESCRIPTOR_SHARE = "com.umeng.share";
}
