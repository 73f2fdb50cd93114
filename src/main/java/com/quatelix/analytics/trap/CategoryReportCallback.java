/*
 * Reacts to the result of one category report: on status 200 it logs success and calls
 * ReportSender.reportCategoryDataJsonInDB(); on any other status it logs failure and saves the
 * report JSON with its commit URL through ReportSender.saveReportJsonToDB.
 */
package com.quatelix.analytics.trap;

import com.quatelix.analytics.callback.ReportCallback;
import com.quatelix.analytics.report.ReportSender;
import com.quatelix.analytics.util.AnalyticsLog;
import com.quatelix.analytics.entity.CategoryData;

import java.net.HttpURLConnection;

class CategoryReportCallback implements ReportCallback {
	final RsBaseReceiver receiver;

	CategoryReportCallback(RsBaseReceiver receiver) {
		this.receiver = receiver;
	}

	@Override
	public void onCompleted(CategoryData data, int status) {
		// Only exactly 200 counts as success; a 201 or 204 takes the saving branch.
		if (HttpURLConnection.HTTP_OK == status) {
			AnalyticsLog.d("RsBaseReceiver",
					"report data success:"
							+ data.getDiagConfig().getCategoryName());
			ReportSender.reportCategoryDataJsonInDB();
		} else {
			AnalyticsLog.d("RsBaseReceiver",
					"report data failed:"
							+ data.getDiagConfig().getCategoryName());
			ReportSender.saveReportJsonToDB(
					data.getReportJsonString(),
					data.getDiagConfig().getCommitUrl());
		}
	}
}
