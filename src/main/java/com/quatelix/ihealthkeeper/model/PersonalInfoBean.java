/*
 * Holds a user's profile: name, ID, points, level, steps, picture, gender, height, weight and age.
 * Every field is a string, so numeric values arrive as text.
 */
package com.quatelix.ihealthkeeper.model;

/**
 * 
* @ClassName: PersonalInfoBean
* @Description: 个人资料结果
*
 */
public class PersonalInfoBean {

	public String username;
	public String userid;
	public String integral;
	public String level;
	public String steps;
	public String pic;
	public String gender;
	public String height;
	public String weight;
	public String age;

	@Override
	public String toString() {
		return "PersonalInfoBean [username=" + username + ", userid=" + userid
				+ ", integral=" + integral + ", level=" + level + ", steps="
				+ steps + ", pic=" + pic + ", gender=" + gender + ", height="
				+ height + ", weight=" + weight + ", age=" + age + "]";
	}

}
