/*
 * Holds one page of app list or search results: the keyword, paging counts and AppInfo entries.
 * AppInfo is the row type, and its two clone methods build one from a DownloadInfo or from an
 * AppDetailBean. Equality and hashing use app_id alone, so sets and lists treat entries for the
 * same app as the same item.
 */
package com.quatelix.ihealthkeeper.model;

import com.quatelix.ihealthkeeper.software.DownloadInfo;

import java.io.Serializable;
import java.util.List;

/**
 * APP列表返回结果
 * 
 */
public class AppListBean implements Serializable {

	public String keyword;
	public String totlenum;
	public String pageSize;
	public String num;
	public List<AppInfo> list;

	public static class AppInfo implements Serializable {

		public String app_id;
		public String ldpi_icon_url;
		public String icon_url;
		public String packagename;
		public String name;
		public long app_size;
		public String short_description;
		public String author_name;
		public long downloadnum;
		public String lastest_version;
		public int id;
		public String appurl;

		@Override
		public String toString() {
			return "AppInfo [app_id=" + app_id + ", ldpi_icon_url="
					+ ldpi_icon_url + ", icon_url=" + icon_url
					+ ", packagename=" + packagename + ", name=" + name
					+ ", app_size=" + app_size + ", short_description="
					+ short_description + ", author_name=" + author_name
					+ ", downloadnum=" + downloadnum + ", lastest_version="
					+ lastest_version + ", id=" + id + ", appurl=" + appurl
					+ "]";
		}

		/**
		 * downloadInfo 转化为AppInfo对象
		 * 
		 * @param info
		 * @return
		 */
		public static AppInfo clone(DownloadInfo info) {
			// Copies the seven fields a DownloadInfo supplies. ldpi_icon_url, short_description,
			// author_name, downloadnum and id keep their defaults, null or 0.
			AppInfo appInfo = new AppInfo();
			appInfo.app_id = info.app_id;
			appInfo.name = info.appName;
			appInfo.app_size = info.appSize;
			appInfo.appurl = info.url;
			appInfo.packagename = info.pkgName;
			appInfo.lastest_version = info.appVersion;
			appInfo.icon_url = info.icon_url;
			return appInfo;
		}

		public static AppInfo clone(AppDetailBean info) {
			// lastest_version takes version_code, not app_version. The other unset fields stay
			// null or 0, as in clone(DownloadInfo).
			AppInfo appInfo = new AppInfo();
			appInfo.app_id = info.app_id;
			appInfo.name = info.name;
			appInfo.app_size = info.app_size;
			appInfo.appurl = info.appurl;
			appInfo.packagename = info.packagename;
			appInfo.lastest_version = info.version_code;
			appInfo.icon_url = info.icon_url;
			appInfo.appurl= info.appurl;
			return appInfo;
		}

		@Override
		public boolean equals(Object o) {
			// Equality needs o to be an AppInfo with a matching app_id; all other fields are
			// ignored. For example, two entries with app_id "12" but different names are equal.
			boolean result = false;
			if (o instanceof AppListBean.AppInfo) {
				AppListBean.AppInfo infoBean = (AppListBean.AppInfo) o;
				result = infoBean.app_id.equals(app_id);
			}
			return result;
		}

		@Override
		public int hashCode() {
			// Hashes app_id, or returns 0 when it is null, so equal entries get equal hashes.
			return app_id == null ? 0 : app_id.hashCode();
		}
	}

	@Override
	public String toString() {
		return "AppListBean [keyword=" + keyword + ", totlenum=" + totlenum
				+ ", pageSize=" + pageSize + ", num=" + num + ", list="
				+ list + "]";
	}

}
