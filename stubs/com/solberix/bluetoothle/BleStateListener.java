/**
 * Stand-in for the solberix Bluetooth LE scale library (SHHC-7202 scale): what YKScalesManager
 * reports to its user, always on the thread of its Handler.
 */
package com.solberix.bluetoothle;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface BleStateListener {
    void openBleSettingSuccess();

    void openBleSettingCancel();

    void scanBleScanFound(BluetoothDevice device);

    void scanBleFinish();

    void BleConnectSuccess();

    void BleConnectLost();

    /** The scale asked for the user and got it; weighing starts. */
    void BleWeight();

    /**
     * A finished measurement: the weight in kg and the five impedance values of each of the two
     * measuring frequencies (frames "04" and "07").
     */
    void BleReadRS(float weight, List<Float> rs04, List<Float> rs07);

    void BleWeightFail(int errorCode);

    void unableBleModule();
}
