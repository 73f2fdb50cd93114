/*
 * Connects a blood-pressure device through RsHealthBloodpressureTTDeviceManager and turns its
 * callbacks into HealthReportData events posted on EventBus. initData builds the listener and
 * opens the manager; nextBtnClick first disconnects the other device managers, then either starts
 * measuring on an existing connection or goes through openBluetooth, which asks to enable
 * Bluetooth or calls startConnectDevice. A successful connection opens the device-test page. Every
 * callback changes and posts the same healthData object.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.iknet.iknetbluetoothlibrary.BluetoothManager;
import com.iknet.iknetbluetoothlibrary.MeasurementResult;
import com.quatelix.ihealthkeeper.activitys.rs.HealthContainerActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData;
import com.quatelix.ihealthkeeper.utils.CheckDataRange;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthBloodpressureTTDeviceManager;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthDeviceManager;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthTempGMDeviceManager;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MineLinkBloodpressureTTDeviceFragment extends
		BaseLinkDeviceFragment {

	private RsHealthBloodpressureTTDeviceManager mBloodpressureDeviceManager;
	private BluetoothManager.OnBTMeasureListener onBTMeasureListener;

	/**
	 * One shared instance is posted on every event, so a subscriber that keeps it sees later
	 * callbacks change it.
	 */
	private HealthReportAllData.HealthReportData healthData = new HealthReportAllData.HealthReportData();

	@Override
	protected void initData() {
		/** 血压 */

		onBTMeasureListener = new BluetoothManager.OnBTMeasureListener() {
			// Last displayed reading; "__/__" marks that no reading is available.
			String value = "__/__";
			String testTeye = "bloodPressure";
			@Override
			public void onDisconnected(BluetoothDevice device) {
				LogUtil.d(">>>>>>>  onDisconnected ");
				// A disconnect looks like a failed measurement to subscribers: no submit, back
				// allowed, error code 7.
				dismissRsProgress();
				healthData.rs_isCanSubmit = false;
				healthData.rs_isCanBack = true;
				healthData.name = testTeye;
				healthData.judge = "断开连接";
				value = "__/__";
				healthData.value = value;
				healthData.rs_errorCode = 7;
				EventBus.getDefault().post(healthData);
			}
			
			@Override
			public void onMeasureResult(MeasurementResult result) {
				// Systolic and diastolic values; for 120 and 80 the posted value is "120/80".
				int sys = result.getCheckShrink();
				int dia = result.getCheckDiastole();
				LogUtil.d("  >>>> 结果值:   "+sys+"/"+dia);
				value = sys+"/"+dia;
				healthData.value = value;
				healthData.rs_time = TransfUtil.formatHealthInputTime(System.currentTimeMillis());
				// collect_time is derived from rs_time, not from a second clock read.
				healthData.collect_time = TransfUtil.formatHealthInputTime(healthData.rs_time);
				// Judgement text and alarm flag both come from CheckDataRange for the same pair.
				healthData.judge = CheckDataRange.CheckBloodPressure(sys, dia);
				healthData.isalarm= CheckDataRange.CheckBloodPressureAlarm(sys, dia);

				// Only a finished measurement allows submit; it clears the error of an earlier one.
				healthData.rs_isCanSubmit = true;
				healthData.rs_errorCode = 0;
				healthData.rs_isCanBack = true;
				healthData.name = testTeye;
				EventBus.getDefault().post(healthData);
				
			}
			
			@Override
			public void onMeasureError() {
				LogUtil.d("  >>>>  onMeasureError  ");
				healthData.rs_isCanSubmit = false;
				healthData.rs_isCanBack = true;
				healthData.name = testTeye;
				healthData.judge = "测量失败";
				value = "__/__";
				healthData.value = value;
				healthData.rs_errorCode = 7;
				EventBus.getDefault().post(healthData);
			}
			
			@Override
			public void onRunning(String running) {
				LogUtil.d("  >>>> 实时值:   "+ running);
				// A live reading carries only the first number, e.g. "95" becomes "95/__"; back
				// and submit are both blocked while measuring, and rs_errorCode is left as it was.
				healthData.judge = "正在测量";
				healthData.name = testTeye;
				value =  running+"/__";
				healthData.value = value;
				healthData.rs_isCanSubmit = false;
				healthData.rs_isCanBack = false;
				EventBus.getDefault().post(healthData);
			}
			
			@Override
			public void onConnected(boolean isConnected, BluetoothDevice device) {
				LogUtil.d("  >>>> 连接成功   "+isConnected);
				// Progress is dismissed whether or not the connection succeeded; failure only
				// shows the "连接超时" toast.
				dismissRsProgress();
				if(isConnected){
					enterNextActivity();
				}else{
					Toast.makeText(UiUtil.getContext(), "连接超时", Toast.LENGTH_SHORT)
					.show();
				}
			}
			
			@Override
			public void onFoundFinish(List<BluetoothDevice> deviceList) {
					LogUtil.d(">>>>>>>  onFoundFinish "+deviceList.toString());
					// Only an empty result is reported; found devices are not handled here.
					if(deviceList.size() == 0){
						Toast.makeText(UiUtil.getContext(), "未搜索到设备", Toast.LENGTH_SHORT)
						.show();
					}
			}

			@Override
			public void onPower(String power) {
				
			}

		};

		// Singleton manager; it is opened again each time initData runs.
		mBloodpressureDeviceManager = RsHealthBloodpressureTTDeviceManager
				.getInstance();

		mBloodpressureDeviceManager.openBloodpressureManager();
	}

	/**
	 * Passes the inherited mHealthType and mDeviceType as arg_param1 and arg_param2 to the test
	 * page, and leaves this container open.
	 */
	private void enterNextActivity() {
		Bundle bundle = new Bundle();
		bundle.putString("arg_param1", mHealthType);
		bundle.putString("arg_param2", mDeviceType);
		HealthContainerActivity.startA(bundle,
				HealthContainerActivity.HealthPageType.HEALTH_DEVICE_TEST_FRAGMENT);
	}

	public static RsBaseFragment instance(Bundle bundle) {
		MineLinkBloodpressureTTDeviceFragment f = new MineLinkBloodpressureTTDeviceFragment();
		f.setArguments(bundle);
		return f;
	}

	@Override
	public void nextBtnClick(String mDeviceType) {
		// Other devices are dropped before connecting: pc304 has its status reset and is then
		// disconnected, and dt_8861 is disconnected through the temperature manager.
		if (RsHealthDeviceManager.isConnectDevices("device_pc304")) {
			RsHealthDeviceManager.getInstance().resetHealthDeviceStatus();
			RsHealthDeviceManager.getInstance().disConnectDevice();
		}
		if (RsHealthTempGMDeviceManager.getInstance().isConnectDevices("device_dt_8861")) {
			RsHealthTempGMDeviceManager.getInstance().disConnectDevice();
		}
		// Only device_bp_88a is handled; any other type does nothing beyond the disconnects above.
		if ("device_bp_88a".equals(mDeviceType)) {

			if (mBloodpressureDeviceManager.isConnectDevices(mDeviceType)) {
				// With a live connection the test page opens and measuring starts at once, with no
				// Bluetooth check or listener registration.
				enterNextActivity();
				mBloodpressureDeviceManager.start();
			} else {
				openBluetooth();
			}
		}
	}

	/**
	 * 打开蓝牙，判断是否支持或开启蓝牙功能
	 */
	public void openBluetooth() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		// No default adapter means the phone has no Bluetooth hardware, so only a toast is shown.
		if (mBluetoothAdapter == null) {// 判断是否支持蓝牙功能
			ToastUtil.showLongToast(UiUtil.getContext(), "本机没有找到蓝牙硬件或驱动");
			return;
		}
		if (!mBluetoothAdapter.isEnabled()) { // 判断蓝牙功能是否开启
			Intent mIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE); // 调用系统开启蓝牙功能的对话框，选择开启是onActivityResult返回
			// Request code 1 is the one onActivityResult checks.
			startActivityForResult(mIntent, 1);
		} else {
			startConnectDevice();
		}
	}

	private void startConnectDevice(){
		// Hands the listener to the manager; progress stays shown until onConnected or
		// onDisconnected dismisses it.
		mBloodpressureDeviceManager.setHealthBloodpressureTtDeviceTestHandler(onBTMeasureListener);
		showRsProgress();
		LogUtil.d(">>>>>>>  showRsProgress ");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogUtil.d(">>>>>>>  onActivityResult ");
		// Only the enable-Bluetooth request is handled, and the listener is registered only when
		// Bluetooth was turned on.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) { // 开启蓝牙请求返回
			mBloodpressureDeviceManager.setHealthBloodpressureTtDeviceTestHandler(onBTMeasureListener);
		}
	}

}
