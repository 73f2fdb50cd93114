/*
 * Request body for user feedback: version, newid, the text and contact, device maker, model, ID
 * and screen size, platform, token and user ID, all kept as strings.
 */
package com.quatelix.ihealthkeeper.model;

/** 
* 
 * 意见反馈提交实体类
 * 
 */
public class SubmitFeedBackBean {

    public String version;
    public String newid;
    public String detail;
    public String man;
    public String model;
    public String  devid;
    public String screen_size;
    public String token;
    public String platform;
    public String contact;
    public String userid;
	
	@Override
	public String toString() {
		// The printed text is labelled SubmitCommentBean, not this class's name, and it includes
		// token.
		return "SubmitCommentBean [version=" + version + ", newid=" + newid
				+ ", detail=" + detail + ", man=" + man + ", man=" + man
				+ ", model=" + model + ", devid=" + devid + ", screen_size="
				+ screen_size + ", token=" + token + ", platform=" + platform
				+ ", contact=" + contact + ", userid=" + userid + "]";
	}

    
   
    
}
