/*
 * Declares BLE operations on a remote device, each addressed by a MAC string and returning a
 * boolean.
 */
package com.quatelix.sdk.ble;

public interface IBleRequestHandler {

    boolean connect(String mac);
    boolean readCharacteristic(String mac, BleGattCharacteristic characteristic);
    boolean writeCharacteristic(String mac, BleGattCharacteristic characteristic);
    boolean characteristicNotification(String mac, BleGattCharacteristic characteristic);
 }
