/*
 * Drives a Bluetooth thermometer session. openBluetooth finds the system adapter, then pairs with
 * any bonded device named DEVICE_NAME using a fixed PIN. That device is handed to a
 * BluetoothChatService built by setHealthTempGMDeviceConnectHandler. The service reports back
 * through an inner Handler, which turns state changes into listener connect callbacks and read
 * bytes into a temperature written onto the caller's HealthReportData. The adapter and service
 * references are shared singleton state, so setHealthTempGMDeviceConnectHandler and openBluetooth
 * must run before pairing, connecting or starting the service.
 */
package com.quatelix.ihealthkeeper.utils.helper;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData;
import com.quatelix.ihealthkeeper.utils.CheckDataRange;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import java.io.UnsupportedEncodingException;
import java.util.Set;

/**
 * 甘茂体温管理
 */
public class RsHealthTempGMDeviceManager {
	/**
	 * Values of Message.what that the inner handler switches on; MESSAGE_DEVICE_NAME is received
	 * without any action.
	 */
	public static final int MESSAGE_STATE_CHANGE = 4;
	public static final int MESSAGE_READ = 5;
	public static final int MESSAGE_DEVICE_NAME = 6;

	public static final int CONNECT_LOST = 7;
	public static final int CONNECT_FAIL = 8;

	/**
	 * Only bonded devices whose name equals DEVICE_NAME are paired, and DEVICE_PAIR_PWD is the PIN
	 * set before bonding.
	 */
	public static final String DEVICE_NAME = "BF4030";
	public static final String DEVICE_PAIR_PWD = "1234";

	/**
	 * Eagerly created singleton, so the adapter and service fields are shared by every caller of
	 * getInstance.
	 */
	private static RsHealthTempGMDeviceManager instance = new RsHealthTempGMDeviceManager();
	private BluetoothAdapter mBluetoothAdapter;

	private BluetoothChatService mBluetoothChatService;
	private volatile boolean isConnected = false;

	private RsHealthTempGMDeviceManager() {
	}

	public static RsHealthTempGMDeviceManager getInstance() {
		return instance;
	}

	/**
	 * Only the type string "device_dt_8861" is checked; any other type returns false, as does a
	 * null service.
	 */
	public boolean isConnectDevices(String deviceType) {
		boolean bConnected = false;
		switch (deviceType) {
		case "device_dt_8861":
			if (mBluetoothChatService != null) {
				LogUtil.d(">>>>>>>>>>   mBluetoothChatService.getState() "+mBluetoothChatService.getState());
				// 3 表示已连接
				if (3 == mBluetoothChatService
						.getState()) {
					bConnected = true;
				} else {
					bConnected = false;
				}
			} else {
				bConnected = false;
			}
			break;
			default:
				
		}
		return bConnected;
	}

	public void disConnectDevice() {
		if (mBluetoothChatService != null) {
			mBluetoothChatService.stop();
		}
	}

	/**
	 * 体温测量
	 * 
	 * @param listener
	 * @param healthData
	 */
	public void setHealthTempGMDeviceConnectHandler(
			OnHealthDeviceConnectTempGmListener listener,
			HealthReportAllData.HealthReportData healthData) {

		// Each call builds a new service with a new handler bound to this listener and this
		// HealthReportData, replacing the previous reference; later results are written onto this
		// healthData object.
		mBluetoothChatService = new BluetoothChatService(UiUtil.getContext(),
				new HealthDeviceConnectTempGmHandler(listener, healthData));
	}

	public void openBluetooth(Activity activity) {
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter == null) {
			ToastUtil.showLongToast(UiUtil.getContext(), "本机没有找到蓝牙硬件或驱动");
			return;
		}

		if (!mBluetoothAdapter.isEnabled()) {
			// With Bluetooth off, this asks the user to enable it using request code 1 and returns
			// without pairing, so pairing only happens on a later call made while the adapter is
			// enabled.
			Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			activity.startActivityForResult(mIntent, 1);
		} else {
			// Discovery started here is cancelled in connectDevice before connecting.
			mBluetoothAdapter.startDiscovery();
			pairBluetooth();
		}
	}

	public void pairBluetooth() {
		LogUtil.d("   pairBluetooth");
		// Only already bonded devices are examined, so a thermometer that was never bonded is not
		// found by this path.
		Set<BluetoothDevice> pairedDevices = mBluetoothAdapter.getBondedDevices();
		// If there are paired devices
		if (pairedDevices.size() > 0) {
			// Loop through paired devices
			for (BluetoothDevice device : pairedDevices) {
				pairBluetoothPwd(device);
			}
		}
	}

	public void pairBluetoothPwd(BluetoothDevice device) {
		// getName can return null; calling equals on the constant keeps that case false.
		if (DEVICE_NAME.equals(device.getName())) {
			startPair(device.getAddress(), DEVICE_PAIR_PWD);
		}
	}

	public void startPair(String strAddr, String strPsw) {
		if (!mBluetoothAdapter.isEnabled()) {
			mBluetoothAdapter.enable();
		}
		boolean result = false;

		if (!BluetoothAdapter.checkBluetoothAddress(strAddr)) { // 检查蓝牙地址是否有效
			LogUtil.d("", "devAdd un effient!");
		}

		BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(strAddr);

		// A device that is already bonded skips the PIN and bonding steps and connects directly;
		// otherwise both ClsUtils calls must return true before connecting.
		if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
			LogUtil.d("未绑定");

			boolean isPin = ClsUtils.setPin(device.getClass(), device, strPsw); // 手机和蓝牙采集器配对前绑定
			boolean isBond = ClsUtils.createBond(device.getClass(), device);
			LogUtil.d("未绑定" + isPin + " >>>>>>>  " + isBond);

			result = isPin && isBond;
		} else {
			LogUtil.d("已绑定");
			result = true;
		}

		if (result) {
			LogUtil.d("gyw result 设备已绑定 : " + result);
			connectDevice(device);
		}

	}

	public void connectDevice(BluetoothDevice device) {
		// Cancels the discovery started in openBluetooth, since an active scan slows connection
		// attempts on Android.
		mBluetoothAdapter.cancelDiscovery();
		String name = device.getName();
		String address = device.getAddress();
		LogUtil.d("name===" + name);
		LogUtil.d("address===" + address);

		// Requires setHealthTempGMDeviceConnectHandler to have created the service first.
		mBluetoothChatService.connect(device);
	}

	/**
	 * mBluetoothChatService 不为空且处于未连接状态时，重新开始服务。
	 */
	public void startBluetoothService() {
		if (mBluetoothChatService != null) {
			// Starts only from state 0; a service that is connecting or connected is left alone,
			// and a null service does nothing.
			if (mBluetoothChatService.getState() == 0) {
				LogUtil.d("gyw  >>>>>>>>>>>>>>>>>>>> start ");
				mBluetoothChatService.start();
			}
		}
	}

	/**
	 * Both callbacks receive the same HealthReportData object that was passed to
	 * setHealthTempGMDeviceConnectHandler, mutated in place.
	 */
	public interface OnHealthDeviceTestTempGmListener {
		void onTestSuccessTemp(HealthReportAllData.HealthReportData healthData);

		void onTestFailedTemp(HealthReportAllData.HealthReportData healthData);

	}

	public interface OnHealthDeviceConnectTempGmListener extends
			OnHealthDeviceTestTempGmListener {
		void connectSuccessDevice();

		void connectFailedDevice();

		void startConnectDevice();

	}

	/**
	 * The no-argument Handler constructor binds to the Looper of the creating thread, so messages
	 * are handled on that thread.
	 */
	private class HealthDeviceConnectTempGmHandler extends Handler {
		private OnHealthDeviceConnectTempGmListener listener;
		private HealthReportAllData.HealthReportData healthData;

		public HealthDeviceConnectTempGmHandler(
				OnHealthDeviceConnectTempGmListener listener,
				HealthReportAllData.HealthReportData healthData) {
			this.listener = listener;
			this.healthData = healthData;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_STATE_CHANGE:
				LogUtil.d("MESSAGE_STATE_CHANGE:>>>>>>>>>>>>>>>>>>>>> "
						+ msg.arg1);
				// 连接状态：3 已连接，2 连接中，1 和 0 未连接
				switch (msg.arg1) {
				case BluetoothChatService.STATE_CONNECTED:
					listener.connectSuccessDevice();
					break;
				case BluetoothChatService.STATE_CONNECTING:
					listener.startConnectDevice();
					break;
				case BluetoothChatService.STATE_LISTEN:
				case BluetoothChatService.STATE_NONE:
					LogUtil.d( " >>> 连接失败 ");
					listener.connectFailedDevice();
					break;
				}
				break;
			case MESSAGE_DEVICE_NAME:
				break;
			case CONNECT_LOST:
				// Lost and failed connections fill the report the same way except for the judge
				// text: submit off, back allowed, value "0".
				healthData.rs_isCanSubmit = false;
				healthData.rs_isCanBack = true;
				healthData.name = "temperature";
				healthData.value = "0"; // 设备关掉和连接失败没有温度
				healthData.judge = "设备关机";
				listener.onTestFailedTemp(healthData);
				// Null when openBluetooth was never called or found no adapter.
				if (mBluetoothAdapter != null) {
					mBluetoothAdapter.cancelDiscovery();
				}
				break;
			case CONNECT_FAIL:
				healthData.rs_isCanSubmit = false;
				healthData.rs_isCanBack = true;
				healthData.name = "temperature";
				healthData.value = "0"; // 设备关掉和连接失败没有温度
				healthData.judge = "连接失败";
				listener.onTestFailedTemp(healthData);
				if (mBluetoothAdapter != null) {
					mBluetoothAdapter.cancelDiscovery();
				}
				break;
			case MESSAGE_READ:
				// Flags and value are reset before parsing, so a read that does not split into
				// exactly four parts leaves value "__", both flags false, and makes no listener
				// call.
				healthData.rs_isCanSubmit = false;
				healthData.rs_isCanBack = false;
				
				healthData.name = "temperature";
				healthData.value = "__";
				
				byte[] readBuf = (byte[]) msg.obj;
				String str;
				try {
					// msg.arg1 is the count of valid bytes in readBuf, and getHexString appends
					// "###" after each byte.
					str = getHexString(readBuf, 0, msg.arg1);
					LogUtil.d("str===" + str);
					String[] strArr = str.split("###");
					// String.split drops the trailing empty part, so four parts means a four-byte
					// read; for example bytes 0A 01 6D 55 give "0a###01###6d###55###", which
					// splits to ["0a","01","6d","55"], and parts 1 and 2 join to "016d".
					if (strArr.length == 4) {
						String sixteenStr = strArr[1] + strArr[2];
						String ten = TransfUtil.sixteenToTen(sixteenStr);
						LogUtil.d("sixteenStr===" + sixteenStr);
						LogUtil.d("ten===" + ten);
						
						// The converted string is stored as the value and is also parsed as a
						// float for the range judgement and the alarm flag.
						healthData.value = ten;
						healthData.rs_time = TransfUtil.formatHealthInputTime(System.currentTimeMillis());
						healthData.collect_time = TransfUtil.formatHealthInputTime(healthData.rs_time);
						healthData.judge = CheckDataRange.CheckTem(Float.parseFloat(ten));
						healthData.isalarm = CheckDataRange.CheckTemAlarm(Float.parseFloat(ten));
						
						// Only a parsed reading turns on submit and back before onTestSuccessTemp
						// is called.
						healthData.rs_isCanSubmit = true;
						healthData.rs_isCanBack = true;
						
						listener.onTestSuccessTemp(healthData);
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				break;
			}
		}
	}

	/**
	 * Lowercase hex digits, indexed by a nibble value from 0 to 15.
	 */
	char HEX_CHAR_TABLE[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
			'a', 'b', 'c', 'd', 'e', 'f' };

	/**
	 * Reads bytes[index] through bytes[index+len-1]; each byte becomes two lowercase hex digits
	 * followed by "###", so len 0 returns an empty string.
	 */
	public String getHexString(byte[] bytes, int index, int len)
			throws UnsupportedEncodingException {
		StringBuffer sb = new StringBuffer();
		for (int i = index; i < index + len; i++) {
			// Masking with 0xff turns a signed byte such as -1 into 255, so the high and low
			// nibbles are both 15 and give "ff" instead of a negative index.
			int bt = bytes[i] & 0xff;
			sb.append(HEX_CHAR_TABLE[bt >>> 4]);
			sb.append(HEX_CHAR_TABLE[bt & 0x0f]);
			sb.append("###");
		}
		return sb.toString();
	}
}
