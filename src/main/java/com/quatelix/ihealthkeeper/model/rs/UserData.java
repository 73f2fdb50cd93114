/*
 * Serializable user profile; the xUtils @Id annotation makes userid its database key.
 */
package com.quatelix.ihealthkeeper.model.rs;

import com.lidroid.xutils.db.annotation.Id;

import java.io.Serializable;

public class UserData implements Serializable {
	@Id
	public String userid;
	public String token;
	public String isuser;
	/**
	 * The default is a placeholder asking the user to set a nickname, so a freshly constructed
	 * instance has a non-null username.
	 */
	public String username = "请设置昵称";
	public String integral;
	public String pic;
	public int gender;
	public int height;
	public float weight;
	public String age;

	@Override
	public String toString() {
		return "UserData [userid=" + userid + ", token=" + token + ", isuser="
				+ isuser + ", username=" + username + ", integral=" + integral
				+ ", pic=" + pic + ", gender=" + gender + ", height=" + height
				+ ", weight=" + weight + ", age=" + age + "]";
	}

}
