/*
 * Wraps one static xUtils HttpUtils so callers can send GET and POST requests and downloads
 * through static calls, with each reply going to the RequestCallBack they pass in. setHttpClient
 * must run before any of them, because it stores the client, sets its timeouts and sets a
 * User-Agent that getUserAgent builds from the app version and device details. The POST overloads
 * differ only in the body they send: none, caller-built RequestParams, a BaseJson's toString text,
 * or any other object turned into JSON by JsonUtil.
 */
package com.quatelix.ihealthkeeper.http;

import android.os.Build;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.PackageUtil;
import com.quatelix.ihealthkeeper.utils.SystemUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;

/** 
 * @Title: RsHealthHttpClient.java
 * @Package com.quatelix.ihealthkeeper.http
 * @Description: HTTP访问工具
 */
public class RsHealthHttpClient {

	public static final HttpRequest.HttpMethod GET = HttpRequest.HttpMethod.GET;
	public static final HttpRequest.HttpMethod POST = HttpRequest.HttpMethod.POST;
	/**
	 * Null until setHttpClient assigns it; every send method dereferences it, so a call made
	 * earlier throws NullPointerException.
	 */
	public static HttpUtils client;

	/**
	 * 获取Http客户端
	 * 
	 * @return
	 */
	public static HttpUtils getHttpClient() {
		return client;
	}

	/**
	 * 通过Get方式发送请求
	 * 
	 * @param url
	 * @param callBack
	 */
	public static <T> void get(String url, RequestCallBack<T> callBack) {
		client.send(GET, url, callBack);
	}

	/**
	 * 通过Get方式发送请求, 请求参数在RequestParams
	 * 
	 * @param uri
	 * @param params
	 * @param callBack
	 */
	@SuppressWarnings("rawtypes")
	public static void get(String uri, RequestParams params,
			RequestCallBack callBack) {
		client.send(GET, uri, params, callBack);
	}

	/**
	 * 通过POST方式发送请求, 请求参数为空
	 * 
	 * @param url
	 * @param callBack
	 */
	public static <T> void post(String url, RequestCallBack<T> callBack) {
		client.send(POST, url, callBack);
		// The log line is written after send returns; the GET overloads write no log at all.
		LogUtil.d("POST " + url);
	}

	/**
	 * 通过POST方式发送请求, 请求参数在RequestParams
	 * 
	 * @param url
	 * @param entity
	 * @param callBack
	 */
	public static <T> void post(String url, RequestParams entity,
			RequestCallBack<T> callBack) {
		client.send(POST, url, entity, callBack);
		LogUtil.d("POST " + url + "  >>> ");
	}

	/**
	 * Passes the URL and the local target path straight to HttpUtils.download; the callback is
	 * typed for a File result.
	 */
	public static void download(String appUpgradeUrl, String target,
			RequestCallBack<File> callBack) {
		client.download(appUpgradeUrl, target, callBack);
	}

	/**
	 * 通过POST方式发送请求, 请求参数在字符串中
	 * 
	 * @param url
	 * @param json
	 * @param callBack
	 */
	public static <T> void post(String url, BaseJson json,
			RequestCallBack<T> callBack) {
		// The body is json.toString() encoded as UTF-8 and set as the whole request entity. A
		// BaseJson argument selects this overload over the generic one because BaseJson is the
		// more specific parameter type.
		try {
			RequestParams params = new RequestParams();
			StringEntity entity = new StringEntity(json.toString(), "UTF-8");
			params.setBodyEntity(entity);
			client.send(POST, url, params, callBack);
			LogUtil.d("POST " + url + "  >>> " + json);
		} catch (UnsupportedEncodingException e) {
			// The exception comes from the StringEntity constructor, before send, so no request
			// goes out and the callback is never called.
			e.printStackTrace();
		}
	}

	/**
	 * 通过POST方式发送请求, 请求对象转为JSON
	 * 
	 * @param url
	 * @param request
	 * @param callBack
	 */
	public static <T, Q> void post(String url, Q request,
			RequestCallBack<T> callBack) {
		// JsonUtil.objectToJson runs twice, once for the body and once more for the log line.
		try {
			RequestParams params = new RequestParams();
			StringEntity entity = new StringEntity(JsonUtil.objectToJson(request),
					"UTF-8");
			params.setBodyEntity(entity);
			client.send(POST, url, params, callBack);
			LogUtil.d("POST " + url + " >>> " + JsonUtil.objectToJson(request));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public static void setHttpClient(HttpUtils httpClient) {
		client = httpClient;
		// The same 5000 value is used for both the connect timeout and the socket read timeout.
		int timeout = 5000;
		client.configTimeout(timeout);
		client.configSoTimeout(timeout);
		// The User-Agent is built once here, so it stays fixed for this client until setHttpClient
		// is called again.
		client.configUserAgent(getUserAgent());
	}

	/**
	 * 生成Http请求的User-Agent
	 * @return
	 */
	public static String getUserAgent() {
		// 获取当前应用的版本名
		String appVersion = PackageUtil.getVersionName(UiUtil
				.getContext());
		String appVersionCode = PackageUtil
				.getVersionCode(UiUtil.getContext()) + "";
		// String.valueOf turns a null version name into the text "null", where passing null to the
		// StringBuilder constructor would throw.
		StringBuilder sb = new StringBuilder(String.valueOf(appVersion));
		sb.append("/").append(appVersionCode);
		// 系统版本与设备型号
		sb.append("/Android");
		sb.append("/").append(Build.VERSION.RELEASE);
		sb.append("/").append(Build.MODEL);
		sb.append("/").append(Build.BOARD);
		// 设备ID
		sb.append("/").append(
				SystemUtil.getDeviceId(UiUtil.getContext()));
		// The segments are joined with '/'. For example, version name 1.0 with code 3 on Android
		// 4.4 gives "1.0/3/Android/4.4/", followed by the model, the board and the device ID.
		return sb.toString();
	}
	
	
}
