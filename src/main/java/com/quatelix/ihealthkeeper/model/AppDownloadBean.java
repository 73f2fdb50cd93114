/*
 * Describes one app download: type, URL, query ID and package name, with packagename as the xUtils
 * DB primary key.
 */
package com.quatelix.ihealthkeeper.model;

import com.lidroid.xutils.db.annotation.Id;

/**
 * App下载接口
 * 
 */
public class AppDownloadBean {

	public String type;// 下载类型
	public String appurl;// app下载url
	public String query_id;// 唯一标识
	@Id
	public String packagename;// app包名

	@Override
	public String toString() {
		return "AppDownloadBean [type=" + type + ", appurl=" + appurl
				+ ", query_id=" + query_id + ", packagename=" + packagename
				+ "]";
	}

}
