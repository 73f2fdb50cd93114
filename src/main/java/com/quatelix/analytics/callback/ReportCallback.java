package com.quatelix.analytics.callback;

import com.quatelix.analytics.entity.CategoryData;

/**
 * Outcome of posting one category report.
 */
public interface ReportCallback {

	/**
	 * @param httpCode the server's HTTP status, or -1 when nothing reached the server
	 */
	void onCompleted(CategoryData categoryData, int httpCode);
}
