package com.quatelix.sdk.ble;

/**
 * A GATT characteristic of a device, as the BLE request interfaces (IBleRequestHandler, BJYCIBle)
 * name it when reading, writing or subscribing. Those interfaces have no implementation yet, so
 * nothing is held here.
 */
public class BleGattCharacteristic {
}
