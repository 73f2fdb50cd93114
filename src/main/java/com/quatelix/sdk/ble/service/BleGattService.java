package com.quatelix.sdk.ble.service;

/**
 * A GATT service of a device, as BJYCIBle hands it out (getService, getServices,
 * displayGattServices). BJYCIBle has no implementation yet, so nothing is held here.
 */
public class BleGattService {
}
