/**
 * Stand-in for the solberix Bluetooth LE scale library's transport (BleManager), SHHC-7202 body
 * fat scale. The adapter, the enable request and the GATT objects are the platform's; the scale
 * itself is simulated and is given by Java system properties, read when a scan starts:
 * - ihealthkeeper.device.shhc7202.weight: the weight in kg. Not set: no scale is in range; the scan
 *   only ends (what 5 after 8 s) and the caller's own timeout reports that nothing was found.
 * - ihealthkeeper.device.shhc7202.rs04 and .rs07: the five impedance values measured at each of
 *   the scale's two frequencies, comma separated (ohm), e.g. "500,450,400,350,300". Either one not
 *   set: the scale sends its weight frames without impedance (flag 1).
 * When the weight is set the scan finds the scale (what 4, obj = the BluetoothDevice at
 * 02:00:00:00:72:02, whose advertised name is the platform's) after 1 s. connectBluetooth opens a
 * platform GATT to it with the caller's callback and reports the link up
 * (onConnectionStateChange CONNECTED). The scale then waits until its notifications are switched
 * on (the client config descriptor of the read characteristic found by gatt.getService holds
 * ENABLE_NOTIFICATION_VALUE), notifies a request for the user (frame 64 95 00 A1 + checksum),
 * waits for the user frame (64 95 .. A2 ..) on the write characteristic, then notifies two body
 * frames 64 95 1A CC | 04 or 07 | weight float LE | flag | five floats LE | checksum, in packets of
 * at most 20 bytes. The checksum is the low byte of the sum of the bytes from the length on. A
 * scale left waiting 30 s powers off (link lost). Every callback runs on the main thread.
 */
package com.solberix.bluetoothle;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.UUID;

public class BleManager {
    static final String PREFIX = "ihealthkeeper.device.shhc7202.";

    public static final UUID LIERDA_SERVICE_UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID LIERDA_READ_CHARACTERISTIC_UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb");
    public static final UUID LIERDA_WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    public static final UUID KERUIER_SERVICE_UUID = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    public static final UUID KERUIER_READ_CHARACTERISTIC_UUID = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    public static final UUID KERUIER_WRITE_CHARACTERISTIC_UUID = UUID.fromString("0000ffe2-0000-1000-8000-00805f9b34fb");
    public static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private static final String ADDRESS = "02:00:00:00:72:02";
    private static final long FOUND_MS = 1000;
    private static final long SCAN_MS = 8000;
    private static final long POLL_MS = 200;
    private static final int IDLE_POLLS = 150;

    private final Context context;
    private final Handler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private int blueToothState = 0;
    private BluetoothGatt gatt;
    private BluetoothGattCallback callback;
    private boolean reconnected = false;
    private Scale scale;

    private final BroadcastReceiver settingStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
            if (state == BluetoothAdapter.STATE_ON) {
                handler.sendEmptyMessage(1);
            } else if (state == BluetoothAdapter.STATE_OFF) {
                handler.sendEmptyMessage(2);
            }
        }
    };

    private final Runnable scanFound = new Runnable() {
        @Override
        public void run() {
            handler.obtainMessage(4, adapter.getRemoteDevice(ADDRESS)).sendToTarget();
        }
    };

    private final Runnable scanDone = new Runnable() {
        @Override
        public void run() {
            handler.sendEmptyMessage(5);
        }
    };

    /**
     * @param handler gets what 1 (Bluetooth on), 2 (Bluetooth off / not enabled), 4 (a scale
     *                found, obj = BluetoothDevice) and 5 (scan over)
     */
    public BleManager(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public boolean blueToothModuleEnable() {
        return adapter != null;
    }

    public BluetoothAdapter getBluetoothAdapter() {
        return adapter;
    }

    /** 1 = Bluetooth on and usable, 0 = not. */
    public void setBlueToothState(int state) {
        blueToothState = state;
    }

    public int getBlueToothState() {
        return blueToothState;
    }

    /** Asks the user to switch Bluetooth on; the answer comes through getSettingStateReceiver. */
    public void openBluetoothSetting() {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public BroadcastReceiver getSettingStateReceiver() {
        return settingStateReceiver;
    }

    public void scanBluetooth(boolean enable) {
        mainHandler.removeCallbacks(scanFound);
        mainHandler.removeCallbacks(scanDone);
        if (!enable) {
            return;
        }
        if (System.getProperty(PREFIX + "weight") != null) {
            mainHandler.postDelayed(scanFound, FOUND_MS);
        }
        mainHandler.postDelayed(scanDone, SCAN_MS);
    }

    public BluetoothGatt getBluetoothGatt() {
        return gatt;
    }

    public void connectBluetooth(BluetoothDevice device, BluetoothGattCallback callback) {
        closeLink(false);
        this.callback = callback;
        reconnected = false;
        gatt = device.connectGatt(context, false, callback);
        String weight = System.getProperty(PREFIX + "weight");
        if (ADDRESS.equals(device.getAddress()) && weight != null) {
            scale = new Scale(Float.parseFloat(weight.trim()),
                    floats(System.getProperty(PREFIX + "rs04")), floats(System.getProperty(PREFIX + "rs07")));
            mainHandler.post(scale);
        }
    }

    /** True once after the platform dropped a link this manager did not close. */
    public boolean isReconnect() {
        return gatt != null && !reconnected;
    }

    public void reConnectBluetooth(BluetoothGattCallback callback) {
        this.callback = callback;
        reconnected = true;
        gatt.connect();
    }

    public void disconnectBluetooth() {
        closeLink(true);
    }

    /** Closes the link; a simulated scale that was up reports it lost when asked to. */
    private void closeLink(boolean report) {
        BluetoothGatt closing = gatt;
        gatt = null;
        if (scale != null) {
            mainHandler.removeCallbacks(scale);
            if (report && scale.up) {
                reportLost(closing);
            }
            scale = null;
        }
        if (closing != null) {
            closing.disconnect();
            closing.close();
        }
    }

    private void reportLost(final BluetoothGatt closed) {
        final BluetoothGattCallback cb = callback;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                cb.onConnectionStateChange(closed, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
            }
        });
    }

    private static float[] floats(String text) {
        if (text == null) {
            return null;
        }
        String[] parts = text.split(",");
        float[] values = new float[parts.length];
        for (int i = 0; i < parts.length; i++) {
            values[i] = Float.parseFloat(parts[i].trim());
        }
        return values;
    }

    /** The simulated scale on the link, one step per run on the main thread. */
    private class Scale implements Runnable {
        private final float weight;
        private final float[] rs04;
        private final float[] rs07;
        boolean up = false;
        private boolean asked = false;
        private int idle = 0;

        Scale(float weight, float[] rs04, float[] rs07) {
            this.weight = weight;
            this.rs04 = rs04;
            this.rs07 = rs07;
        }

        @Override
        public void run() {
            if (!up) {
                up = true;
                callback.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            } else if (!asked) {
                BluetoothGattCharacteristic read = characteristic(true);
                BluetoothGattDescriptor config = read != null ? read.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG) : null;
                if (config != null && Arrays.equals(config.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    asked = true;
                    idle = 0;
                    notify(read, frame(0xA1, new byte[0]));
                }
            } else {
                BluetoothGattCharacteristic write = characteristic(false);
                byte[] v = write != null ? write.getValue() : null;
                if (v != null && v.length > 3 && (v[0] & 0xFF) == 0x64 && (v[1] & 0xFF) == 0x95 && (v[3] & 0xFF) == 0xA2) {
                    BluetoothGattCharacteristic read = characteristic(true);
                    notify(read, bodyFrame(0x04, rs04));
                    notify(read, bodyFrame(0x07, rs07));
                    return;
                }
            }
            if (++idle > IDLE_POLLS) {
                // the scale powers off
                disconnectBluetooth();
                return;
            }
            mainHandler.postDelayed(this, POLL_MS);
        }

        private BluetoothGattCharacteristic characteristic(boolean read) {
            if (gatt == null) {
                return null;
            }
            BluetoothGattService service = gatt.getService(LIERDA_SERVICE_UUID);
            if (service != null) {
                return service.getCharacteristic(read ? LIERDA_READ_CHARACTERISTIC_UUID : LIERDA_WRITE_CHARACTERISTIC_UUID);
            }
            service = gatt.getService(KERUIER_SERVICE_UUID);
            if (service != null) {
                return service.getCharacteristic(read ? KERUIER_READ_CHARACTERISTIC_UUID : KERUIER_WRITE_CHARACTERISTIC_UUID);
            }
            return null;
        }

        /** Notifies a frame in packets of at most 20 bytes. */
        private void notify(BluetoothGattCharacteristic read, byte[] frame) {
            for (int from = 0; from < frame.length; from += 20) {
                read.setValue(Arrays.copyOfRange(frame, from, Math.min(frame.length, from + 20)));
                callback.onCharacteristicChanged(gatt, read);
            }
        }

        /** hz | weight | flag (2 = with impedance, 1 = weight only) | five impedance values. */
        private byte[] bodyFrame(int hz, float[] rs) {
            boolean withImpedance = rs04 != null && rs07 != null;
            byte[] payload = new byte[26];
            payload[0] = (byte) hz;
            putFloat(payload, 1, weight);
            payload[5] = (byte) (withImpedance ? 2 : 1);
            for (int i = 0; i < 5 && withImpedance; i++) {
                putFloat(payload, 6 + 4 * i, rs[i]);
            }
            return frame(0xCC, payload);
        }

        private void putFloat(byte[] to, int at, float value) {
            int bits = Float.floatToIntBits(value);
            for (int i = 0; i < 4; i++) {
                to[at + i] = (byte) (bits >> (8 * i));
            }
        }

        /** 64 95 | length | command | payload | checksum (sum of length..payload). */
        private byte[] frame(int command, byte[] payload) {
            byte[] f = new byte[5 + payload.length];
            f[0] = 0x64;
            f[1] = (byte) 0x95;
            f[2] = (byte) payload.length;
            f[3] = (byte) command;
            System.arraycopy(payload, 0, f, 4, payload.length);
            int sum = 0;
            for (int i = 2; i < 4 + payload.length; i++) {
                sum += f[i] & 0xFF;
            }
            f[4 + payload.length] = (byte) sum;
            return f;
        }
    }
}
