/*
 * Collects one diagnostic record when a package is removed from the device. getIntentFilter
 * matches ACTION_PACKAGE_REMOVED on the package data scheme, and execCollect reads the intent
 * stored by the base class in onReceive, so it only works after a broadcast has arrived. It builds
 * a CategoryData with this category name, the analytics server URL and the collection date, plus
 * one four-entry block filled with the package name, an AppInfo version lookup and the current
 * time.
 */
package com.quatelix.analytics.trap;

import android.content.Intent;
import android.content.IntentFilter;

import com.quatelix.analytics.util.AppInfo;
import com.quatelix.analytics.util.AnalyticsLog;
import com.quatelix.analytics.util.DateUtil2;
import com.quatelix.analytics.entity.CategoryData;
import com.quatelix.analytics.entity.RsDiagMonDataBlock;
import com.quatelix.analytics.main.RsConfigurator;

public class RsAppUninstallReceiver extends RsBaseReceiver {
	private static final String TAG = "RsAppUninstallReceiver";

	private static RsAppUninstallReceiver INSTANCE;

	private RsAppUninstallReceiver() {
		super();
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static RsBaseReceiver getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RsAppUninstallReceiver();
		}
		return INSTANCE;
	}

	@Override
	public String getCategoryName() {
		return "urn:rs:at:diagmon:trap:rm:app";
	}

	@Override
	public IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("package");
		return filter;
	}

	@Override
	public CategoryData execCollect() {
		CategoryData categoryData = new CategoryData();
		categoryData.getDiagConfig().setCategoryName(getCategoryName());
		categoryData.getDiagConfig().setCommitUrl(
				RsConfigurator.getAnalyticsServerUrl());
		categoryData.setDate(DateUtil2.formatDate(System.currentTimeMillis()));

		// The data URI is package:<name>, so its scheme-specific part is the package name alone.
		String pkgName = intent.getData().getSchemeSpecificPart();
		AnalyticsLog.i(TAG, pkgName + " uninstalled.");
		RsDiagMonDataBlock datablock = createDataBlock();
		// The name entry gets the package name itself rather than a label lookup, so the name and
		// package entries hold the same string.
		datablock.read(URN_UNINSTALL_APP_NAME).value = pkgName;
		datablock.read(URN_APP_PKNAME).value = pkgName;
		datablock.read(URN_UNINSTALL_APP_VER).value =
				AppInfo.getAppVersion(pkgName);
		// The removal date is the collection time, formatted the same way as the category date.
		datablock.read(URN_UNINSTALL_APP_DATE).value =
				DateUtil2.formatDate(System.currentTimeMillis());
		categoryData.add(datablock);
		return categoryData;
	}

	/**
	 * Pre-creates an empty entry for each of the four uninstall URNs; entries are keyed by URN, so
	 * their order here does not affect the reads in execCollect.
	 */
	RsDiagMonDataBlock createDataBlock() {
		String[] urns = { URN_APP_PKNAME, URN_UNINSTALL_APP_NAME,
				URN_UNINSTALL_APP_VER, URN_UNINSTALL_APP_DATE };
		RsDiagMonDataBlock datablock = new RsDiagMonDataBlock();
		for (String urn : urns) {
			RsDiagMonDataBlock.DiagMonData data = new RsDiagMonDataBlock.DiagMonData(
					urn);
			datablock.write(urn, data);
		}
		return datablock;
	}
}
