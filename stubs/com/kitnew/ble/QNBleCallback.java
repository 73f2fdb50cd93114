/**
 * Stand-in for the kitnew (Qingniu) BLE scale SDK, GS20G scale: what the scale link reports to the
 * app. QNBleApi calls every method on the main thread.
 */
package com.kitnew.ble;

import java.util.List;

public interface QNBleCallback {
    /** A scale was found and the link is being set up. */
    void onConnectStart(QNBleDevice device);

    void onConnected(QNBleDevice device);

    /** An SDK error code (0..8). */
    void onCompete(int errorCode);

    /** A weight in kg read while the scale has not settled yet. */
    void onUnsteadyWeight(QNBleDevice device, float weight);

    /** Readings kept in the scale from earlier measurements. */
    void onReceivedStoreData(QNBleDevice device, List<QNData> datas);

    /** The settled measurement. */
    void onReceivedData(QNBleDevice device, QNData data);

    void onDisconnected(QNBleDevice device);
}
