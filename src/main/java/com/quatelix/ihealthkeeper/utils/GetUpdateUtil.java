/*
 * Builds a JSON report describing the device and its user-installed apps. getInstallAppJson fills
 * an AppUpdateBean with brand, model, device id, screen size and platform from SystemUtil. It adds
 * the package list from getInstallApp and serialises the result with JsonUtil. The beans are
 * non-static inner classes, so they can only be created through a GetUpdateUtil instance.
 */
package com.quatelix.ihealthkeeper.utils;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取本地app信息
 */
public class GetUpdateUtil {

    public static List<String> upList = new ArrayList<String>();

    public String getInstallAppJson(Context context) {
        AppUpdateBean updateBean = new AppUpdateBean();

        updateBean.man = SystemUtil.getBrand();
        updateBean.model = SystemUtil.getPhoneModel();
        updateBean.devid = SystemUtil.getDeviceId(context);
        updateBean.screen_size = SystemUtil.getScreenSize(context);
        updateBean.platform = SystemUtil.getPlatform();
        updateBean.list = getInstallApp(context);
        return JsonUtil.objectToJson(updateBean);
    }

    public List<UpdateListBean> getInstallApp(Context context) {
        List<UpdateListBean> appList = new ArrayList<UpdateListBean>();
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);

        for (int i = 0; i < packages.size(); i++) {
            PackageInfo packageInfo = packages.get(i);
            UpdateListBean tmpInfo = new UpdateListBean();
            tmpInfo.app_id = "";
            tmpInfo.packagename = packageInfo.packageName;
            // String concatenation turns a null versionName into the text "null" rather than
            // failing.
            tmpInfo.local_version = "" + packageInfo.versionName;
            tmpInfo.local_size = "";
            tmpInfo.version_code = "" + packageInfo.versionCode;
            // A zero FLAG_SYSTEM bit marks a non-system package. A bean is built for every
            // package, but only these ones are added to the list.
            if ((packageInfo.applicationInfo.flags & packageInfo.applicationInfo.FLAG_SYSTEM) == 0) {

                //非系统应用
                appList.add(tmpInfo);
            }
        }

        return appList;
    }

    public class UpdateListBean {
        public String app_id;
        public String packagename;
        public String local_version;
        public String local_size;
        public String version_code;
    }

    public class AppUpdateBean {
        public String man;
        public String model;
        public String devid;
        public String screen_size;
        public String platform;
        public List<UpdateListBean> list;

    }
}
