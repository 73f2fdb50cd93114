/**
 * Stand-in for the kitnew (Qingniu) BLE scale SDK, GS20G scale: the answer of an SDK call that has
 * no device behind it (initSDK). Code 0 means success.
 */
package com.kitnew.ble;

public interface QNResultCallback {
    void onCompete(int code);
}
