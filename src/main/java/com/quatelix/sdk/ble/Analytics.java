/*
 * Sets up and starts the shared RsAnalyticsApp singleton, hands out its blood-sugar health agent,
 * and destroys it on request. doAnalytics puts every option on the singleton, including three
 * nested hooks, before calling create(). RsStrategy gives fixed collection intervals, RsNotify
 * logs each outgoing packet, and RsAnalyticsDeviceInfo reads device details from system properties
 * and the telephony and Wi-Fi services. The device hooks fall back to "unknown" when a value is
 * missing or its lookup throws.
 */
package com.quatelix.sdk.ble;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemProperties;
import android.telephony.TelephonyManager;

import com.quatelix.analytics.health.RsHealthBloodSugarAgent;
import com.quatelix.analytics.main.IRsAnalyticsDeviceHook;
import com.quatelix.analytics.main.IRsAnalyticsNotify;
import com.quatelix.analytics.main.IRsAnalyticsStrategy;
import com.quatelix.analytics.main.RsAnalyticsApp;
import com.quatelix.sdk.utils.RsLog;

import java.util.ArrayList;
import java.util.List;

public class Analytics {

	private static final String TAG = "Analytics";

	public static void doAnalytics(Context context) {
		RsAnalyticsApp.getInstance().setContext(context);
		RsAnalyticsApp.getInstance().setFullVersion(false);
		RsAnalyticsApp.getInstance().setDeviceHook(new RsAnalyticsDeviceInfo(context));
		RsAnalyticsApp.getInstance().setNotify(new RsNotify());
		RsAnalyticsApp.getInstance().setAnalyticsStrategy(new RsStrategy());
		RsAnalyticsApp.getInstance().setChannel("healthsdk");
		RsAnalyticsApp.getInstance().setLogOn(false);
		RsAnalyticsApp.getInstance().setWifiOnly(false);
		// The host comes from the JVM property ihealthkeeper.analytics.host, or the built-in
		// default, and the fixed path is appended, so a host ending in "/" gives a double slash.
		RsAnalyticsApp.getInstance().setServerUrl(System.getProperty("ihealthkeeper.analytics.host", "http://stats.example") + "/RSDAQSVC/?req");
		List<String> specAppList = new ArrayList<String>();
		// Only this app's own package goes into the special app list.
		specAppList.add(context.getPackageName());
		RsAnalyticsApp.getInstance().setSpecAppList(specAppList);
		RsAnalyticsApp.getInstance().enableTrafficStats();
		// create() comes after all setters so the engine starts with the full configuration.
		RsAnalyticsApp.getInstance().create();
	}

	public static RsHealthBloodSugarAgent getBsuAgent() {
		// The cast fails with ClassCastException if the agent under this URN is another type; a
		// null result passes through.
		return (RsHealthBloodSugarAgent) RsAnalyticsApp.getInstance().getHealthAgentManager()
				.getAgentByUri("urn:rs:at:diagmon:health:bsu");
	}

	public static void cancelDoAnalytics() {
		RsAnalyticsApp.getInstance().destroy();
	}

	/**
	 * Both null and "" count as empty; whitespace-only strings do not.
	 */
	public static boolean isEmpty(String str) {
		return (str == null || str.length() == 0);
	}

	private static class RsStrategy implements IRsAnalyticsStrategy {

		@Override
		public long getMobileCollectIntervalTime() {
			// Intervals are in milliseconds: 10 * 60 * 1000 = 600000, ten minutes.
			return 10 * 60 * 1000;
		}

		@Override
		public long getAppCollectIntervalTime() {
			return 5 * 60 * 1000;
		}

		@Override
		public long getTrafficStatsIntervalTime() {
			return 10 * 60 * 1000;
		}

		@Override
		public long getHistoryDataValidTime() {
			// 604800000 fits in an int (max 2147483647), so this int product does not overflow
			// before it widens to long.
			return 7 * 24 * 60 * 60 * 1000;
		}

	}

	private static class RsNotify implements IRsAnalyticsNotify {
		@Override
		public void postProtocalDataPacket(String packet) {
			// Every posted packet is logged in full at error level.
			RsLog.e(TAG, "post data = \n" + packet);
		}
	}

	private static class RsAnalyticsDeviceInfo implements IRsAnalyticsDeviceHook {

		private static final String UNKNOWN = "unknown";

		private Context mContext;

		RsAnalyticsDeviceInfo(Context context) {
			mContext = context;
		}

		@Override
		public String getManufacturer() {
			return getString("ro.product.manufacturer");
		}

		@Override
		public String getModel() {
			return getString("ro.product.model");
		}

		@Override
		public String getSystemReleaseVersion() {
			return getString("ro.build.display.id");
		}

		@Override
		public String getBaseband() {
			return getString("gsm.version.baseband");
		}

		@Override
		public String getDeviceId() {
			String devId = UNKNOWN;
			try {
				TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				String imei = tm.getDeviceId();
				// An IMEI that is empty or contains the text "null" is skipped in favour of the
				// Wi-Fi MAC.
				if (!Analytics.isEmpty(imei) && !imei.contains("null")) {
					devId = "IMEI:" + imei;
				} else {
					devId = "MAC:" + getWifiMacAddress();
				}
			} catch (Exception e) {
				// Do nothing
			}
			return devId;
		}

		@Override
		public String getCarrier() {
			String name = UNKNOWN;
			try {
				TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				String imsi = telephonyManager.getSubscriberId();
				if (!Analytics.isEmpty(imsi)) {
					// The carrier is the IMSI's first five characters, e.g. "12345678901234" gives
					// "12345"; a shorter IMSI throws, and the catch leaves "unknown".
					name = imsi.substring(0, 5);
				}
			} catch (Exception e) {
				// Do nothing
			}
			return name;
		}

		@Override
		public String getImsi() {
			String imsi = UNKNOWN;
			try {
				TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
				imsi = tm.getSubscriberId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Covers both a null IMSI and a lookup that threw.
			if (Analytics.isEmpty(imsi)) {
				imsi = UNKNOWN;
			}
			return imsi;
		}

		private String getWifiMacAddress() {
			WifiManager wifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			String mac = wifiInfo.getMacAddress();
			// A missing MAC makes getDeviceId return "MAC:unknown".
			if (Analytics.isEmpty(mac)) {
				mac = UNKNOWN;
			}
			return mac;
		}

		private String getString(String property) {
			// "unknown" is returned when the property is not set.
			return SystemProperties.get(property, UNKNOWN);
		}

	}

}
