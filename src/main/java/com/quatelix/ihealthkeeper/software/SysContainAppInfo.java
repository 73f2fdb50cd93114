/*
 * A stored record of an app's package name, download state and version, with the state defaulting
 * to open. clone copies these three fields from a DownloadInfo so SysAppDao can save it.
 */
package com.quatelix.ihealthkeeper.software;

import com.lidroid.xutils.db.annotation.Id;

public class SysContainAppInfo {

	/** 包名 */
	@Id
	public String pkgName;
	/**下载状态，默认为7*/
	public int downloadState = DownloadManager.STATE_OPEN;
	public String appVersion;

	public static SysContainAppInfo clone(DownloadInfo downloadInfo) {
		SysContainAppInfo sysContainAppInfo = new SysContainAppInfo();
		sysContainAppInfo.pkgName = downloadInfo.pkgName;
		sysContainAppInfo.downloadState = downloadInfo.downloadState;
		sysContainAppInfo.appVersion = downloadInfo.appVersion;
		return sysContainAppInfo;
	}

	@Override
	public String toString() {
		return "SysContainAppInfo [pkgName=" + pkgName + ", downloadState="
				+ downloadState + ", appVersion=" + appVersion + "]";
	}

}
