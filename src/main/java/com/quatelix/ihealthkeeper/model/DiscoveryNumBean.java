/*
 * Bundles the discovery screen's carousel and recommended app: a slide count, the slide list and
 * one HomeAppListBean. Both nested types are declared without static, so each instance needs an
 * enclosing DiscoveryNumBean.
 */
package com.quatelix.ihealthkeeper.model;

import java.util.List;

/**
 * 
 *发现，轮播图和应用推荐
 * 
 */

public class DiscoveryNumBean {

	public int slideNum;
	public List<HomeSlideListBean> slidelist;
	/**
	 * Holds a single app record, not a list.
	 */
	public HomeAppListBean app;

	public class HomeSlideListBean {

		public String create_time;
		public String newid;
		public String pic_url;
		public String praise;

		@Override
		public String toString() {
			// praise is not included in this text.
			return "HomeSlideListBean [creat_time=" + create_time + ", newid="
					+ newid + ", pic_url=" + pic_url + "]";
		}

	}

	public class HomeAppListBean {

		public String app_id;
		public String ldpi_icon_url;
		public String icon_url;
		public String packagename;
		public String name;
		public String lastest_version;
		/**
		 * Unlike in AppListBean.AppInfo, app_size and downloadnum are strings here.
		 */
		public String app_size;
		public String update_time;
		public String downloadnum;
		public String appurl;

		@Override
		public String toString() {
			return "HomeAppListBean [app_id=" + app_id + ", ldpi_icon_url="
					+ ldpi_icon_url + ", icon_url=" + icon_url
					+ ", packagename=" + packagename + ", name=" + name
					+ ", lastest_version=" + lastest_version + ", app_size="
					+ app_size + ", update_time=" + update_time
					+ ", downloadnum=" + downloadnum + ", appurl" + appurl
					+ "]";
		}

	}

	@Override
	public String toString() {
		return "DiscoveryNumBean [slideNum=" + slideNum + ", slidelist="
				+ slidelist + ", app=" + app + "]";
	}
}
