package com.quatelix.analytics.main;

/**
 * Timing of the collection, in milliseconds.
 */
public interface IRsAnalyticsStrategy {

	long getMobileCollectIntervalTime();

	long getAppCollectIntervalTime();

	/**
	 * How often the traffic of the spec apps is read and reported.
	 */
	long getTrafficStatsIntervalTime();

	/**
	 * How long a report kept in the database for a later send stays worth sending.
	 */
	long getHistoryDataValidTime();
}
