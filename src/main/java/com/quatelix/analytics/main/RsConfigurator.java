package com.quatelix.analytics.main;

/**
 * Configuration read by the collectors when they build a report.
 */
public class RsConfigurator {

	/**
	 * The URL reports are posted to, as set by RsAnalyticsApp.setServerUrl.
	 */
	public static String getAnalyticsServerUrl() {
		return RsAnalyticsApp.getInstance().getServerUrl();
	}
}
