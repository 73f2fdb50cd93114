/*
 * Carries the result of a third-party login: provider type, name, key, user ID and picture, all
 * kept as strings.
 */
package com.quatelix.ihealthkeeper.model;

/**
 * 第三方登录返回的结果
 * 
 */
public class OtherUserData {

	public String third_type;
	public String third_name;
	public String third_key;
	public String third_uid;
	public String third_pic;

	@Override
	public String toString() {
		return "OtherUserData [third_type=" + third_type + ", third_name="
				+ third_name + ", third_key=" + third_key + ", third_uid="
				+ third_uid + ", third_pic=" + third_pic + "]";
	}

}
