/**
 * Stand-in for the kitnew (Qingniu) BLE scale SDK, GS20G scale: one measurement of the scale, as
 * the list of its items in a fixed order (see QNBleApi).
 */
package com.kitnew.ble;

import java.util.List;

public class QNData {
    private final List<QNItemData> items;

    QNData(List<QNItemData> items) {
        this.items = items;
    }

    public List<QNItemData> getAll() {
        return items;
    }
}
