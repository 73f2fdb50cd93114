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

	private static final String key1 = "Key_1";

	private static final String key21 = "Key_21";

	private static final String key2 = "Key_2";
	
	private static final String key8 = "Key_8";
	
	private static final String key3 = "Key_3";
	
	private static final String key4 = "Key_4";
	
	private static final String key5 = "Key_5";
	
	private static final String key6 = "Key_6";
	
	private static final String key7 = "Key_7";

	private synchronized void clearIfMatches(String user) {
		if (user != null) {
			String getUser = getKey21();
			if (!getUser.equals("") && getUser.equals(user)) {
				setKey21("");
			}
		}
	}

	public final synchronized void setKey21(String password) {
		prefs.edit().putString(key21, password).commit();
	}

	public final synchronized String getKey21() {
		return prefs.getString(key21, "");
	}

	public final synchronized void saveSettings(String userCount,String user,String device,
			String origin,String token,String certificateUrl,String certificateName,String password) {
		prefs.edit().putString(key2, user).commit();
		prefs.edit().putString(key8, password).commit();
		prefs.edit().putString(key1, userCount).commit();
		prefs.edit().putString(key3, device).commit();
		prefs.edit().putString(key4, origin).commit();
		prefs.edit().putString(key5, token).commit();
		prefs.edit().putString(key6, certificateUrl).commit();
		prefs.edit().putString(key7, certificateName).commit();
	}

	
	public final static String ecgPowerFilterKey = "KEY_ECG_POWER_FILTER";

	public final synchronized void setEcgPowerFilter(PowerFilter levelToWrite) {
		prefs.edit().putInt(ecgPowerFilterKey, levelToWrite.code).commit();
	}
	
	
	public final synchronized void clearSettings() {
		prefs.edit().putString(key2, "").commit();
		prefs.edit().putString(key1, "").commit();
		prefs.edit().putString(key3, "").commit();
		prefs.edit().putString(key4, "").commit();
		prefs.edit().putString(key5, "").commit();
		prefs.edit().putString(key6, "").commit();
		prefs.edit().putString(key7, "").commit();
		prefs.edit().putString(key8, "").commit();
	}

	public final synchronized SettingsData getSettings() {
		SettingsData settings = new SettingsData();
		String userCount = prefs.getString(key1, "");
		String user = prefs.getString(key2, "");
		String padwd = prefs.getString(key8, "");
		String device = prefs.getString(key3, "");
		String origin = prefs.getString(key4, "");
		String token = prefs.getString(key5, "");
		String certifcateUrl = prefs.getString(key6, "");
		String certifcateName = prefs.getString(key7, "");
		settings.userCount = userCount;
		settings.user = user;
		settings.device = device;
		settings.origin = origin;
		settings.token = token;
		settings.certificateUrl = certifcateUrl;
		settings.certificateName = certifcateName;
		settings.password = padwd;
		return settings;
	}

	public final synchronized PowerFilter getEcgPowerFilter() {
		int levelAsInt = prefs.getInt(ecgPowerFilterKey, PowerFilter.NO.code);
		return PowerFilter.fromCode(levelAsInt);
	}

}
