/**
 * Stand-in for the kitnew (Qingniu) BLE scale SDK, GS20G scale (no radio is used). The scale is
 * given by Java system properties, read at each autoConnect:
 * - ihealthkeeper.device.gs20g.weight: the weight in kg the scale settles on. Not set: no scale is
 *   in range, so autoConnect keeps scanning (isScanning() stays true) and reports nothing.
 * When set, about 1 s after autoConnect the link goes up (onConnectStart, onConnected), three
 * unsteady weights follow, then onReceivedData with the items below, all on the main thread.
 * The items are worked out from the weight and the user handed to autoConnect (height in cm,
 * gender 1 male / 0 female, birthday; no birthday counts as age 30) with published formulas:
 * [0] weight kg, [1] BMI = w / h(m)^2, [2] body fat % (Deurenberg 1991:
 * 1.2 BMI + 0.23 age - 10.8 sex - 5.4), [3] body water % (Watson 1980 total body water / weight),
 * [4] BMR kcal (Mifflin-St Jeor), [5] lean body mass kg, [6] visceral fat level (rough estimate
 * from fat %, age and sex), [7] muscle mass kg (lean mass less bone), [8] bone mass kg (5 % of lean
 * mass). Values are rounded to one decimal.
 */
package com.kitnew.ble;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class QNBleApi {
    static final String PROP_WEIGHT = "ihealthkeeper.device.gs20g.weight";
    static final String PROP_ERROR = "ihealthkeeper.device.gs20g.error";

    private static final int AGE_UNKNOWN = 30;
    private static final long SCAN_MS = 1000;
    private static final long STEP_MS = 500;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean scanning = false;

    QNBleApi() {
    }

    /** No vendor server is asked: the app id is taken as valid. */
    public void initSDK(String appId, boolean debug, QNResultCallback callback) {
        callback.onCompete(0);
    }

    /**
     * Scans for the scale and, once one is in range, connects and measures for this user.
     */
    public void autoConnect(String userId, int height, int gender, Date birthday,
            final QNBleCallback callback) {
        mainHandler.removeCallbacksAndMessages(null);
        scanning = true;
        final String error = System.getProperty(PROP_ERROR);
        if (error != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scanning = false;
                    callback.onCompete(Integer.parseInt(error.trim()));
                }
            }, SCAN_MS);
            return;
        }
        String weightText = System.getProperty(PROP_WEIGHT);
        if (weightText == null) {
            return;
        }
        final float weight = Float.parseFloat(weightText.trim());
        final QNBleDevice device = new QNBleDevice("QN-Scale", "02:00:00:00:20:01");
        final QNData data = measure(weight, height, gender == 1, ageOf(birthday));

        long at = SCAN_MS;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                scanning = false;
                callback.onConnectStart(device);
            }
        }, at);
        at += STEP_MS;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onConnected(device);
            }
        }, at);
        float[] steps = {0.35f, 0.7f, 0.95f};
        for (final float step : steps) {
            at += STEP_MS;
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onUnsteadyWeight(device, round1(weight * step));
                }
            }, at);
        }
        at += STEP_MS;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onReceivedData(device, data);
            }
        }, at);
    }

    public boolean isScanning() {
        return scanning;
    }

    /** Stops scanning and drops the link; nothing more is reported. */
    public void disconnectAll() {
        mainHandler.removeCallbacksAndMessages(null);
        scanning = false;
    }

    private static int ageOf(Date birthday) {
        if (birthday == null) {
            return AGE_UNKNOWN;
        }
        Calendar born = Calendar.getInstance();
        born.setTime(birthday);
        Calendar now = Calendar.getInstance();
        int age = now.get(Calendar.YEAR) - born.get(Calendar.YEAR);
        if (now.get(Calendar.DAY_OF_YEAR) < born.get(Calendar.DAY_OF_YEAR)) {
            age--;
        }
        return age;
    }

    private static QNData measure(float weight, int heightCm, boolean male, int age) {
        float h = heightCm / 100f;
        float bmi = weight / (h * h);
        int sex = male ? 1 : 0;
        float fat = 1.2f * bmi + 0.23f * age - 10.8f * sex - 5.4f;
        float bodyWater = male
                ? 2.447f - 0.09516f * age + 0.1074f * heightCm + 0.3362f * weight
                : -2.097f + 0.1069f * heightCm + 0.2466f * weight;
        float water = bodyWater / weight * 100f;
        float bmr = 10f * weight + 6.25f * heightCm - 5f * age + (male ? 5f : -161f);
        float lean = weight * (1f - fat / 100f);
        float bone = lean * 0.05f;
        float muscle = lean - bone;
        float visceral = Math.max(1f, Math.round(0.5f * fat - 5f + 0.1f * age - (male ? 0f : 3f)));

        List<QNItemData> items = new ArrayList<QNItemData>();
        items.add(new QNItemData("weight(kg)", round1(weight)));
        items.add(new QNItemData("bmi", round1(bmi)));
        items.add(new QNItemData("bodyfat(%)", round1(fat)));
        items.add(new QNItemData("water(%)", round1(water)));
        items.add(new QNItemData("bmr(kcal)", Math.round(bmr)));
        items.add(new QNItemData("leanbodymass(kg)", round1(lean)));
        items.add(new QNItemData("visceralfat", visceral));
        items.add(new QNItemData("muscle(kg)", round1(muscle)));
        items.add(new QNItemData("bone(kg)", round1(bone)));
        return new QNData(items);
    }

    private static float round1(float value) {
        return Math.round(value * 10f) / 10f;
    }
}
