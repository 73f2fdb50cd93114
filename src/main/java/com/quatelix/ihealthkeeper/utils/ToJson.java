/*
 * Builds JSON request bodies as strings. Each method fills a fresh JSONObject with its arguments,
 * and in most cases adds the user id and token stored by SharedPreUtil. It then serializes the
 * object, logs a copy with the token masked, and returns the text. Every builder except
 * toJsonCollect reads the token from SharedPreUtil; commentToJson and toJsonDataReport take the
 * user id from their arguments instead. toJsonCollect takes both the user id and the token as
 * arguments.
 */
package com.quatelix.ihealthkeeper.utils;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class ToJson {
	
	/**
	 * Scratch state shared by all builders and replaced on every call. Only the builders touch
	 * these private fields, and each returns its own string.
	 */
	private static JSONObject object=null;
	private static String jsonString=null;

	/**日志用的JSON文本，token被隐藏*/
	private static String toLogString(JSONObject json){
		try {
			JSONObject copy=new JSONObject(json.toString());
			if(copy.has("token")){
				copy.put("token", "***");
			}
			return copy.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	public static String changeToJson(String phonenum,String man,String model,String devid){
		object=null;
		// A fresh object on each call keeps fields from the previous request out of this one.
		object=new JSONObject();
		try{
			object.put("token", phonenum);
			object.put("man", man);
			object.put("model", model);
			object.put("devid", devid);
			// getUserId defaults to "" rather than null, so "userid" is present even before login,
			// as an empty string.
			object.put("userid", SharedPreUtil.getUserId());
			object.put("token", SharedPreUtil.getToken());
		}catch (JSONException e) {
		// On a JSONException the stack trace is printed, and the partly filled object is still
		// serialized and returned without the fields after the failing put.
		e.printStackTrace();
		}
		jsonString=null;
		jsonString=object.toString();
		Log.i("info", "--json: "+toLogString(object));
		return jsonString;
	}
	
	public static String changeNotArrayDateToJson(String app_id ,String man,String model,String devid,String pageSize,String pageIndex){
		object=null;
		object=new JSONObject();
		try{
			// With Android's org.json, putting a null value removes the key, so a null argument
			// leaves its field out of the request instead of sending null.
			object.put("app_id", app_id);
			object.put("man", man);
			object.put("model", model);
			object.put("devid", devid);
			// Paging values are passed as strings and serialize quoted: a pageSize of "20" becomes
			// "pageSize":"20", not a JSON number.
			object.put("pageSize", pageSize);
			object.put("pageIndex", pageIndex);
			object.put("userid", SharedPreUtil.getUserId());
			object.put("token", SharedPreUtil.getToken());
		}catch (JSONException e) {
		e.printStackTrace();
		}
		jsonString=null;
		jsonString=object.toString();
		Log.i("info", "--refreshjson: "+toLogString(object));
		return jsonString;
	}
	
	public static String toJsonTypePage(String typeId,String pageSize,String pageIndex ){
		object=null;
		object=new JSONObject();
		try {
			object.put("typeId", typeId);
			object.put("pageSize", pageSize);
			object.put("pageIndex", pageIndex);
			object.put("userid", SharedPreUtil.getUserId());
			object.put("token", SharedPreUtil.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonString=null;
		jsonString=object.toString();
		Log.i("info", "--rejson2: "+toLogString(object));
		return jsonString;
	}
	
	/**获取版本更新*/
	public static String toJsonUpgrade(String app_id,String version,String local_version,String man,String model,String devid){
		object=null;
		object=new JSONObject();
		try {
			object.put("app_id", app_id);
			object.put("version", version);
			object.put("local_version", local_version);
			object.put("man", man);
			object.put("model", model);
			object.put("devid", devid);
			object.put("userid", SharedPreUtil.getUserId());
			object.put("token",SharedPreUtil.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonString=null;
		jsonString=object.toString();
		Log.i("info", "--rjson3: "+toLogString(object));
		return jsonString;
		
	}
	
	public static String toJsonPackageTimes(String man,String model,String devid,String platform,String times){
		object=null;
		object=new JSONObject();
		try {
			object.put("man", man);
			object.put("model", model);
			object.put("devid", devid);
			// The platform argument is sent under the key "app_package".
			object.put("app_package", platform);
			object.put("times", times);
			object.put("userid", SharedPreUtil.getUserId());
			object.put("token", SharedPreUtil.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonString=null;
		jsonString=object.toString();
		Log.i("info", "--rjson4: "+toLogString(object));
		return jsonString;
		
	}
	
	/**新闻详情*/
	public static String list_detailsJson(String man,String model,String devid,String newid){
		object=null;
		object=new JSONObject();
		try {
			object.put("userid", SharedPreUtil.getUserId());
			object.put("token", SharedPreUtil.getToken());
			object.put("newid", newid);
			object.put("man", man);
			object.put("model", model);
			object.put("devid", devid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonString=null;
		jsonString=object.toString();
		Log.i("info", "--list_detailsJson: "+toLogString(object));
		return jsonString;
	}
	
	/**评论*/
	public static String commentToJson(String app_package,String version,String userid,String star,String detail,String man,String model,String devid){
		object=null;
		object=new JSONObject();
		try {
			object.put("app_package", app_package);
			object.put("version", version);
			// Here userid comes from the caller rather than the store, while the token is still
			// read from SharedPreUtil.
			object.put("userid", userid);
			object.put("star", star);
			object.put("detail", detail);
			object.put("man", man);
			object.put("model", model);
			object.put("devid", devid);
			object.put("token", SharedPreUtil.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonString=null;
		jsonString=object.toString();
		Log.i("info", "--commentjson: "+toLogString(object));
		return jsonString;
		
	}
	
	/**下载量*/
	public static String toJsonDownLoad(String app_id,String man,String model,String devid){
		object=null;
		object=new JSONObject();
		try {
			object.put("app_id", app_id);
			object.put("man", man);
			object.put("model", model);
			object.put("devid", devid);
			object.put("userid", SharedPreUtil.getUserId());
			object.put("token", SharedPreUtil.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonString=null;
		jsonString=object.toString();
		// Logged under the same "--rjson3" label as toJsonUpgrade, so the two log lines are told
		// apart only by their fields.
		Log.i("info", "--rjson3: "+toLogString(object));
		return jsonString;
	}
	
	/**收藏*/
	public static String toJsonCollect(String newid,String userid,String token,String type){
		object=null;
		object=new JSONObject();
		try {
			object.put("newid", newid);
			object.put("userid", userid);
			// Both userid and token come from the arguments; this builder reads nothing from
			// SharedPreUtil.
			object.put("token", token);
			object.put("type", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonString=null;
		jsonString=object.toString();
		Log.i("info", "--collectStr: "+toLogString(object));
		return jsonString;
	}

	/**热词*/
	public static String toJsonHotWords(String times,String man,String model,String devid){
		object=null;
		object=new JSONObject();
		try {
			object.put("times", times);
			object.put("man", man);
			object.put("model", model);
			object.put("devid",devid);
			object.put("userid", SharedPreUtil.getUserId());
			object.put("token", SharedPreUtil.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonString=null;
		jsonString=object.toString();
		Log.i("info", "--hotwStr: "+toLogString(object));
		return jsonString;
		
	}
	 
	
	/**搜索列表*/
	public static String toJsonSerachList(String keyword,String pageIndex,String pageSize){
		object=null;
		object=new JSONObject();
		try {
			object.put("keyword", keyword);
			object.put("pageIndex", pageIndex);
			object.put("pageSize", pageSize);
			object.put("userid", SharedPreUtil.getUserId());
			object.put("token", SharedPreUtil.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonString=null;
		jsonString=object.toString();
		Log.i("info", "--searStr: "+toLogString(object));
		return jsonString;
	}
	
	
	/**数据上传*/
	public static String toJsonDataReport(String man, String model, String devid,String type,String userid, String value, String result_code){
		object=null;
		object=new JSONObject();
		try {
			object.put("man", man);
			object.put("model", model);
			object.put("devid", devid);
			object.put("type", type);
			// userid is the caller's argument; only the token is read from SharedPreUtil.
			object.put("userid", userid);
			object.put("value", value);
			object.put("result_code", result_code);
			object.put("token", SharedPreUtil.getToken());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		jsonString=null;
		// The returned text carries the real token, while the log line below shows the masked copy
		// from toLogString.
		jsonString=object.toString();
		Log.i("info", "--dataStr: "+toLogString(object));
		return jsonString;
	}
	
}
