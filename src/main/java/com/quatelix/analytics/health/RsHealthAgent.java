package com.quatelix.analytics.health;

import com.quatelix.analytics.report.ReportSender;
import com.quatelix.analytics.util.StringUtil;
import com.quatelix.analytics.entity.CategoryData;
import com.quatelix.analytics.entity.RsDiagMonDataBlock;
import com.quatelix.analytics.util.WakeLockUtil;
import com.quatelix.analytics.callback.ReportCallback;
import com.quatelix.analytics.util.AnalyticsLog;
import com.quatelix.analytics.main.RsAnalyticsApp;

import java.net.HttpURLConnection;

/**
 * @ClassName: RsHealthAgent
 * @Description: health agent base class
 */
public abstract class RsHealthAgent {
	private static final String TAG = "RsHealthAgent";

	/**
	 * @Method: getCategoryName
	 * @Description: get category name
	 */
	public abstract String getCategoryName();

	/**
	 * @Method: createNewBlock
	 * @Description: create a new block
	 */
	abstract RsDiagMonDataBlock createNewBlock();

	/**
	 * @Method: reportImmediately
	 * @Description: report the category data immediately
	 */
	protected boolean reportImmediately(final CategoryData categoryData) {
		// A true result only means the sending thread was started, not that the upload succeeded.
		if (categoryData == null) {
			return false;
		}

		// Sending runs on its own thread, so the caller is never blocked by the network.
		new Thread() {
			@Override
			public void run() {
				// A partial wake lock keeps the device awake during the send. It is released once
				// reportCategoryData returns.
				WakeLockUtil.acquirePartialWakelock(RsAnalyticsApp
						.getInstance().getContext());
				ReportSender.reportCategoryData(categoryData,
						new ReportCallback() {
							@Override
							public void onCompleted(CategoryData categoryData,
									int httpCode) {
								// report success
								if (HttpURLConnection.HTTP_OK == httpCode) {
									// Only HTTP 200 counts as success. On success, reports saved
									// earlier in the database are also sent.
									AnalyticsLog.d(TAG, "report data success:"
											+ categoryData.getDiagConfig().getCategoryName());
									// report the data stored in DB
									ReportSender.reportCategoryDataJsonInDB();
								}
								// report failed
								else {
									// Any other code stores the report JSON with its commit URL in
									// the database for later sending.
									AnalyticsLog.d(TAG, "report data failed:"
											+ categoryData.getDiagConfig().getCategoryName());
									// store the category data into DB
									ReportSender.saveReportJsonToDB(
											categoryData.getReportJsonString(),
											categoryData.getDiagConfig().getCommitUrl());
								}
							}
						});
				WakeLockUtil.releasePartialWakeLock();
			}
		}.start();

		return true;
	}

	/**
	 * @Method: reportPeriodically
	 * @Description: report the category data periodically
	 */
	protected boolean reportPeriodically(CategoryData categoryData) {
		// build report json string
		String jsonString = ReportSender.buildReportJson(categoryData);
		// An empty JSON means nothing is saved and false is returned.
		if (StringUtil.isEmpty(jsonString)) {
			return false;
		}
		// The JSON is kept on the category data as well as written to the database.
		categoryData.setReportJsonString(jsonString);
		ReportSender.saveReportJsonToDB(categoryData.getReportJsonString(),
				categoryData.getDiagConfig().getCommitUrl());
		return true;
	}
}
