/**
 * Stand-in for the iknet Bluetooth SDK, BP-88A blood-pressure monitor (no radio is used). The
 * monitor is given by Java system properties, read at each startBTAffair:
 * - ihealthkeeper.device.bp88a.bp: the reading "systolic/diastolic" in mmHg, e.g. "120/80". Not
 *   set: no monitor is in range; after a 3 s search onFoundFinish gets an empty list and
 *   onConnected(false, null) ends the attempt.
 * - ihealthkeeper.device.bp88a.error: when set (any value), every measurement ends with
 *   onMeasureError() instead of a result.
 * When the monitor is found, onFoundFinish lists it, onConnected(true, device) follows, and the
 * monitor starts a measurement by itself (as when its start key is pressed): onRunning with the
 * cuff pressure in mmHg while it inflates to systolic + 30 and deflates, then onMeasureResult.
 * startMeasure() starts another measurement; stopMeasure() stops and closes the link
 * (onDisconnected). Every listener call runs on the main thread.
 */
package com.iknet.iknetbluetoothlibrary;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BluetoothManager {
    static final String PROP_BP = "ihealthkeeper.device.bp88a.bp";
    static final String PROP_ERROR = "ihealthkeeper.device.bp88a.error";

    private static final String ADDRESS = "02:00:00:00:88:0A";
    private static final long SEARCH_MS = 3000;
    private static final long FOUND_MS = 1000;
    private static final long STEP_MS = 150;

    public interface OnBTMeasureListener {
        void onDisconnected(BluetoothDevice device);

        void onMeasureResult(MeasurementResult result);

        void onMeasureError();

        /** The cuff pressure in mmHg while measuring. */
        void onRunning(String running);

        void onConnected(boolean isConnected, BluetoothDevice device);

        void onFoundFinish(List<BluetoothDevice> deviceList);

        /** The battery level of the monitor. */
        void onPower(String power);
    }

    private static BluetoothManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private BluetoothAdapter adapter;
    private OnBTMeasureListener listener;
    private BluetoothDevice device;
    private boolean connected = false;
    private boolean measuring = false;

    private BluetoothManager() {
    }

    public static synchronized BluetoothManager getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    public void initSDK() {
        adapter = BluetoothAdapter.getDefaultAdapter();
    }

    public boolean isConnectBT() {
        return connected;
    }

    /** Searches for the monitor and connects to it; results go to the listener. */
    public void startBTAffair(final OnBTMeasureListener listener) {
        this.listener = listener;
        mainHandler.removeCallbacksAndMessages(null);
        measuring = false;
        if (System.getProperty(PROP_BP) == null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onFoundFinish(new ArrayList<BluetoothDevice>());
                    listener.onConnected(false, null);
                }
            }, SEARCH_MS);
            return;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                device = adapter.getRemoteDevice(ADDRESS);
                listener.onFoundFinish(Collections.singletonList(device));
                connected = true;
                listener.onConnected(true, device);
                measure();
            }
        }, FOUND_MS);
    }

    public void startMeasure() {
        if (connected && !measuring) {
            measure();
        }
    }

    /** Stops any measurement and closes the link. */
    public void stopMeasure() {
        mainHandler.removeCallbacksAndMessages(null);
        measuring = false;
        if (connected) {
            connected = false;
            listener.onDisconnected(device);
        }
    }

    /**
     * One measurement: the cuff pressure rises in 10 mmHg steps to systolic + 30, falls in 5 mmHg
     * steps to diastolic - 10, then the result (or the error) follows.
     */
    private void measure() {
        String[] parts = System.getProperty(PROP_BP).trim().split("/");
        final int sys = Integer.parseInt(parts[0].trim());
        final int dia = Integer.parseInt(parts[1].trim());
        final boolean error = System.getProperty(PROP_ERROR) != null;
        measuring = true;
        long at = 0;
        int top = sys + 30;
        for (int p = 10; p <= top; p += 10) {
            at += STEP_MS;
            postRunning(p, at);
        }
        for (int p = top - 5; p >= dia - 10; p -= 5) {
            at += STEP_MS;
            postRunning(p, at);
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                measuring = false;
                if (error) {
                    listener.onMeasureError();
                } else {
                    listener.onMeasureResult(new MeasurementResult(sys, dia));
                }
            }
        }, at + STEP_MS);
    }

    private void postRunning(final int pressure, long at) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onRunning(String.valueOf(pressure));
            }
        }, at);
    }
}
