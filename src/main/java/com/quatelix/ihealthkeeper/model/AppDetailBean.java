/*
 * Carries the full detail record of one app: identity, icon URLs, size, download count, rating,
 * version, description, category, labels and pictures. AppListBean.AppInfo.clone copies a subset
 * of these fields to build a list entry. Because the class implements Serializable, its whole
 * object graph, including both lists, must stay serializable.
 */
package com.quatelix.ihealthkeeper.model;

import java.io.Serializable;
import java.util.List;

/**
 * APP详情返回数据
 * 
 */
public class AppDetailBean implements Serializable {

	public String app_id;
	public String name;
	public String packagename;
	public String ldpi_icon_url;
	public String icon_url;
	/**
	 * app_size and downloadnum are longs, while rating and both version fields stay strings.
	 */
	public long app_size;
	public long downloadnum;
	public String rating;
	public String appurl;
	public String short_description;
	public String author_name;
	public String app_version;
	/**
	 * Kept as a String; AppInfo.clone(AppDetailBean) copies it into lastest_version.
	 */
	public String version_code;
	public String update_time;
	public String istest;
	public String app_detail;
	public String type_id;
	public String type_name;
	public List<String> app_label;
	public List<String> pic_list;

	@Override
	public String toString() {
		return "AppDetailBean [app_id=" + app_id + ", name=" + name
				+ ", packagename=" + packagename + ", ldpi_icon_url="
				+ ldpi_icon_url + ", icon_url=" + icon_url + ", app_size="
				+ app_size + ", downloadnum=" + downloadnum + ", rating="
				+ rating + ", appurl=" + appurl + ", short_description="
				+ short_description + ", author_name=" + author_name
				+ ", app_version=" + app_version + ", version_code="
				+ version_code + ", update_time=" + update_time + ", istest="
				+ istest + ", app_detail=" + app_detail + ", type_id="
				+ type_id + ", type_name=" + type_name + ", app_label="
				+ app_label + ", pic_list=" + pic_list + "]";
	}

}
