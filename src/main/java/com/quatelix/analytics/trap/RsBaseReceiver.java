/*
 * Base for broadcast receivers that turn a system broadcast into a category report. onReceive
 * records the context and intent in fields, then starts a CollectTask given this receiver;
 * subclasses supply the intent filter, the category name and an execCollect that reads those
 * fields. reportData sends a non-null CategoryData through ReportSender with a
 * CategoryReportCallback bound to this receiver.
 */
package com.quatelix.analytics.trap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.quatelix.analytics.report.ReportSender;
import com.quatelix.analytics.util.AnalyticsLog;
import com.quatelix.analytics.entity.CategoryData;

public abstract class RsBaseReceiver extends BroadcastReceiver {

	private static final String TAG = "RsBaseReceiver";
	// URN
	// install app URN
	public static final String URN_APP_PKNAME = "urn:rs:at:diagmon:trap:app:pkgname";
	public static final String URN_INSTALL_APP_NAME = "urn:rs:at:diagmon:trap:install:app:name";
	public static final String URN_INSTALL_APP_VER = "urn:rs:at:diagmon:trap:install:app:ver";
	public static final String URN_INSTALL_APP_DATE = "urn:rs:at:diagmon:trap:install:app:install:date";

	// uninstall URN
	public static final String URN_UNINSTALL_APP_NAME = "urn:rs:at:diagmon:trap:rm:app:name";
	public static final String URN_UNINSTALL_APP_VER = "urn:rs:at:diagmon:trap:rm:app:ver";
	public static final String URN_UNINSTALL_APP_DATE = "urn:rs:at:diagmon:trap:rm:app:date";

	/**
	 * Overwritten by each onReceive, so they hold the latest broadcast; execCollect in subclasses
	 * depends on them being set before it runs.
	 */
	protected Context context;
	protected Intent intent;

	public abstract CategoryData execCollect();

	public abstract String getCategoryName();

	public abstract IntentFilter getIntentFilter();

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		this.intent = intent;
		AnalyticsLog.d(TAG, "on receive:" + intent.getAction());
		new CollectTask(this).start();
	}

	/**
	 * A null result is dropped without sending, so execCollect can return null to skip a report.
	 */
	final void reportData(CategoryData data) {
		if (data != null) {
			ReportSender.reportCategoryData(data, new CategoryReportCallback(
					this));
		}
	}
}
