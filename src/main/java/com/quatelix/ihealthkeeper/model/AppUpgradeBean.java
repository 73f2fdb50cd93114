/*
 * Server reply to an app update check: download URL, update flag, latest version, download type,
 * size, description, update time and forced flag.
 */
package com.quatelix.ihealthkeeper.model;

/**
 * 检查App升级信息
 * 
 */
public class AppUpgradeBean {

	public String appurl;// 更新下载的url
	public String isupd; // 是否需要更新
	public String lastest_version;// 版本号
	public String type; // 下载类型
	public long size; // 大小
	public String up_description;// 升级描述
	public String update_time; // 升级时间
	public String isforced = "0";// 是否是强制更新，默认为"0"

	@Override
	public String toString() {
		// isforced is left out of this text.
		return "AppUpgradeBean [appurl=" + appurl + ", isupd=" + isupd
				+ ", lastest_version=" + lastest_version + ", type=" + type
				+ ", size=" + size + ", up_description=" + up_description
				+ ", update_time=" + update_time + "]";
	}

}
