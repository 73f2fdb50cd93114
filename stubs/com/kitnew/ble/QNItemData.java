/**
 * Stand-in for the kitnew (Qingniu) BLE scale SDK, GS20G scale: one item of a measurement, e.g.
 * weight or BMI, with its value in the item's unit.
 */
package com.kitnew.ble;

public class QNItemData {
    /** Item name with its unit, used only for logs. */
    public final String name;
    public float value;

    QNItemData(String name, float value) {
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
