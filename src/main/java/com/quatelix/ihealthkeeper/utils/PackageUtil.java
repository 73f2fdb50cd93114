/*
 * Reads package data and starts apps and installs. getPackageInfo underlies the version getters,
 * which return -1 or null when the package cannot be read; an empty name means this app.
 * compareVersion decides part by part whether a server version is newer. installApp asks for
 * confirmation when offline and then hands over to startInstall. startInstall checks free space
 * and launches the system installer for an APK file, but only from an RsBaseActivity, so the
 * result returns under REQUESTCODE.
 */
package com.quatelix.ihealthkeeper.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.software.SysContainAppInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PackageUtil {

	/**
	 * Request code passed by startInstall to startActivityForResult, so the activity can recognise
	 * the installer's result.
	 */
	public static final int REQUESTCODE = 1;

    
	private static final String TAG = "PackageUtil";

	/**
	 * 获取应用安装包信息
	 * 
	 * @param packageName
	 *            应用安装包的包名
	 */
	public static PackageInfo getPackageInfo(Context context, String packageName) {
		// A null context yields null instead of throwing. A null or empty package name falls back
		// to this app's own package.
		if (context == null) {
			return null;
		}
		PackageInfo pi = null;
		if (TextUtils.isEmpty(packageName)) {
			packageName = context.getPackageName();
		}
		PackageManager pm = context.getPackageManager();
		try {
			// GET_UNINSTALLED_PACKAGES also matches packages that were uninstalled but whose data
			// was kept. An unknown name leaves pi null.
			pi = pm.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
		} catch (PackageManager.NameNotFoundException e) {

		}
		return pi;
	}

	/**
	 * 获取本应用的版本号
	 */
	public static int getVersionCode(Context context) {
		PackageInfo pi = getPackageInfo(context, null);
		// -1 stands for a package that could not be read.
		return pi != null ? pi.versionCode : -1;

	}

	/**
	 * 获取本应用的版本名字
	 */
	public static String getVersionName(Context context) {
		PackageInfo pi = getPackageInfo(context, null);
		return pi != null ? pi.versionName : null;

	}

	public static String getVersionName(Context context,String pkgName) {
		PackageInfo pi = getPackageInfo(context, pkgName);
		return pi != null ? pi.versionName : null;
	}
	
	public static int getVersionCode(Context context,String pkgName) {
		PackageInfo pi = getPackageInfo(context, pkgName);
		return pi != null ? pi.versionCode : -1;

	}
	
    /**
     * 
     * 描述: 比较本地版本号和服务器上pkg版本号大小
     * @param localVersion
     * @param onlineVersion
     * @return true:服务器版本比本地版本高
     */
    public static boolean compareVersion(String localVersion,String onlineVersion){
    	
    		// A null on either side counts as not newer.
    		if(localVersion == null||onlineVersion == null){
    			
    			return false;
    			
    		}
    		
    	// Compared part by part, numbers as numbers: "1.10" is newer than "1.9".
    	String[] local = localVersion.split("\\."), online = onlineVersion.split("\\.");
    	for (int i = 0; i < Math.max(local.length, online.length); i++) {
    		String l = i < local.length ? local[i] : "0", o = i < online.length ? online[i] : "0";
    		// Example: "1.2" against "1.10" compares 1 with 1 (equal), then 2 with 10 as
    		// BigIntegers, so online is greater and the result is true. Missing parts count as
    		// "0", so "2" against "2.0" is equal and gives false. If either part is not all
    		// digits, the parts are compared as strings, character by character. BigInteger avoids
    		// overflow on long digit runs.
    		int c = l.matches("\\d+") && o.matches("\\d+") ? new java.math.BigInteger(o).compareTo(new java.math.BigInteger(l)) : o.compareTo(l);
    		if (c != 0) {
    			return c > 0;
    		}
    	}
    	// All parts are equal, so the online version is not newer.
    	return false;
        
    }

    /**
     * Lists every installed package with its package name and versionName. Flags 0 requests no
     * extra data such as activities or signatures.
     */
    public static List<SysContainAppInfo> getInstalledAppInfos(Context c){
    	List<SysContainAppInfo> infoList = new ArrayList<SysContainAppInfo>();
    	List<PackageInfo> packInfoList =  c.getPackageManager().getInstalledPackages(0);
    	for (PackageInfo packInfo : packInfoList) {
    		SysContainAppInfo appInfo = new SysContainAppInfo();
			appInfo.pkgName = packInfo.packageName;
    		appInfo.appVersion = packInfo.versionName;
			infoList.add(appInfo);
		}
    	return infoList;
    }
    
	/**
	 * Returns one ResolveInfo per launcher activity, so a package with two launcher entries
	 * appears twice.
	 */
	public static List<ResolveInfo> getAppInfos(Context c) {

		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		return c.getPackageManager().queryIntentActivities(mainIntent, 0);

	}

	public static void openApp(Context context, String pkgName) {
		PackageManager pm = context.getPackageManager();
		// getLaunchIntentForPackage returns null when the package has no launcher activity or is
		// not installed, and then nothing is started.
		Intent i = pm.getLaunchIntentForPackage(pkgName);
		if (i != null) {
			context.startActivity(i);
		}
	}

	public static void installApp(final Context context,
			final File updateFile, final String pkgName) {
		// When offline, the user must confirm first; the dialog warns that installing without a
		// network adds no points. Cancel only closes the dialog and installs nothing.
		if (!NetWorkUtil.isNetworkConnected(context)) {
			AlertDialog.Builder b = new AlertDialog.Builder(context);
			b.setMessage("当前无网络，安装app后将无积分增加，确认安装?");
			b.setTitle("提示");
			b.setPositiveButton("确认", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					startInstall(context, updateFile, pkgName);
				}
			});
			b.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();

				}
			});
			b.create().show();
		} else {
			startInstall(context, updateFile, pkgName);
		}

	};

	public static void startInstall(final Context context,
			final File updateFile, final String pkgName) {
		// When SystemUtil reports too little free space, a toast is shown and nothing is
		// installed.
		if (SystemUtil.isEnoughAvailableSize() == false) {
			ToastUtil.showShortToast(context,
					"您的手机内存不足，无法安装!");
		} else {
			// 安装应用程序
			Uri uri = Uri.fromFile(updateFile);
			// A file Uri with the APK MIME type opens the system package installer.
			Intent installIntent = new Intent(Intent.ACTION_VIEW);
			installIntent.setDataAndType(uri,
					"application/vnd.android.package-archive");
            // Only an RsBaseActivity starts the installer for a result. Any other context only
            // logs a message and installs nothing.
            if(context instanceof RsBaseActivity){
			((RsBaseActivity) context).startActivityForResult(installIntent,
					REQUESTCODE);
            }else{
            	LogUtil.d(TAG, "不是BaseActivity");
            }
		}

	};

}
