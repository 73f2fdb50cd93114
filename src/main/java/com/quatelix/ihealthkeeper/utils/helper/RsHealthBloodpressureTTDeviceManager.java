/*
 * Keeps one process-wide wrapper around the Bluetooth library's BluetoothManager for a blood
 * pressure monitor. openBloodpressureManager must run first, because it obtains and initialises
 * the manager. start, setHealthBloodpressureTtDeviceTestHandler and disConnectDevice use the field
 * directly, so they need it to be set. isConnectDevices reports the link state for one device
 * type.
 */
package com.quatelix.ihealthkeeper.utils.helper;

import com.iknet.iknetbluetoothlibrary.BluetoothManager;
import com.quatelix.ihealthkeeper.utils.UiUtil;

/**
 *  血压仪的管理
 */
public class RsHealthBloodpressureTTDeviceManager {

    private BluetoothManager bluetoothManager;
    /**
     * Created eagerly when the class loads; the private constructor keeps getInstance returning
     * this same object.
     */
    private static RsHealthBloodpressureTTDeviceManager instance = new RsHealthBloodpressureTTDeviceManager();
    private RsHealthBloodpressureTTDeviceManager() {
    }

    public static RsHealthBloodpressureTTDeviceManager getInstance(){
        return instance;
    }

    public boolean isConnectDevices(String deviceType) {
        // Only "device_bp_88a" is recognised. Any other type, or a manager that has not been
        // opened, reports false.
        switch (deviceType) {
            case "device_bp_88a":
                if(bluetoothManager==null){
                    return false;
                }else{
                    return bluetoothManager.isConnectBT();
                }
        }
        return false;
    }

    //开始测量
    public void start(){
        bluetoothManager.startMeasure();
    }

    //初始化蓝牙管理
    public void openBloodpressureManager() {
        // Uses the application context from UiUtil, and initSDK runs each time this method is
        // called.
        bluetoothManager = BluetoothManager.getInstance(UiUtil.getContext());
        bluetoothManager.initSDK();
    }

    //设置数据监听
    public void setHealthBloodpressureTtDeviceTestHandler(BluetoothManager.OnBTMeasureListener onBTMeasureListener){
        bluetoothManager.startBTAffair(onBTMeasureListener);
    }

    //关闭
    public void disConnectDevice() {
        bluetoothManager.stopMeasure();
    }
}
