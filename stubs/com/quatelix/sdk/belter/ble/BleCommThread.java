/**
 * Stand-in for the belter BLE SDK, EF700B4 body-fat scale: the link to the scale (no radio is
 * used). The scale is given by Java system properties, read when the thread starts:
 * - ihealthkeeper.device.ef700b4.weight: the weight in kg. Not set: no scale is in range, and after
 *   a 5 s search OnMessage(ACTION_GATT_FINISH_SEARCH) is reported.
 * - ihealthkeeper.device.ef700b4.height (cm, default 170), .age (years, default 30), .gender
 *   (1 male, other female; default 1): the user stored in the scale.
 * When the weight is set: 1 s after start OnMessage(ACTION_GATT_CONNECTED), then
 * OnMessage(ACTION_GATT_SERVICES_DISCOVERED); once the app has written its settings command
 * (FD 29 ...) through writeLlsAlertLevel the scale measures and, 1 s later, OnReceive hands over
 * its raw frame: 20 byte values written in decimal and separated by spaces. Bytes: [1] 0x10 | the
 * high 4 bits of the weight, [2] its low 8 bits (weight in 0.1 kg); [10] height cm; [11] body fat
 * low 8 bits, [12] fat high 4 bits << 4 | water high 4 bits, [13] water low 8 bits (both in 0.1 %);
 * [14] muscle high 4 bits << 4, [15] muscle low 8 bits (0.1 %); [16] bone mass 0.1 kg; [17] visceral
 * fat level; [18], [19] BMR kcal high, low; the rest 0. The scale works the items out with
 * published formulas: body fat % Deurenberg (1991), body water % Watson (1980), BMR
 * Mifflin-St Jeor, bone 5 % and muscle 95 % of lean mass, visceral level a rough estimate from fat
 * %, age and sex. Every callback runs on the main thread.
 */
package com.quatelix.sdk.belter.ble;

import android.bluetooth.BluetoothAdapter;
import android.os.Handler;
import android.os.Looper;

public class BleCommThread extends Thread {
    static final String PREFIX = "ihealthkeeper.device.ef700b4.";
    static final String ACTION_GATT_CONNECTED = "com.example.bluetooth.le.ACTION_GATT_CONNECTED";
    static final String ACTION_GATT_SERVICES_DISCOVERED = "com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED";
    static final String ACTION_GATT_FINISH_SEARCH = "com.example.bluetooth.le.ACTION_GATT_FINISH_SEARCH";

    private static final long SEARCH_MS = 5000;
    private static final long STEP_MS = 1000;

    private final int bizCode;
    private final int models;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Object lock = new Object();
    private volatile IBthMsgCallback callback;
    private boolean settingsWritten = false;
    private volatile boolean closed = false;

    BleCommThread(int bizCode, int models) {
        super("BelterBleComm");
        this.bizCode = bizCode;
        this.models = models;
    }

    public void setBthCallBack(IBthMsgCallback callback) {
        this.callback = callback;
    }

    /** 0 = ready; 1 = no Bluetooth on this phone; 2 = Bluetooth is off. */
    public int init() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return 1;
        }
        if (!adapter.isEnabled()) {
            return 2;
        }
        return 0;
    }

    @Override
    public void run() {
        String weight = System.getProperty(PREFIX + "weight");
        try {
            if (weight == null) {
                sleep(SEARCH_MS);
                postMessage(ACTION_GATT_FINISH_SEARCH);
                return;
            }
            sleep(STEP_MS);
            postMessage(ACTION_GATT_CONNECTED);
            sleep(STEP_MS / 4);
            postMessage(ACTION_GATT_SERVICES_DISCOVERED);
            synchronized (lock) {
                while (!settingsWritten) {
                    lock.wait();
                }
            }
            sleep(STEP_MS);
            final String frame = frame(Float.parseFloat(weight.trim()),
                    Integer.parseInt(System.getProperty(PREFIX + "height", "170").trim()),
                    Integer.parseInt(System.getProperty(PREFIX + "age", "30").trim()),
                    "1".equals(System.getProperty(PREFIX + "gender", "1").trim()));
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!closed) {
                        callback.OnReceive(frame, bizCode, models);
                    }
                }
            });
        } catch (InterruptedException e) {
            // the link was closed
        }
    }

    /**
     * Writes to the scale; the settings command (FD 29 ...) lets the scale measure. False when
     * the link is closed.
     */
    public boolean writeLlsAlertLevel(int level, byte[] data) {
        if (closed) {
            return false;
        }
        if (data.length >= 2 && (data[0] & 0xFF) == 0xFD && (data[1] & 0xFF) == 0x29) {
            synchronized (lock) {
                settingsWritten = true;
                lock.notifyAll();
            }
        }
        return true;
    }

    void close() {
        closed = true;
        interrupt();
    }

    private void postMessage(final String action) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!closed) {
                    callback.OnMessage(action);
                }
            }
        });
    }

    private static String frame(float weight, int heightCm, int age, boolean male) {
        float h = heightCm / 100f;
        float bmi = weight / (h * h);
        float fat = 1.2f * bmi + 0.23f * age - 10.8f * (male ? 1 : 0) - 5.4f;
        float bodyWater = male
                ? 2.447f - 0.09516f * age + 0.1074f * heightCm + 0.3362f * weight
                : -2.097f + 0.1069f * heightCm + 0.2466f * weight;
        float water = bodyWater / weight * 100f;
        float lean = weight * (1f - fat / 100f);
        float bone = lean * 0.05f;
        float muscle = (lean - bone) / weight * 100f;
        int bmr = Math.round(10f * weight + 6.25f * heightCm - 5f * age + (male ? 5f : -161f));
        int visceral = Math.max(1, Math.round(0.5f * fat - 5f + 0.1f * age - (male ? 0f : 3f)));

        int w = Math.round(weight * 10f);
        int f = Math.round(fat * 10f);
        int wa = Math.round(water * 10f);
        int m = Math.round(muscle * 10f);
        int[] b = new int[20];
        b[1] = 0x10 | ((w >> 8) & 0x0F);
        b[2] = w & 0xFF;
        b[10] = heightCm & 0xFF;
        b[11] = f & 0xFF;
        b[12] = ((f >> 8) & 0x0F) << 4 | ((wa >> 8) & 0x0F);
        b[13] = wa & 0xFF;
        b[14] = ((m >> 8) & 0x0F) << 4;
        b[15] = m & 0xFF;
        b[16] = Math.round(bone * 10f) & 0xFF;
        b[17] = visceral & 0xFF;
        b[18] = (bmr >> 8) & 0xFF;
        b[19] = bmr & 0xFF;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(b[i]);
        }
        return sb.toString();
    }
}
