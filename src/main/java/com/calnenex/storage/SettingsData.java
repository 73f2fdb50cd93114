package com.calnenex.storage;

/**
 * The account settings SettingsStore reads back from its preferences in one object.
 */
public class SettingsData {
	public String userCount;
	public String user;
	public String device;
	public String origin;
	public String token;
	public String certificateUrl;
	public String certificateName;
	public String password;
}
