/*
 * Receives the body-fat scale's events, one method per event: Bluetooth availability, scanning,
 * connection, weighing and upload. backResult hands over the analysis as 24 strings, in the same
 * order as the fields of SHHCData.
 */
package com.quatelix.sdk.shhc.bodyFat;

/**
 * BleBodyFatManager 的状态回调
 */
public interface IBleStateListener {

	/** 蓝牙模块不可用 */
	void unableBleModule();

	/** 扫描超时，未找到设备 */
	void noDevicesFound();

	/** 用户未打开蓝牙 */
	void openBleSettingCancel();

	void BleConnectSuccess();

	void BleConnectFail();

	void BleConnectLost();

	/** 开始称量 */
	void BleWeight();

	/**
	 * errorCode is passed through as an int, and this interface defines no values for it.
	 */
	void BleWeightFail(int errorCode);

	/** 没有网络，测量数据无法上传分析 */
	void notNetWork();

	/**
	 * 服务器分析的结果：年龄、性别、体重、身高、BMI、脂肪量、体脂率、去脂体重、水分量、水分率、内脏脂肪指数、
	 * 骨量、肌肉量、基础代谢率，以及躯干、左臂、右臂、左腿、右腿的脂肪量（bfm*）和肌肉量（lm*）
	 */
	void backResult(String age, String gender, String weight, String height, String bmi,
			String bodyfat, String bodyfatrate, String fatfreemass, String watercontent,
			String watercontentrate, String visceralfatindex, String bonemass, String musclemass,
			String basalmetabolicrate, String bfmt, String bfmal, String bfmar, String bfmll,
			String bfmlr, String lmt, String lmal, String lmar, String lmll, String lmlr);
}
