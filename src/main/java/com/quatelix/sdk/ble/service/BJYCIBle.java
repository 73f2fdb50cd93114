/*
 * Contract for a BLE layer that addresses each remote device by a MAC string. It covers adapter
 * state, scanning, connecting, service discovery, and per-characteristic read, write, notification
 * and indication requests, most of which report their outcome as a boolean.
 */
package com.quatelix.sdk.ble.service;

import com.quatelix.sdk.ble.BleGattCharacteristic;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public interface BJYCIBle {

	public boolean adapterEnabled();

	public void displayGattServices(List<BleGattService> gattCharacteristics, String mac);

	public boolean requestConnect(String mac);

	public void disconnect(String mac);

	public boolean requestStopNotification(String mac, BleGattCharacteristic characteristic);

	public boolean requestReadCharacteristic(String mac, BleGattCharacteristic characteristic);

	/**
	 * The bytes to write are passed as a hex string together with the target characteristic.
	 */
	public boolean requestWriteCharacteristic(String mac, BleGattCharacteristic characteristic, String hex);

	public boolean discoverServices(String mac);

	public  boolean requestIndication(String mac, BleGattCharacteristic characteristic);

	public  void startScan();

	public void stopScan();

	public boolean requestCharacteristicNotification(String mac, BleGattCharacteristic characteristic);

    public BleGattService getService(String mac, UUID service_uuid);

    public ArrayList<BleGattService> getServices(String mac);

    /**
     * Returns the local adapter's MAC address, not a remote device's.
     */
    public String getBTAdapterMacAddr();
}
