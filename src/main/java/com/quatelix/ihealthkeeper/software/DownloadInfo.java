/*
 * Record of one app's download, stored by DownloadDao with app_id as primary key, holding the
 * app's details, target file path, sizes and download state; clone builds a fresh one from a list
 * entry.
 */
package com.quatelix.ihealthkeeper.software;

import com.lidroid.xutils.db.annotation.Id;
import com.quatelix.ihealthkeeper.model.AppListBean;
import com.quatelix.ihealthkeeper.utils.FileUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

public class DownloadInfo {

    @Id
    public String app_id;
    public String pkgName;
    public String appName;
    public String icon_url;
    public long appSize = 0;
    public long currentSize = 0;
    public int downloadState = 0;
    public String url;
    public String path;
    public String appVersion;

    public static DownloadInfo clone(AppListBean.AppInfo appInfo) {

        DownloadInfo downloadInfo = new DownloadInfo();
        downloadInfo.app_id = appInfo.app_id;
        downloadInfo.pkgName = appInfo.packagename;
        downloadInfo.appName = appInfo.name;
        downloadInfo.appSize = appInfo.app_size;
        downloadInfo.currentSize = 0l;
        downloadInfo.downloadState = DownloadManager.STATE_NORMAL;
        downloadInfo.url = appInfo.appurl;
        downloadInfo.appVersion = appInfo.lastest_version;
        downloadInfo.icon_url = appInfo.icon_url;
        // The path is the download directory, then the name, "v", the version and ".tmp", e.g.
        // name "Step/Run" and version "1.2" give "Step_Runv1.2.tmp".
        downloadInfo.path = FileUtil.getDownloadDir(UiUtil.getContext()) + fileNamePart(appInfo.name) + "v"
                + fileNamePart(appInfo.lastest_version) + ".tmp";
        return downloadInfo;
    }

    /**
     * Slashes and backslashes become underscores so a name or version cannot add directory levels
     * to the path; null passes through unchanged.
     */
    private static String fileNamePart(String value) {
        if (value == null) {
            return null;
        }
        return value.replace('/', '_').replace('\\', '_');
    }

    @Override
    public String toString() {
        // Leaves out pkgName, icon_url and appVersion.
        return "DownloadInfo [app_id=" + app_id + ", appName=" + appName + ", appSize=" + appSize + ", currentSize="
                + currentSize + ", downloadState=" + downloadState + ", url=" + url + ", path=" + path + "]";
    }

}
