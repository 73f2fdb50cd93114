package com.quatelix.analytics.main;

/**
 * Told of every report packet right before it is posted to the server.
 */
public interface IRsAnalyticsNotify {

	void postProtocalDataPacket(String packet);
}
