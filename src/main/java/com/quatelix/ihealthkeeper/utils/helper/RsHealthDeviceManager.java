/*
 * Wraps a Bluetooth health-device SDK: it starts its receive service, builds the intent for the
 * connect screen, reports and drops the connection, and turns device messages into results for a
 * UI. Callers install one of two Handler subclasses into the SDK's static receiver or into a PC300
 * draw thread. Each incoming message updates one caller-owned HealthReportData in place and then
 * calls the matching listener method. Both handlers use the shared singleton to reset status and
 * disconnect when the device reports shutdown or disconnect. The connection state itself lives in
 * static fields of MyBluetoooth and in the static isConnectPc80b flag.
 */
package com.quatelix.ihealthkeeper.utils.helper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quatelix.ihealthkeeper.health.creative.ConnectActivity;
import com.quatelix.ihealthkeeper.health.creative.draw.DrawThreadPC300;
import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData;
import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData.HealthReportData;
import com.quatelix.ihealthkeeper.utils.CheckDataRange;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.sdk.creative.ble.MyBluetoooth;
import com.quatelix.sdk.creative.service.ReceiveService;
import com.quatelix.sdk.creative.service.StaticReceive;

/**
 * Eagerly created singleton; the nested handlers reach it through the static instance field to
 * reset and disconnect the device.
 */
public class RsHealthDeviceManager {
    private static RsHealthDeviceManager instance = new RsHealthDeviceManager();

    private RsHealthDeviceManager() {
    }

    public static RsHealthDeviceManager getInstance() {
        return instance;
    }

    /**
     * Callbacks for the PC300-style handler; every method except the two device-state ones
     * receives the same HealthReportData object, already updated for that event.
     */
    public interface OnHealthDeviceTestListener {
        void onTestStartBloodPressure(HealthReportData healthData);

        void onTestDoingBloodPressure(HealthReportData healthData);

        void onTestSuccessBloodPressure(HealthReportData healthData);

        void onTestFailedBloodPressure(HealthReportData healthData);

        void onTestSuccessBloodSugar(HealthReportData healthData);

        void onTestStartEcg(HealthReportData healthData);

        void onTestEndEcg(HealthReportData healthData);

        void onTestAbnormalEcg(HealthReportData healthData);

        void onTestSuccessEcg(HealthReportData healthData);

        void onTestSuccessTemperature(HealthReportData healthData);

        void onTestSuccessBloodOxygen(HealthReportData healthData);

        void onTestFailedBloodOxygen(HealthReportData healthData);

        void onHealthDeviceShutdown();

        void onHealthDeviceDisConnect();
    }


    /**
     * Callbacks for the PC-80B ECG handler; like the other listener, each call passes the one
     * shared HealthReportData after it has been changed.
     */
    public interface OnHealthEcgPc80bDeviceTestListener {
        void onTestStartEcgPc80b(HealthReportData healthData);

        void onTestIngEcgPc80b(HealthReportData healthData);

        void onTestSuccessEcgPc80b(HealthReportData healthData);

        void onTestTimeOutEcgPc80b(HealthReportData healthData);
    }


    /**
     * Sent as the value of the DEVICE_NAME extra in the disconnect broadcast, not as a device
     * type.
     */
    public static final String CNNECTED_DEVICE_NAME = "CONNAME";
    public static final String DEVICE_NAME = "device";

    private int nTransMode = 0;
    /**
     * Static and volatile so that a write from the PC-80B handler is visible on other threads;
     * only message 526 sets it to true, and nothing here clears it.
     */
    public volatile static boolean isConnectPc80b = false;

    /**
     * 判断是否连接设备
     *
     * @param deviceType 连接设备的类型
     * @return 返回的boolean是否连接
     */
    public static boolean isConnectDevices(String deviceType) {
        boolean isConnectDevice = false;
        // Both known types read the same MyBluetoooth.isConnected flag, any other string gives
        // false, and a null deviceType throws NullPointerException, because a switch on a null
        // String does.
        switch (deviceType) {
            case "device_pc_80b":

                isConnectDevice = MyBluetoooth.isConnected;
                break;

            case "device_pc304":

                isConnectDevice = MyBluetoooth.isConnected;
                break;

        }

        return isConnectDevice;
    }

    /**
     * Reads the SDK's global flag, so it does not depend on which device type was connected.
     */
    public boolean isConnectDevice() {
        /**
         * isConnected 当前设备连接状态，true表示已经连接，false表示没有连接
         */
        return MyBluetoooth.isConnected;
    }

    /**
     * 准备连接设备的方法
     */
    public void prepareConnectDevice() {
        // Starts ReceiveService with the application context; it needs to be running before a
        // connection can deliver messages.
        UiUtil.getContext().startService(new Intent(UiUtil.getContext(), ReceiveService.class));
    }

    /**
     * 创建一个连接intent
     *
     * @param deviceType 连接设备的类型
     * @return 返回的连接intent
     */
    public Intent getConnectIntent(String deviceType) {

        // The DEVICE_NAME extra tells ConnectActivity which model to use: 1 for "device_pc_80b", 0
        // for "device_pc304", and no extra at all for any other string.
        Intent intent = new Intent(UiUtil.getContext(), ConnectActivity.class);

        switch (deviceType) {
            case "device_pc_80b":

                LogUtil.d("  TYPE_DEVICE_PC_80B  ");

                /**
                 *  device 的类型 代表该设备是PC_80B还是PC304
                 */
                intent.putExtra(DEVICE_NAME, 1);
                break;

            case "device_pc304":

                LogUtil.d("  TYPE_DEVICE_PC304  ");

                intent.putExtra(DEVICE_NAME, 0);
                break;

            default:
                break;

        }

        return intent;

    }

    /**
     * Writes the SDK's global status directly; the handlers call this before disconnecting on
     * shutdown or disconnect messages.
     */
    public void resetHealthDeviceStatus() {
        /**
         * 重置设备状态为0
         */
        MyBluetoooth.bluStatus = 0;
    }

    public void disConnectDevice() {
        // Broadcasts the "disconnect" action only while the SDK reports a live connection, so
        // calling this when nothing is connected sends nothing.
        if (isConnectDevice()) {
            UiUtil.getContext().sendBroadcast(
                    new Intent("disconnect").putExtra(
                            DEVICE_NAME, CNNECTED_DEVICE_NAME));
        }
    }

    /**
     * The new handler is built on the calling thread, and Handler's no-argument constructor binds
     * to that thread's Looper, so call this from a Looper thread such as the main thread.
     */
    public void setHealthDeviceTestHandler(OnHealthDeviceTestListener listener, HealthReportData healthData) {
        StaticReceive.setmHandler(new HealthDeviceTestHandler(listener, healthData));

    }

    /**
     * Routes the ECG wave drawing thread's messages through the same handler logic; a null draw
     * thread throws before anything is installed.
     */
    public void setHealthDevicesEcgTestHandler(OnHealthDeviceTestListener listener, HealthReportData healthData, DrawThreadPC300 mDrawRunablePC300) {
        mDrawRunablePC300.setmHandler(new HealthDeviceTestHandler(listener, healthData));

    }

    /**
     * Stops the SDK's static receiver; after this, messages no longer reach an installed handler
     * through StaticReceive.
     */
    public void unRegiestListener() {
        StaticReceive.StopReceive();
    }

    /**
     * Decodes PC300 messages by msg.what; each branch sets name, value, judge and the two rs_isCan
     * flags on healthData before calling the listener.
     */
    private static class HealthDeviceTestHandler extends Handler {
        private OnHealthDeviceTestListener listener;
        private HealthReportAllData.HealthReportData healthData;

        /**
         * Keeps strong references to the listener and the report object for as long as the SDK
         * holds this handler.
         */
        public HealthDeviceTestHandler(OnHealthDeviceTestListener listener, HealthReportData healthData) {
            this.listener = listener;
            this.healthData = healthData;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Default shown value; any branch that does not overwrite it leaves "0" in
            // healthData.value, as in case 522 with an arg1 other than 1 or 2.
            String levlel_result = "0";

            switch (msg.what) {
                //pc300测量血氧时返回的数据
                case 515:
                    // Blood-oxygen result: the extras bProbe and nSpO2 come in the Bundle, not in
                    // arg1 or obj.
                    Bundle b = msg.getData();
                    healthData.rs_isCanSubmit = false;
                    healthData.rs_isCanBack = false;
                    healthData.name = "oxygen";

                    // When bProbe is false, the flags stay false, the value is left unchanged, and
                    // no listener method is called.
                    if (b.getBoolean("bProbe")) {//判断是否抽脱

                        levlel_result = "__";
                        // Readings above 100 are kept as "__"; for example, nSpO2 120 shows "__",
                        // but judge and isalarm are still computed from 120.
                        healthData.value = levlel_result;
                        //判断血氧的范围
                        if (b.getInt("nSpO2") <= 100) {
                            levlel_result = b.getInt("nSpO2") + "";
                        }

                        //设置测量结果
                        healthData.value = levlel_result;

                        healthData.rs_isCanSubmit = true;
                        healthData.rs_isCanBack = true;

                        //数据添加测试时间
                        healthData.rs_time = TransfUtil.formatHealthInputTime(System.currentTimeMillis());
                        //数据添加收集时间
                        healthData.collect_time = TransfUtil.formatHealthInputTime(healthData.rs_time);

                        healthData.judge = CheckDataRange.CheckBloodOxygen(b.getInt("nSpO2"));

                        healthData.isalarm = CheckDataRange.CheckBloodOxygenAlarm(b.getInt("nSpO2"));

                        listener.onTestSuccessBloodOxygen(healthData);
                    }
                    break;

                // Temperature: nResultStatus 0 shows the float nTmp, 1 shows "L", 2 shows "H", and
                // any other status keeps "__".
                case 517:
                    healthData.rs_isCanSubmit = false;
                    healthData.rs_isCanBack = false;
                    healthData.name = "temperature";
                    levlel_result = "__";

                    //设置测量结果
                    healthData.value = levlel_result;
                    b = msg.getData();
                    if (b.getInt("nResultStatus") == 0) {
                        levlel_result = msg.getData().getFloat("nTmp") + "";
                    } else if (b.getInt("nResultStatus") == 1) {
                        levlel_result = "L";
                    } else if (b.getInt("nResultStatus") == 2) {
                        levlel_result = "H";
                    }

                    //设置测量结果
                    healthData.value = levlel_result;

                    //数据添加测试时间
                    healthData.rs_time = TransfUtil.formatHealthInputTime(System.currentTimeMillis());
                    //数据添加收集时间
                    healthData.collect_time = TransfUtil.formatHealthInputTime(healthData.rs_time);

                    // judge and isalarm always use nTmp, even when the shown value is "L" or "H",
                    // and the result is always marked submittable.
                    healthData.judge = CheckDataRange.CheckTem(msg.getData().getFloat("nTmp"));
                    healthData.isalarm = CheckDataRange.CheckTemAlarm(msg.getData().getFloat("nTmp"));
                    healthData.rs_isCanSubmit = true;
                    healthData.rs_isCanBack = true;

                    listener.onTestSuccessTemperature(healthData);

                    break;

                // Blood sugar uses arg1 as status and msg.obj as a Float reading, with the same
                // 0/1/2 mapping to the reading, "L" and "H".
                case 518:
                    healthData.rs_isCanSubmit = false;
                    healthData.rs_isCanBack = false;
                    healthData.name = "bloodGlucose";
                    levlel_result = "__";

                    //设置测量结果
                    healthData.value = levlel_result;
                    if (msg.arg1 == 0) {
                        levlel_result = (Float) msg.obj + "";

                    } else if (msg.arg1 == 1) {
                        levlel_result = "L";
                    } else if (msg.arg1 == 2) {
                        levlel_result = "H";
                    }


                    //设置测量结果
                    healthData.value = levlel_result;

                    //数据添加测试时间
                    healthData.rs_time = TransfUtil.formatHealthInputTime(System.currentTimeMillis());
                    //数据添加收集时间
                    healthData.collect_time = TransfUtil.formatHealthInputTime(healthData.rs_time);

                    // The Float cast of msg.obj runs whatever arg1 is; for example, arg1 1 with
                    // obj 1.2 shows "L" but judges 1.2.
                    healthData.judge = CheckDataRange.CheckBloodSugar((Float) msg.obj);
                    healthData.isalarm = CheckDataRange.CheckBloodSugarAlarm((Float) msg.obj);
                    healthData.rs_isCanSubmit = true;
                    healthData.rs_isCanBack = true;

                    listener.onTestSuccessBloodSugar(healthData);

                    break;

                // Shutdown and disconnect are handled the same way: reset bluStatus, broadcast a
                // disconnect if still connected, then notify the listener.
                case 519:
                    instance.resetHealthDeviceStatus();
                    instance.disConnectDevice();

                    listener.onHealthDeviceShutdown();
                    break;

                case 520:
                    instance.resetHealthDeviceStatus();
                    instance.disConnectDevice();

                    listener.onHealthDeviceDisConnect();
                    break;

                // ECG: name and value are reset first; arg1 then selects start (0), end (1) or
                // result (2), and any other arg1 only leaves value as "__".
                case 521:

                    healthData.name = "ECG";
                    levlel_result = "__";
                    healthData.value = levlel_result;

                    switch (msg.arg1) {
                        //开始测量
                        case 0:
                            healthData.rs_isCanSubmit = false;
                            healthData.rs_isCanBack = false;

                            //设置测量结果
                            healthData.judge = "开始测量";

                            // Clearing on both start and end keeps samples from an earlier run out
                            // of the next report.
                            if (healthData.ecgDataList.size() > 0) {
                                healthData.ecgDataList.clear();
                            }

                            listener.onTestStartEcg(healthData);
                            break;

                        //结束测量
                        case 1:
                            // Ending allows going back but not submitting, because no result value
                            // was produced.
                            healthData.rs_isCanSubmit = false;
                            healthData.rs_isCanBack = true;

                            //设置测量结果
                            healthData.judge = "测量终止";

                            if (healthData.ecgDataList.size() > 0) {
                                healthData.ecgDataList.clear();
                            }

                            listener.onTestEndEcg(healthData);
                            break;

                        //测量结果
                        case 2:
                            // An arg2 of 255 marks an abnormal waveform; otherwise
                            // String.valueOf(msg.obj) becomes the value and is passed to CheckEcg.
                            if (msg.arg2 == 255) {
                                //设置测量结果
                                healthData.judge = "波形异常";

                                healthData.rs_isCanSubmit = false;
                                healthData.rs_isCanBack = true;

                                listener.onTestAbnormalEcg(healthData);
                            } else {
                                //转换为String类型 valueOf()
                                levlel_result = String.valueOf(msg.obj);

                                //设置测量结果
                                healthData.value = levlel_result;
                                //数据添加测试时间
                                healthData.rs_time = TransfUtil.formatHealthInputTime(System.currentTimeMillis());
                                //数据添加收集时间
                                healthData.collect_time = TransfUtil.formatHealthInputTime(healthData.rs_time);
                                healthData.judge = CheckDataRange.CheckEcg(String.valueOf(msg.obj));
                                healthData.isalarm = CheckDataRange.CheckEcgAlarm(String.valueOf(msg.obj));
                                healthData.rs_isCanSubmit = true;
                                healthData.rs_isCanBack = true;

                                listener.onTestSuccessEcg(healthData);
                            }

                            break;
                    }

                    break;

                // Blood pressure start: judge is set to the start text whatever arg1 is; only arg1
                // 1 or 2 gives the "__/__" placeholder, and any other arg1 shows "0".
                case 522:

                    //设置测量结果
                    healthData.judge = "开始测量";

                    healthData.name = "bloodPressure";

                    switch (msg.arg1) {
                        case 1:
                        case 2:
                            levlel_result = "__/__";
                            break;

                    }

                    //设置测量结果
                    healthData.value = levlel_result;

                    healthData.rs_isCanSubmit = false;
                    healthData.rs_isCanBack = true;

                    listener.onTestStartBloodPressure(healthData);
                    break;

                // Live cuff pressure arrives in arg2 and is shown as "<pressure>/__".
                case 523:

                    healthData.judge = "正在测量";

                    healthData.name = "bloodPressure";
                    // Rewrites msg.arg2 itself, so a reading of 320 shows "120/__"; 310 or less is
                    // shown unchanged.
                    if (msg.arg2 > 310) {
                        msg.arg2 = 120;
                    }
                    //设置测量结果
                    healthData.value = msg.arg2 + "/__";

                    healthData.rs_isCanSubmit = false;
                    healthData.rs_isCanBack = false;

                    listener.onTestDoingBloodPressure(healthData);
                    break;

                // Final blood pressure: nSYS, nDIA, nGrade and nBPErr come from the Bundle, and
                // nGrade is read but not used here.
                case 524:
                    b = msg.getData();

                    int sys = b.getInt("nSYS");
                    int dia = b.getInt("nDIA");
                    int nGrade = b.getInt("nGrade");
                    int nBPErr = b.getInt("nBPErr");

                    // Only nBPErr equal to 10 takes the success path; any other code becomes a
                    // failure, with the code stored in rs_errorCode.
                    if (nBPErr == 10) {
                        // Same cap as the live reading: sys 320 with dia 80 gives "120/80", and
                        // both checks receive 120.
                        if (sys > 310) {
                            sys = 120;
                        }
                        //设置测量结果
                        levlel_result = sys + "/" + dia;
                        healthData.value = levlel_result;

                        //数据添加测试时间
                        healthData.rs_time = TransfUtil.formatHealthInputTime(System.currentTimeMillis());
                        //数据添加收集时间
                        healthData.collect_time = TransfUtil.formatHealthInputTime(healthData.rs_time);
                        healthData.judge = CheckDataRange.CheckBloodPressure(sys,dia);
                        healthData.isalarm = CheckDataRange.CheckBloodPressureAlarm(sys,dia);

                        healthData.rs_isCanSubmit = true;
                        healthData.rs_isCanBack = true;

                        healthData.name = "bloodPressure";

                        listener.onTestSuccessBloodPressure(healthData);
                    } else {

                        // A failed reading can be abandoned but not submitted, and it keeps
                        // "__/__" as its value.
                        healthData.rs_isCanSubmit = false;
                        healthData.rs_isCanBack = true;

                        healthData.name = "bloodPressure";

                        healthData.judge = "测量失败";

                        //设置测量结果
                        healthData.value = "__/__";
                        healthData.rs_errorCode = nBPErr;

                        listener.onTestFailedBloodPressure(healthData);
                    }

                    break;

                // Received and ignored, so it produces no listener call.
                case 525:

                    break;
            }

        }
    }

    /**
     * Decodes PC-80B ECG messages; it shares the ECG message code 521 with the PC300 handler, but
     * its arg1 values are 4, 5, 6 and 0x210.
     */
    private static class HealthEcgPc80bDeviceTestHandler extends Handler {
        private OnHealthEcgPc80bDeviceTestListener listener;
        private HealthReportAllData.HealthReportData healthData;

        public HealthEcgPc80bDeviceTestHandler(OnHealthEcgPc80bDeviceTestListener listener, HealthReportData healthData) {
            this.listener = listener;
            this.healthData = healthData;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Stays "0" only for messages that never reach a branch writing value; every 521
            // branch sets "__" first.
            String levlel_result = "0";

            switch (msg.what) {
                // The first 526 message switches the static connection flag on; the handler does
                // not read it.
                case 526:
                    LogUtil.d("  >>>>>>>>> 电量  ");
                    isConnectPc80b = true;
                    break;


                // pc80b 测心电的时候用到
                case 521:

                    healthData.name = "ECG";

                    levlel_result = "__";
                    healthData.value = levlel_result;

                    // arg1 selects the phase: 4 prepare, 5 measuring, 6 finished, 0x210 timeout;
                    // any other arg1 leaves only name and value reset.
                    switch (msg.arg1) {
                        //准备测量
                        case 4:
                            healthData.rs_isCanSubmit = false;
                            healthData.rs_isCanBack = false;

                            //设置测量结果
                            healthData.judge = "准备测量";

                            // A lead-off flag replaces the prepare text with the lead-off text,
                            // and the sample list is still cleared.
                            if (msg.getData().getBoolean("bLeadoff")) {
                                //设置测量结果
                                healthData.judge = "导联脱落";
                            }

                            if (healthData.ecgDataList.size() > 0) {
                                healthData.ecgDataList.clear();
                            }

                            listener.onTestStartEcgPc80b(healthData);
                            break;

                        //正在测量
                        case 5:
                            healthData.rs_isCanSubmit = false;
                            healthData.rs_isCanBack = false;

                            //设置测量结果
                            healthData.judge = "正在测量";
                            Bundle b = msg.getData();

                            if (b.getBoolean("bLeadoff")) {
                                //设置测量结果
                                healthData.judge = "导联脱落";
                            }

                            b.getInt("nTransMode");
                            int nHR = b.getInt("nHR");
                            // A heart rate of 0 keeps "__", so a report never shows "0" as a live
                            // rate.
                            if (nHR != 0) {
                                levlel_result = String.valueOf(nHR);
                            }

                            //设置测量结果
                            healthData.value = levlel_result;

                            listener.onTestIngEcgPc80b(healthData);
                            break;

                        //结束测量
                        case 6:
                            // Unlike case 5, nHR is shown even when it is 0, and the value is
                            // always marked submittable whatever nResult holds.
                            b = msg.getData();
                            int nResult = b.getInt("nResult");
                            healthData.rs_errorCode = b.getInt("nResult");
                            //设置测量结果
                            levlel_result = String.valueOf(b.getInt("nHR"));
                            // CheckEcg and CheckEcgAlarm get the same heart-rate string that is
                            // shown; for example, nHR 72 yields value "72".
                            healthData.value = levlel_result;

                            //数据添加测试时间
                            healthData.rs_time = TransfUtil.formatHealthInputTime(System.currentTimeMillis());
                            //数据添加收集时间
                            healthData.collect_time = TransfUtil.formatHealthInputTime(healthData.rs_time);
                            healthData.judge = CheckDataRange.CheckEcg(levlel_result);
                            healthData.isalarm = CheckDataRange.CheckEcgAlarm(levlel_result);

                            healthData.rs_isCanSubmit = true;
                            healthData.rs_isCanBack = true;

                            listener.onTestSuccessEcgPc80b(healthData);
                            break;
                        //超时
                        case 0x210:
                            //设置测量结果
                            healthData.judge = "接受超时";

                            // A timeout leaves the last value as "__" and allows only going back.
                            healthData.rs_isCanSubmit = false;
                            healthData.rs_isCanBack = true;

                            listener.onTestTimeOutEcgPc80b(healthData);
                            break;
                    }
                    break;

                // Only logs; no listener method exists for this message.
                case 527:
                    LogUtil.d(" dev >>>>>>>>>>>  正在测量 ");

                    break;
            }
        }
    }

    /**
     * Installs the PC-80B handler into StaticReceive; like the PC300 setter, it must run on a
     * thread that has a Looper.
     */
    public void setHealthEcgPc80bDeviceTestHandler(OnHealthEcgPc80bDeviceTestListener listener, HealthReportData healthData) {
        StaticReceive.setmHandler(new HealthEcgPc80bDeviceTestHandler(listener, healthData));
    }

}
