/*
 * Request parameters that carry the device's brand, model, device id, IMSI and platform in the
 * body of each request built from them.
 */
package com.quatelix.ihealthkeeper.base;

import android.content.Context;

import com.lidroid.xutils.http.RequestParams;
import com.quatelix.ihealthkeeper.utils.SystemUtil;

/**
 * HttpUtils 工具类中通用的参数
 */
public class BaseParams extends RequestParams {
	public BaseParams(Context context){
		addBodyParameter("man",SystemUtil.getBrand());
		addBodyParameter("model",SystemUtil.getPhoneModel());
		addBodyParameter("devid",SystemUtil.getDeviceId(context));
		// A null IMSI is sent as an empty value.
		addBodyParameter("imsi",(SystemUtil.getImsiId(context)==null?"":SystemUtil.getImsiId(context)));
		addBodyParameter("platform",SystemUtil.getPlatform());	
	}
}
