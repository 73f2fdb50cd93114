/*
 * A JSONObject request body that, when login is required, starts with the stored userid and token,
 * so authenticated calls carry both fields.
 */
package com.quatelix.ihealthkeeper.http;

import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseJson extends JSONObject{
	
	public BaseJson(){
		
	}
	 
	public BaseJson(boolean isNeedLogin){
		try {
			if(isNeedLogin){
				put("userid",SharedPreUtil.getUserId());
				put("token", SharedPreUtil.getToken()); 
			}
			SharedPreUtil.getUserId().isEmpty();
		} catch (JSONException e) {
			e.printStackTrace();
		}  
	}
	
}
