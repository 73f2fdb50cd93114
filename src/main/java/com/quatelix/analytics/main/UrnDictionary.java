package com.quatelix.analytics.main;

import java.util.HashMap;

/**
 * Maps the urn of a data item to the item name the server knows it by.
 */
public class UrnDictionary {

	private static final HashMap<String, String> ITEMS = new HashMap<String, String>();

	static {
		// install / uninstall traps
		ITEMS.put("urn:rs:at:diagmon:trap:app:pkgname", "trap.app.pkgname");
		ITEMS.put("urn:rs:at:diagmon:trap:install:app:name", "trap.install.app.name");
		ITEMS.put("urn:rs:at:diagmon:trap:install:app:ver", "trap.install.app.ver");
		ITEMS.put("urn:rs:at:diagmon:trap:install:app:install:date", "trap.install.app.date");
		ITEMS.put("urn:rs:at:diagmon:trap:rm:app:name", "trap.rm.app.name");
		ITEMS.put("urn:rs:at:diagmon:trap:rm:app:ver", "trap.rm.app.ver");
		ITEMS.put("urn:rs:at:diagmon:trap:rm:app:date", "trap.rm.app.date");
		// blood sugar
		ITEMS.put("urn:rs:at:diagmon:health:bsu:date", "health.bsu.date");
		ITEMS.put("urn:rs:at:diagmon:health:bsu:level", "health.bsu.level");
		ITEMS.put("urn:rs:at:diagmon:health:bsu:unit", "health.bsu.unit");
		ITEMS.put("urn:rs:at:diagmon:health:bsu:type", "health.bsu.type");
		ITEMS.put("urn:rs:at:diagmon:health:bsu:loc", "health.bsu.loc");
		// app traffic
		ITEMS.put(RsAnalyticsApp.URN_TRAFFIC_PKNAME, "traffic.app.pkgname");
		ITEMS.put(RsAnalyticsApp.URN_TRAFFIC_RX, "traffic.app.rx");
		ITEMS.put(RsAnalyticsApp.URN_TRAFFIC_TX, "traffic.app.tx");
	}

	/**
	 * The item name of this urn, or null for an urn the dictionary does not hold.
	 */
	public static String read(String urn) {
		return ITEMS.get(urn);
	}
}
