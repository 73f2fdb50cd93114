/*
 * Connects a Bluetooth weight scale through the QN BLE library and forwards its readings on
 * EventBus. The Next button checks the device type and then makes sure Bluetooth is on. It asks
 * the system to enable Bluetooth when needed and resumes from onActivityResult. Starting a
 * connection registers qnBleCallback with the scale manager singleton. Its callbacks show or hide
 * the progress dialog, open the weight test page on connect, and post partial or full weight
 * records. After a disconnect the callback is registered again unless the manager is still
 * scanning.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.kitnew.ble.QNBleCallback;
import com.kitnew.ble.QNBleDevice;
import com.kitnew.ble.QNData;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.HealthContainerActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData;
import com.quatelix.ihealthkeeper.utils.CheckDataRange;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthDeviceManager;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthWeightYKBDeviceManager;

import de.greenrobot.event.EventBus;

import java.util.List;

/** 体重秤联调连接页面 */
public class MineLinkWeightYKBDeviceFragment extends BaseLinkDeviceFragment {

    private RsHealthWeightYKBDeviceManager mWeightDeviceManager;

    /**
     * One report object is reused for every reading, so each post sends the same instance with its
     * fields overwritten.
     */
    private HealthReportAllData.HealthReportData mHealthData = new HealthReportAllData.HealthReportData();

    @Override
    protected void initData() {
        mWeightDeviceManager = RsHealthWeightYKBDeviceManager.getInstance();
        mWeightDeviceManager.openQNApiManager();

        // Loaded here because onCompete picks its message by indexing this array with the error
        // code.
        ybkErrArrs = UiUtil.getStringArray(R.array.ykb_err_desc);
    }

    private void enterNextActivity() {
        Bundle bundle = new Bundle();

        // Always passes the gs20g type, whatever type was given to nextBtnClick.
        bundle.putString("arg_param1", "device_gs20g");
        HealthContainerActivity.startA(bundle, HealthContainerActivity.HealthPageType.HEALTH_DEVICE_TEST_WEIGHT_FRAGMENT);
    }

    public static RsBaseFragment instance(Bundle bundle) {
        MineLinkWeightYKBDeviceFragment fragment = new MineLinkWeightYKBDeviceFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * 下一步操作，判断是否匹配
     */
    @Override
    public void nextBtnClick(String mDeviceType) {

        // A connected pc304 device is reset and disconnected before the scale is handled.
        if (RsHealthDeviceManager.isConnectDevices("device_pc304")) {
            RsHealthDeviceManager.getInstance().resetHealthDeviceStatus();
            RsHealthDeviceManager.getInstance().disConnectDevice();
        }

        // Only the gs20g type proceeds. Any other type does nothing.
        if ("device_gs20g".equals(mDeviceType)) {
            openBluetooth();
        }
    }

    public void openBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            ToastUtil.showLongToast(UiUtil.getContext(), "本机没有找到蓝牙硬件或驱动");
            return;
        }
        //如果蓝牙没有开启
        if (!mBluetoothAdapter.isEnabled()) {
            //打开手机蓝牙
            Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            // Request code 1 is the one onActivityResult checks before connecting.
            startActivityForResult(mIntent, 1);
            //系统会返回结果到onActivityResult中
        } else {
            startConnectDevice();
        }
    }

    private String[] ybkErrArrs;

    private void startConnectDevice() {

        // Only registers the callback. The connection events that follow come from the manager
        // through qnBleCallback.
        mWeightDeviceManager.setConnectDeviceCallback(qnBleCallback);

    }

    QNBleCallback qnBleCallback = new QNBleCallback() {

        @Override
        public void onConnectStart(QNBleDevice device) {
            //设备开始连接，显示连接进度框
            showRsProgress();
            LogUtil.d("ykb 开始连接");
        }

        @Override
        public void onConnected(QNBleDevice device) {
            //设备连接成功，进入测量页面
            LogUtil.d("ykb 连接成功");
            dismissRsProgress();
            // The test page opens before the success constant is posted on EventBus.
            enterNextActivity();

            EventBus.getDefault().post(HealthDeviceTestWeightFragment.TYPE_SUCCESS_CONNECTION);
        }


        @Override
        public void onCompete(int errorCode) {
            //reset UI
            dismissRsProgress();
            LogUtil.d("ykb errorCode : " + errorCode);
            // The error code is used directly as an index into the array loaded in initData.
            Toast.makeText(UiUtil.getContext(), ybkErrArrs[errorCode], Toast.LENGTH_LONG).show();
        }

        @Override
        public void onUnsteadyWeight(QNBleDevice device, float weight) {
            //测量体重，返回重量 , 更新体重
            LogUtil.d("ykb weight : " + weight);
            // Only the weight is known yet, so the other seven slots hold placeholders. A weight
            // of 60.5 gives "60.5/__/__/__/__/__/__/__".
            String testValue = (weight) + "/" + "__" + "/" + "__" + "/" + "__" + "/" + "__" + "/" + "__"
                    + "/" + "__" + "/" + "__";

            mHealthData.value = testValue;
            EventBus.getDefault().post(mHealthData);


        }

        @Override
        public void onReceivedStoreData(QNBleDevice device, List<QNData> datas) {
            LogUtil.d("ykb weight : datas " + datas);
        }

        @Override
        public void onReceivedData(QNBleDevice device, QNData data) {
            //测量体重和阻抗信息成功然后发送本次记录信息
            LogUtil.d("ykb weight : data " + data.getAll().toString());

            // Values are read by fixed position in getAll(): 0 to 4, then 8 for bone and 6 for
            // visceral. Muscle has no source and stays a placeholder.
            String weight_weight = data.getAll().get(0).value+"";
            String weight_bmi = data.getAll().get(1).value+"";
            String weight_fat = data.getAll().get(2).value+"";
            String weight_water = data.getAll().get(3).value+"";
            String weight_bmr = data.getAll().get(4).value+"";
            String weight_bone = data.getAll().get(8).value+"";
            String weight_visceral = data.getAll().get(6).value+"";
            String weight_muscle = "__";

            // The BMI is parsed back from its string form to get the judgement and alarm texts.
            String testJudge = CheckDataRange.CheckBmi(Float.valueOf(weight_bmi));
            String testAlarm = CheckDataRange.CheckBmiAlarm(Float.valueOf(weight_bmi));

            // The slot order is weight/bmi/fat/muscle/water/bone/bmr/visceral, which differs from
            // the order the values are read in.
            String testValue = weight_weight + "/" + weight_bmi + "/" + weight_fat + "/" + weight_muscle
                    + "/" + weight_water + "/" + weight_bone + "/" + weight_bmr + "/" + weight_visceral;
            LogUtil.d("ykb weight : testValue " + testValue);

            mHealthData.value = testValue;
            mHealthData.rs_time = TransfUtil.formatHealthInputTime(System.currentTimeMillis());
            // collect_time is formatted from rs_time instead of reading the clock again.
            mHealthData.collect_time  = TransfUtil.formatHealthInputTime(mHealthData.rs_time);
            mHealthData.judge = testJudge;
            mHealthData.isalarm = testAlarm;
            mHealthData.name = "weight";

            EventBus.getDefault().post(mHealthData);
        }

        @Override
        public void onDisconnected(QNBleDevice device) {
            //设备断开连接
            //reset UI
            dismissRsProgress();
            LogUtil.d("ykb errorCode : " + device + "0" + "  isscan : " + mWeightDeviceManager.isScanning());

            ToastUtil.showShortToast(mContext, "连接失败");

            // The failure constant is posted after the toast, so subscribers learn of the drop as
            // well.
            EventBus.getDefault().post(HealthDeviceTestWeightFragment.TYPE_FAILED_CONNECTION);

            // The callback is registered again only when the manager is not scanning, so a dropped
            // scale leads back into a new connection attempt.
            if (!mWeightDeviceManager.isScanning()) {
                startConnectDevice();
            }
        }

    };


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.d(">>>>>>>  onActivityResult ");

        // Only request code 1 with RESULT_OK continues. If the user declines to enable Bluetooth,
        // nothing further happens.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) { // Bluetooth was turned on
            startConnectDevice();
        }
    }
}
