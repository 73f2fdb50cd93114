/*
 * Pairs a Bluetooth thermometer and connects to it, then opens the device test page. initData
 * registers two broadcast receivers and hands the listener and a shared report object to the
 * temperature device manager singleton. When a device is found, one receiver sets its PIN and the
 * other asks the manager to pair it. Bond-state broadcasts drive the progress dialog, and a
 * completed bond is passed back to the manager to connect. The manager answers through the
 * listener: a successful connection opens the test page, and each test result is posted on
 * EventBus.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.quatelix.ihealthkeeper.activitys.rs.HealthContainerActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.ClsUtils;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthDeviceManager;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthTempGMDeviceManager;

import de.greenrobot.event.EventBus;

/**
 * 蓝牙设备联调连接页面
 */
public class MineLinkTemperatureGMDeviceFragment extends BaseLinkDeviceFragment {

    /**
     * Singleton fetched in initData, which reports connection progress and temperature results
     * back through listener.
     */
    private RsHealthTempGMDeviceManager mDeviceManager;

    @Override
    protected void initData() {

        // Created before it is handed to the manager below, so the manager and this fragment hold
        // the same report object.
        mHealthData = new HealthReportAllData.HealthReportData();

        //registered BroadcastReceiver
        IntentFilter connectFilter = new IntentFilter();
        // ACTION_FOUND is in both filters, so every found device reaches both receivers:
        // bluetoothConnectReceiver sets its PIN and bluetoothFroundReceiver requests pairing.
        connectFilter.addAction(BluetoothDevice.ACTION_FOUND);//搜索发现设备
        connectFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED); //状态改变 
        connectFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        connectFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // onDestroy unregisters both receivers, and unregisterReceiver throws
        // IllegalArgumentException for a receiver that was never registered, so initData must run
        // before the fragment is destroyed.
        mContext.registerReceiver(bluetoothConnectReceiver, connectFilter);

        //Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        //Indicate scanning has finished
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        mContext.registerReceiver(bluetoothFroundReceiver, filter);

        mDeviceManager = RsHealthTempGMDeviceManager.getInstance();
        mDeviceManager.setHealthTempGMDeviceConnectHandler(listener, mHealthData);
    }

    private HealthReportAllData.HealthReportData mHealthData;

    /**
     * Passes the inherited health type and device type strings to the test page under the argument
     * keys that page reads.
     */
    private void enterNextActivity() {

        Bundle bundle = new Bundle();
        LogUtil.d("mHealthType :  " + mHealthType + "  mDeviceType :" + mDeviceType);

        bundle.putString("arg_param1", mHealthType);
        bundle.putString("arg_param2", mDeviceType);
        HealthContainerActivity.startA(bundle, HealthContainerActivity.HealthPageType.HEALTH_DEVICE_TEST_FRAGMENT);
    }

    public static RsBaseFragment instance(Bundle bundle) {
        MineLinkTemperatureGMDeviceFragment fragment = new MineLinkTemperatureGMDeviceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 下一步操作，判断是否匹配
     *
     * @param mDeviceType 设备类型
     */
    @Override
    public void nextBtnClick(String mDeviceType) {

        // A connected pc304 device is reset and disconnected first, before the thermometer is
        // handled.
        if (RsHealthDeviceManager.isConnectDevices("device_pc304")) {
            RsHealthDeviceManager.getInstance().resetHealthDeviceStatus();
            RsHealthDeviceManager.getInstance().disConnectDevice();
        }

        // If the thermometer is already connected, pairing is skipped and the test page opens at
        // once. Otherwise only the dt_8861 type starts Bluetooth, and any other type does nothing.
        if (mDeviceManager.isConnectDevices("device_dt_8861")) {
            ToastUtil.showShortToast(UiUtil.getContext(), "您已经绑定该了设备");
            enterNextActivity();
        } else if ("device_dt_8861".equals(mDeviceType)) {
            mDeviceManager.openBluetooth(mActivity);
        }
    }

    /** 搜索到设备事件 */
    private final BroadcastReceiver bluetoothFroundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("bluetoothFroundReceiver");
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Overwrites the shared device field, which the other receiver also writes for the
                // same broadcast.
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // A found device that is already bonded is skipped here and gets no pairing
                // request.
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    LogUtil.d("getName===" + device.getName());
                    mDeviceManager.pairBluetoothPwd(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                LogUtil.d("ACTION_DISCOVERY_FINISHED");
            }
        }
    };

    /**
     * Last device taken from a broadcast extra by either receiver.
     */
    private BluetoothDevice device;

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bluetoothFroundReceiver != null) {
            mContext.unregisterReceiver(bluetoothFroundReceiver);
        }
        if (bluetoothConnectReceiver != null) {
            mContext.unregisterReceiver(bluetoothConnectReceiver);
        }
    }

    /**
     * 广播接收器，处理发现设备和配对状态改变
     */
    BroadcastReceiver bluetoothConnectReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("bluetoothConnectReceiver");
            String action = intent.getAction();
            // 发现设备 
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        // Sets the fixed PIN on every found device, bonded or not, so the pairing
                        // requested by the other receiver can complete.
                        ClsUtils.setPin(device.getClass(), device, "1234");
                // 状态改变的广播 
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                LogUtil.d("State : " + device.getBondState());
                //状态 
                switch (device.getBondState()) {
                    case BluetoothDevice.BOND_NONE:
                        LogUtil.d("State :  " + " + 蓝牙配对失败!");
                        dismissRsProgress();
                        break;
                    case BluetoothDevice.BOND_BONDING:
                        LogUtil.d("State :  " + " + 蓝牙配对中......");
                        showRsProgress();
                        break;
                    case BluetoothDevice.BOND_BONDED:
                        LogUtil.d("State :  " + " + 蓝牙配对成功!");
                        dismissRsProgress();
                        mDeviceManager.connectDevice(device);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Callbacks the manager calls after connectDevice or openBluetooth. The three connect
     * callbacks manage the dialog and navigation, and the two test callbacks forward results.
     */
    RsHealthTempGMDeviceManager.OnHealthDeviceConnectTempGmListener listener = new RsHealthTempGMDeviceManager.OnHealthDeviceConnectTempGmListener() {
        @Override
        public void startConnectDevice() {
            showRsProgress();
        }

        @Override
        public void connectSuccessDevice() {
            dismissRsProgress();
            enterNextActivity();
        }

        @Override
        public void connectFailedDevice() {
            dismissRsProgress();
            ToastUtil.showLongToast(UiUtil.getContext(), "连接失败");
        }

        @Override
        public void onTestSuccessTemp(HealthReportAllData.HealthReportData healthData) {
            // Success and failure both post the report as it is, so EventBus subscribers can tell
            // them apart only by the report's contents.
            EventBus.getDefault().post(healthData);
        }

        @Override
        public void onTestFailedTemp(HealthReportAllData.HealthReportData healthData) {
            EventBus.getDefault().post(healthData);
        }
    };

}
