/**
 * Stand-in for the kitnew (Qingniu) BLE scale SDK, GS20G scale: the scale a link runs to, by its
 * advertised name and MAC address.
 */
package com.kitnew.ble;

public class QNBleDevice {
    private final String name;
    private final String mac;

    QNBleDevice(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    @Override
    public String toString() {
        return name + "(" + mac + ")";
    }
}
