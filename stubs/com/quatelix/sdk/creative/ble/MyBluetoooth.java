/**
 * Stand-in for the Creative Bluetooth SDK (PC304 monitor, PC-80B ECG box): the state of the one
 * device link. ReceiveService sets it when a device connects and clears it when the link closes.
 */
package com.quatelix.sdk.creative.ble;

import android.bluetooth.BluetoothDevice;

public class MyBluetoooth {
    /** True while a device is connected. */
    public static volatile boolean isConnected = false;
    /** 0 = no device in use (released); 1 = a device is connected and in use. */
    public static volatile int bluStatus = 0;

    private static volatile BluetoothDevice conDevice;

    /** The connected device, or null. */
    public static BluetoothDevice getConDevice() {
        return conDevice;
    }

    public static void setConDevice(BluetoothDevice device) {
        conDevice = device;
    }
}
