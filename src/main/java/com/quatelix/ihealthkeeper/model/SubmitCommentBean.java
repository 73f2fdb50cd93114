/*
 * Request body for posting an app review: app ID, version, user ID, star rating and text, plus
 * device maker, model, device ID and token.
 */
package com.quatelix.ihealthkeeper.model;

/** 
* App点评提交实体类
*/
public class SubmitCommentBean {

	public String app_id;
	public String version;
	public String userid;
	public String star;
	public String detail;

	public String man;
	public String model;
	public String devid;
	public String token;


	/**
	 * token is left out of this text.
	 */
	@Override
	public String toString() {
		return "SubmitCommentBean [app_id=" + app_id + ", version=" + version
				+ ", userid=" + userid + ", star=" + star + ", detail="
				+ detail + ", man=" + man + ", model=" + model + ", devid="
				+ devid + "]";
	}

}
