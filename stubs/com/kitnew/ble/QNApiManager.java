/**
 * Stand-in for the kitnew (Qingniu) BLE scale SDK, GS20G scale: hands out the one QNBleApi of the
 * process.
 */
package com.kitnew.ble;

import android.content.Context;

public class QNApiManager {
    private static QNBleApi api;

    public static synchronized QNBleApi getApi(Context context) {
        if (api == null) {
            api = new QNBleApi();
        }
        return api;
    }
}
