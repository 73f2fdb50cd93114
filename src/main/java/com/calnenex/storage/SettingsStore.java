/*
 * Stores account settings and the ECG power-filter choice in a private SharedPreferences file
 * named mhealth365-settings. Every setter commits synchronously and every getter reads from the
 * preferences again, so values are never cached in this object. Methods lock on the instance,
 * which does not coordinate separate instances that share the file. saveSettings and clearSettings
 * write eight keys in eight separate commits, not as one atomic update.
 */
package com.calnenex.storage;

import android.content.Context;
import android.content.SharedPreferences;

import test.com.ecg.PowerFilter;

/**
 * 用于存储用户的一些config.<br>
 * NOTE: 在本类中的getter/settter方法没有cache，每次都从sharedPreferences中获取数据。<br>
 * 
 */
public final class SettingsStore {

	private SharedPreferences prefs;

	public SettingsStore(Context context) {
		if (prefs == null) {
			prefs = context.getSharedPreferences("mhealth365-settings", Context.MODE_PRIVATE);
		}
	}

	/***************** Account *****************/

	private static final String userCountKey = "Key_1";

	/**
	 * Holds the value written by setKey21; it is stored apart from the eight account keys and only
	 * clearIfMatches resets it.
	 */
	private static final String key21 = "Key_21";

	private static final String userKey = "Key_2";
	
	private static final String passwordKey = "Key_8";
	
	private static final String deviceKey = "Key_3";
	
	private static final String originKey = "Key_4";
	
	private static final String tokenKey = "Key_5";
	
	private static final String certificateUrlKey = "Key_6";
	
	private static final String certificateNameKey = "Key_7";

	/**
	 * Erases key21 only when user is non-null and equals a non-empty stored value; e.g. stored
	 * "abc" with user "abc" is cleared, while user null or stored "" leaves everything unchanged.
	 */
	private synchronized void clearIfMatches(String user) {
		if (user != null) {
			String getUser = getKey21();
			if (!getUser.equals("") && getUser.equals(user)) {
				setKey21("");
			}
		}
	}

	/**
	 * commit blocks until the value is written and returns whether it succeeded, a result ignored
	 * here.
	 */
	public final synchronized void setKey21(String password) {
		prefs.edit().putString(key21, password).commit();
	}

	/**
	 * Returns "" when nothing is stored, so a missing value reads as empty.
	 */
	public final synchronized String getKey21() {
		return prefs.getString(key21, "");
	}

	/**
	 * Each argument goes to its own fixed key, committed one at a time in a different order from
	 * the parameter list.
	 */
	public final synchronized void saveSettings(String userCount,String user,String device,
			String origin,String token,String certificateUrl,String certificateName,String password) {
		prefs.edit().putString(userKey, user).commit();
		prefs.edit().putString(passwordKey, password).commit();
		prefs.edit().putString(userCountKey, userCount).commit();
		prefs.edit().putString(deviceKey, device).commit();
		prefs.edit().putString(originKey, origin).commit();
		prefs.edit().putString(tokenKey, token).commit();
		prefs.edit().putString(certificateUrlKey, certificateUrl).commit();
		prefs.edit().putString(certificateNameKey, certificateName).commit();
	}

	
	public final static String ecgPowerFilterKey = "KEY_ECG_POWER_FILTER";

	/**
	 * Persists only the filter's int code; a null argument throws at levelToWrite.code.
	 */
	public final synchronized void setEcgPowerFilter(PowerFilter levelToWrite) {
		prefs.edit().putInt(ecgPowerFilterKey, levelToWrite.code).commit();
	}
	
	
	/**
	 * Blanks the same eight keys saveSettings writes, leaving key21 and the power-filter setting
	 * untouched.
	 */
	public final synchronized void clearSettings() {
		prefs.edit().putString(userKey, "").commit();
		prefs.edit().putString(userCountKey, "").commit();
		prefs.edit().putString(deviceKey, "").commit();
		prefs.edit().putString(originKey, "").commit();
		prefs.edit().putString(tokenKey, "").commit();
		prefs.edit().putString(certificateUrlKey, "").commit();
		prefs.edit().putString(certificateNameKey, "").commit();
		prefs.edit().putString(passwordKey, "").commit();
	}

	/**
	 * Builds a fresh SettingsData on each call, turning any missing key into "".
	 */
	public final synchronized SettingsData getSettings() {
		SettingsData settings = new SettingsData();
		settings.userCount = prefs.getString(userCountKey, "");
		settings.user = prefs.getString(userKey, "");
		settings.device = prefs.getString(deviceKey, "");
		settings.origin = prefs.getString(originKey, "");
		settings.token = prefs.getString(tokenKey, "");
		settings.certificateUrl = prefs.getString(certificateUrlKey, "");
		settings.certificateName = prefs.getString(certificateNameKey, "");
		settings.password = prefs.getString(passwordKey, "");
		return settings;
	}

	/**
	 * Falls back to PowerFilter.NO's code when nothing has been saved, then maps the stored int
	 * back through PowerFilter.fromCode.
	 */
	public final synchronized PowerFilter getEcgPowerFilter() {
		int levelAsInt = prefs.getInt(ecgPowerFilterKey, PowerFilter.NO.code);
		return PowerFilter.fromCode(levelAsInt);
	}

}
