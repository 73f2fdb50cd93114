package com.quatelix.analytics.main;

/**
 * Supplies the device facts sent in the head of every report.
 */
public interface IRsAnalyticsDeviceHook {

	String getManufacturer();

	String getModel();

	String getSystemReleaseVersion();

	String getBaseband();

	String getDeviceId();

	String getCarrier();

	String getImsi();
}
