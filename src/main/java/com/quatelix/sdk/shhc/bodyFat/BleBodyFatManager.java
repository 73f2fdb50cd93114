/*
 * Drives one body-fat scale over Bluetooth and turns its raw readings into an analysis result
 * delivered to an app listener. connectBluetooth opens the Bluetooth setting; the inner listener
 * then starts discovery, connects to the device whose name equals BLE_DEVICE_NAME, and on a
 * reading stores weight, impedance and reactance before calling postData. postData sends those
 * readings with the user data from setUserBaseInfo to the server, and hands the parsed reply to
 * IBleStateListener.backResult. If the server reports an expired token, RefreshToken fetches a new
 * one and calls postData again. setBleStateListener must be called before scanning, since the
 * timeout task and every callback use the listener.
 */
package com.quatelix.sdk.shhc.bodyFat;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.solberix.bluetoothle.BleStateListener;
import com.solberix.bluetoothle.YKScalesManager;
import com.quatelix.health.R;
import com.quatelix.sdk.shhc.bodyFat.bean.PostBean;
import com.quatelix.sdk.shhc.bodyFat.bean.SHHCData;
import com.quatelix.ihealthkeeper.base.BaseParams;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.sdk.utils.RsLog;
import com.quatelix.sdk.utils.ToastUtils;
import com.quatelix.ihealthkeeper.utils.NetWorkUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;

public class BleBodyFatManager {
	/**
	 * Server base address, read once from a system property with a default; the upload and token
	 * paths are appended to it.
	 */
	private static final String SCALE_HOST = System.getProperty("ihealthkeeper.scale.host", "http://api.scale-service.example:8110");
	/**
	 * The scan callback connects only to a device whose name equals this exactly; while it is null
	 * or empty, found devices are logged and skipped.
	 */
	public String BLE_DEVICE_NAME = null;
	/**
	 * Read when connectBluetooth schedules its timeout, so a new value only affects later scans.
	 */
	public long SCAN_TIMEOUT = 10000;
	private Handler handler;
	private Context mContext;
	private IBleStateListener listener;
	/**
	 * Set true only by BleConnectSuccess and false by the fail, lost, setting-cancel and
	 * module-unavailable callbacks; the scan timeout checks it.
	 */
	private boolean connectState = false;
	private YKScalesManager mYKScalesManager = new YKScalesManager();
	private static BleBodyFatManager INSTANCE = null;
	private int age;
	private int gender;
	private int height;
	/**
	 * Weight and both lists are filled by BleReadRS and read by addPostParams.
	 */
	private String weight;
	private List<String> impedanceValues;
	private List<String> reactanceValues;
	/**
	 * Starts empty and is replaced only by a successful RefreshToken.
	 */
	private String token = "";

	/**
	 * Lazily created singleton: the first caller's context is kept, and contexts passed on later
	 * calls are ignored.
	 */
	public static BleBodyFatManager getInstance(Context context) {

		if (INSTANCE == null)
			INSTANCE = new BleBodyFatManager(context);
		return INSTANCE;
	}

	private BleBodyFatManager(Context context) {
		mYKScalesManager.init(context);
		mYKScalesManager.setBleStateListener(new innerBleStateListener());
		// A Handler built this way posts to the Looper of the constructing thread, so the scan
		// timeout runs there.
		handler = new Handler();
		mContext = context;
	}

	/**
	 * @param height
	 *            单位cm
	 * @param gender
	 *            性别
	 * @param age
	 *            单位岁
	 * */
	public void setUserBaseInfo(int height, int gender, int age) {
		// The scale manager gets the values, and copies are kept because the upload needs them as
		// well; if this is never called, zeros are uploaded.
		mYKScalesManager.setUserBaseInfo(height, gender, age);
		this.age = age;
		this.height = height;
		this.gender = gender;
	}

	/**
	 * start scan bluetooth. if no device is connected within SCAN_TIMEOUT,
	 * discovery is cancelled and noDevicesFound() is called
	 * */
	public void connectBluetooth() {
		RsLog.d("", "connectBluetooth");
		// After SCAN_TIMEOUT ms, if no connection has been made, discovery is stopped and
		// noDevicesFound is reported; if the device is connected by then, nothing happens.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				if (!isConnect()) {
					mYKScalesManager.cancelDiscoveryBluetooth();
					listener.noDevicesFound();
				}
			}
		}, SCAN_TIMEOUT);
		// Scanning does not start here: it starts in openBleSettingSuccess once Bluetooth is on.
		mYKScalesManager.openBluetoothSetting();
	}

	/**
	 * disconnect the scales
	 * */
	public void disconnectBluetooth() {
		RsLog.d("", "disconnectBluetooth");
		mYKScalesManager.disconnectBluetooth();
	}

	/**
	 * stop scanning for scales
	 * */
	public void cancelDiscoveryBluetooth() {
		mYKScalesManager.cancelDiscoveryBluetooth();
	}

	/**
	 * close the scales manager
	 */
	public void close() {
		mYKScalesManager.close();
	}

	public boolean isConnect() {
		return connectState;
	}

	/**
	 * Set the scan timeout,the default value is 10000 ms,unit ms
	 * */
	public void setScanTimeout(long time) {
		SCAN_TIMEOUT = time;
	}

	/**
	 * you can set different scales by the unique name
	 * */
	public void setDeviceName(String name) {
		BLE_DEVICE_NAME = name;
	}

	public void setBleStateListener(IBleStateListener listener) {
		this.listener = listener;
	}

	/**
	 * Upload the measurement and deliver the analysis result
	 * */
	public void postData() {
		// Without a network connection, nothing is sent and the listener gets notNetWork.
		if (NetWorkUtil.isNetworkConnected(mContext)) {
			HttpUtils http = new HttpUtils();
			BaseParams rParams = new BaseParams(mContext);
			try {
				StringEntity entity = new StringEntity(addPostParams(), "UTF-8");
				RsLog.d("", "addPostParams==" + addPostParams());
				rParams.setBodyEntity(entity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			http.send(HttpRequest.HttpMethod.POST, SCALE_HOST + "/apple/post_report", rParams,
					new RequestCallBack<String>() {

						public void onFailure(HttpException error, String msg) {
							ToastUtils.show(
									mContext,
									mContext.getResources().getString(
											R.string.postdatafail));
						}

						public void onSuccess(ResponseInfo<String> rInfo) {
							RsLog.d("",
									"postData==getResult==" + JsonUtil.getResult(rInfo));
							if (JsonUtil.getResult(rInfo) != null) {
								// When the result equals this fixed marker, the measurement is not
								// delivered; RefreshToken gets a new token and calls postData
								// again.
								if (JsonUtil.getResult(rInfo).equals("token过期")) {
									RefreshToken();
								} else {
									// The result JSON becomes SHHCData, whose values go to
									// backResult in a fixed order: totals first, then the five
									// fat-mass values, then the five lean-mass values.
									SHHCData shhcData = (SHHCData) JsonUtil.jsonToBean(
											JsonUtil.getResult(rInfo), SHHCData.class);
									listener.backResult(shhcData.getAge(),
											shhcData.getGender(),
											shhcData.getWeight(),
											shhcData.getHeight(),
											shhcData.getBmi(),
											shhcData.getBodyfat(),
											shhcData.getBodyfatrate(),
											shhcData.getFatfreemass(),
											shhcData.getWatercontent(),
											shhcData.getWatercontentrate(),
											shhcData.getVisceralfatindex(),
											shhcData.getBonemass(),
											shhcData.getMusclemass(),
											shhcData.getBasalmetabolicrate(),

											shhcData.getBfmt(),
											shhcData.getBfmal(),
											shhcData.getBfmar(),
											shhcData.getBfmll(),
											shhcData.getBfmlr(),

											shhcData.getLmt(),
											shhcData.getLmal(),
											shhcData.getLmar(),
											shhcData.getLmll(),
											shhcData.getLmlr());
								}
							} else {
								ToastUtils.show(mContext, mContext
										.getResources().getString(
												R.string.analyticalDataFail));
							}
						}
					});
		} else {
			RsLog.d("", "notNetWork");
			listener.notNetWork();
			ToastUtils.show(mContext,
					mContext.getResources().getString(R.string.notnetwork));
		}
	}

	/**
	 * Sends a request carrying an empty token and user id; the reply's "token" field replaces the
	 * stored token before the upload is retried.
	 */
	private void RefreshToken() {
		if (NetWorkUtil.isNetworkConnected(mContext)) {
			HttpUtils http = new HttpUtils();
			BaseParams rParams = new BaseParams(mContext);
			try {
				StringEntity entity = new StringEntity(
						addRefreshTokenParams(), "UTF-8");
				RsLog.d("",
						"addRefreshTokenParams==" + addRefreshTokenParams());
				rParams.setBodyEntity(entity);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			http.send(HttpRequest.HttpMethod.POST, SCALE_HOST + "/apple/update_token", rParams,
					new RequestCallBack<String>() {

						public void onFailure(HttpException error, String msg) {
							ToastUtils.show(
									mContext,
									mContext.getResources().getString(
											R.string.postdatafail));
						}

						public void onSuccess(ResponseInfo<String> rInfo) {
							RsLog.d("", "refresh==getResult==" + JsonUtil.getResult(rInfo));
							if (JsonUtil.getResult(rInfo) != null) {
								// The new token must be stored before postData runs, because
								// addPostParams reads the field.
								token = JsonUtil.getJsonValue(
										JsonUtil.getResult(rInfo), "token").toString();
								postData();
							} else {
								ToastUtils.show(mContext, mContext
										.getResources().getString(
												R.string.analyticalDataFail));
							}
						}
					});
		} else {
			RsLog.d("", "notNetWork");
			listener.notNetWork();
			ToastUtils.show(mContext,
					mContext.getResources().getString(R.string.notnetwork));
		}
	}

	/**
	 * Numbers become strings by concatenation, for example age 30 gives "30" and weight 65.5f
	 * gives "65.5"; the lists are passed as they are.
	 */
	private String addPostParams() {
		PostBean postBean = new PostBean();
		postBean.userid = "";
		postBean.token = token;
		postBean.age = age + "";
		postBean.gender = gender + "";
		postBean.weight = weight + "";
		postBean.height = height + "";
		postBean.ZL0x1 = impedanceValues;
		postBean.ZL0x7 = reactanceValues;
		return JsonUtil.objectToJson(postBean);
	}

	/**
	 * Only userid and token are set, both empty; the measurement fields stay unset.
	 */
	private String addRefreshTokenParams() {
		PostBean postBean = new PostBean();
		postBean.userid = "";
		postBean.token = "";
		return JsonUtil.objectToJson(postBean);
	}

	/**
	 * Maps scale-manager callbacks onto connectState, the scan and connect steps, and the app
	 * listener.
	 */
	class innerBleStateListener implements BleStateListener {

		public void BleConnectFail() {
			RsLog.d("", " 蓝牙连接失败");
			connectState = false;
			listener.BleConnectFail();
		}

		public void BleConnectLost() {
			RsLog.d("", "连接的蓝牙断开");
			connectState = false;
			// After a lost link, the scale manager is also told to disconnect before the app is
			// notified.
			mYKScalesManager.disconnectBluetooth();
			listener.BleConnectLost();
		}

		public void BleConnectSuccess() {
			RsLog.d("", "蓝牙连接成功");
			connectState = true;
			listener.BleConnectSuccess();
		}

		public void BleReadRS(float weightValue, List<Float> impedances,
				List<Float> reactances) {
			RsLog.d("", "BleReadRS");
			// Each call replaces both lists, so only the latest reading is uploaded.
			weight = weightValue + "";
			impedanceValues = new ArrayList<String>();
			reactanceValues = new ArrayList<String>();
			// Each value is taken from the list's text form; for [512.3, 498.7], stripping the
			// brackets gives "512.3, 498.7", splitting on commas and trimming gives "512.3" and
			// "498.7".
			for (int i = 0; i < impedances.size(); i++) {
				String listText = impedances.toString().replace("[", "")
						.replace("]", "");
				impedanceValues.add(listText.split(",")[i].trim());
			}
			for (int i = 0; i < reactances.size(); i++) {
				String listText = reactances.toString().replace("[", "")
						.replace("]", "");
				reactanceValues.add(listText.split(",")[i].trim());
			}
			// Every reading triggers an upload at once.
			postData();
		}

		public void BleWeight() {
			RsLog.d("", "开始称量");
			listener.BleWeight();
		}

		public void BleWeightFail(int errorCode) {
			RsLog.d("", "称量失败,错误码: " + errorCode);
			listener.BleWeightFail(errorCode);
		}

		public void openBleSettingCancel() {
			RsLog.d("", "蓝牙设置关闭");
			connectState = false;
			listener.openBleSettingCancel();
		}

		public void openBleSettingSuccess() {
			RsLog.d("", "蓝牙打开成功");
			// Discovery starts only here, after the Bluetooth setting has opened successfully.
			mYKScalesManager.startDiscoveryBluetooth();
		}

		public void scanBleFinish() {
			RsLog.d("", "蓝牙扫描完成");
		}

		public void scanBleScanFound(BluetoothDevice device) {
			RsLog.d("", "发现蓝牙: " + device.getName());
			if (TextUtils.isEmpty(BLE_DEVICE_NAME)) {
				RsLog.d("", "the device name is not set!");
			} else {
				// The name check is exact and case-sensitive; discovery is cancelled before
				// connecting so the scan stops once the scale is found.
				if (BLE_DEVICE_NAME.equals(device.getName())) {
					mYKScalesManager.cancelDiscoveryBluetooth();
					mYKScalesManager.connectBluetooth(device);
				}
			}
		}

		public void unableBleModule() {
			RsLog.d("", "蓝牙模块不可用");
			connectState = false;
			listener.unableBleModule();
		}
	}
}
