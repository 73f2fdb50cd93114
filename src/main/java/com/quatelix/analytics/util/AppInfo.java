/*
 * Looks up the name, version and first-install time of a package through the PackageManager of the
 * context set on RsAnalyticsApp, returning "" when the package cannot be found.
 */
package com.quatelix.analytics.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.quatelix.analytics.main.RsAnalyticsApp;

/**
 * Facts about an installed package. A package that is not installed (any more) gives "".
 */
public class AppInfo {

	public static String getAppName(String pkgName) {
		PackageManager pm = RsAnalyticsApp.getInstance().getContext().getPackageManager();
		try {
			ApplicationInfo info = pm.getApplicationInfo(pkgName, 0);
			return pm.getApplicationLabel(info).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getAppVersion(String pkgName) {
		PackageInfo info = getPackageInfo(pkgName);
		// A package can have a null versionName, which is also reported as "".
		return (info == null || info.versionName == null) ? "" : info.versionName;
	}

	/**
	 * When the package was first installed, formatted by DateUtil2.
	 */
	public static String getInstallTime(String pkgName) {
		PackageInfo info = getPackageInfo(pkgName);
		// firstInstallTime is in milliseconds, as formatDate expects.
		return info == null ? "" : DateUtil2.formatDate(info.firstInstallTime);
	}

	private static PackageInfo getPackageInfo(String pkgName) {
		// Flags 0 ask for no extra details, since only versionName and firstInstallTime are read.
		PackageManager pm = RsAnalyticsApp.getInstance().getContext().getPackageManager();
		try {
			return pm.getPackageInfo(pkgName, 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}
}
