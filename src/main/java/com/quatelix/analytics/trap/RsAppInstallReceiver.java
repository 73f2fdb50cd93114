/*
 * Collects one diagnostic record when a package is added to the device. getIntentFilter matches
 * ACTION_PACKAGE_ADDED on the package data scheme, and execCollect reads the intent that the base
 * class stored in onReceive, so it needs that broadcast to have arrived first. The result is a
 * CategoryData tagged with this category name and the configured analytics server URL, holding one
 * data block whose four URN entries are filled from the package name and AppInfo lookups.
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

public class RsAppInstallReceiver extends RsBaseReceiver {

	private static final String TAG = "RsAppInstallReceiver";

	private static RsAppInstallReceiver INSTANCE;

	private RsAppInstallReceiver() {
		super();
	}

	/**
	 * Creates the instance on the first call and returns that same object on every later call.
	 */
	public static RsBaseReceiver getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new RsAppInstallReceiver();
		}
		return INSTANCE;
	}

	@Override
	public String getCategoryName() {
		return "urn:rs:at:diagmon:trap:install:app";
	}

	@Override
	public IntentFilter getIntentFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_PACKAGE_ADDED);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("package");

		return filter;
	}

	/**
	 * Pre-creates an empty DiagMonData for each of the four install URNs, keyed by URN, so
	 * execCollect can look each one up with read and set its value.
	 */
	RsDiagMonDataBlock createDataBlock() {
		String[] urns = { URN_INSTALL_APP_NAME, URN_INSTALL_APP_VER,
				URN_INSTALL_APP_DATE, URN_APP_PKNAME };
		RsDiagMonDataBlock datablock = new RsDiagMonDataBlock();
		for (String urn : urns) {
			RsDiagMonDataBlock.DiagMonData data = new RsDiagMonDataBlock.DiagMonData(
					urn);
			datablock.write(urn, data);
		}
		return datablock;
	}

	@Override
	public CategoryData execCollect() {
		CategoryData categoryData = new CategoryData();
		categoryData.getDiagConfig().setCategoryName(getCategoryName());
		categoryData.getDiagConfig().setCommitUrl(
				RsConfigurator.getAnalyticsServerUrl());
		// The category date is the collection time, not the install time stored in the block.
		categoryData.setDate(DateUtil2.formatDate(System.currentTimeMillis()));
		// For a package: URI the scheme-specific part is the bare package name, e.g.
		// package:com.example.app gives com.example.app.
		String pkgName = intent.getData().getSchemeSpecificPart();
		AnalyticsLog.i(TAG, pkgName + " installed.");
		RsDiagMonDataBlock datablock = createDataBlock();
		// Values are assigned through read, so every URN used here must be one that
		// createDataBlock wrote.
		datablock.read(URN_APP_PKNAME).value = pkgName;
		datablock.read(URN_INSTALL_APP_NAME).value =
				AppInfo.getAppName(pkgName);
		datablock.read(URN_INSTALL_APP_VER).value =
				AppInfo.getAppVersion(pkgName);
		datablock.read(URN_INSTALL_APP_DATE).value =
				AppInfo.getInstallTime(pkgName);
		categoryData.add(datablock);
		return categoryData;
	}
}
