/**
 * Stand-in for the belter BLE SDK, EF700B4 body-fat scale: the bound service that runs the scale
 * link. Binding with the int extras "BizCode" and "Models" hands out a MyBinder whose getThread()
 * is a new, not yet started BleCommThread for them; unbinding closes that link.
 */
package com.quatelix.sdk.belter.ble;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

public class BthCommService extends Service {
    private BleCommThread thread;

    public class MyBinder extends Binder {
        public BleCommThread getThread() {
            return thread;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        thread = new BleCommThread(intent.getIntExtra("BizCode", 0), intent.getIntExtra("Models", 0));
        return new MyBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        if (thread != null) {
            thread.close();
        }
        return false;
    }
}
