/*
 * Wraps a BLE scale API. openQNApiManager obtains the API object that every other method uses, so
 * it must be called first. setConnectDeviceCallback starts auto-connect with the stored user's
 * profile, falling back to defaults.
 */
package com.quatelix.ihealthkeeper.utils.helper;

import com.kitnew.ble.QNApiManager;
import com.kitnew.ble.QNBleApi;
import com.kitnew.ble.QNBleCallback;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import java.util.Date;

/**
 * 云康宝体重管理
 * 
 */
public class RsHealthWeightYKBDeviceManager {
	private static RsHealthWeightYKBDeviceManager instance = new RsHealthWeightYKBDeviceManager();

	private QNBleApi bleApi;
	/**
	 * Defaults used when no user record is found; values from an earlier user persist on the
	 * singleton until another user is found.
	 */
	private int gender = 1;
	private int height = 170;
	private Date birthday = null;

	private RsHealthWeightYKBDeviceManager() {
	}

	public static RsHealthWeightYKBDeviceManager getInstance() {
		return instance;
	}

	public void openQNApiManager() {
		bleApi = QNApiManager.getApi(UiUtil.getContext());
	}

	public void doDisconnectDivice() {
		bleApi.disconnectAll();
	}

	public void setConnectDeviceCallback(QNBleCallback qnBleCallback) {
		// 有用户信息时使用用户的数据，否则使用默认数据
		UserData user = UserDao.findById(UserData.class, SharedPreUtil.getUserId());
		if (user != null) {
			// A gender of 1 stays 1, and any other value becomes 0.
			if (user.gender == 1) {
				gender = 1;
			} else {
				gender = 0;
			}
			height = user.height;
			birthday = TransfUtil.formatHealthWeightYKB(user.age);
		}
		LogUtil.d("height: "+height+"   gender: "+gender+"   birthday: "+birthday);
		bleApi.autoConnect(SharedPreUtil.getUserId(), height,gender, birthday,
				qnBleCallback);
	}

	public boolean isScanning() {
		return bleApi.isScanning();
	}

}
