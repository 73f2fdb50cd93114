/**
 * Stand-in for the Creative Bluetooth SDK (PC304 multi-parameter monitor, PC-80B ECG box): the
 * service that finds, connects and reads the device (no radio is used). The devices are given by
 * Java system properties, read when the app asks for a device:
 * - PC304 (broadcast "startDiscovery" with int extra "device" = 0):
 *   ihealthkeeper.device.pc304.spo2 (SpO2 %, int), .temperature (body temperature in deg C),
 *   .glucose (blood glucose in mmol/L), .bp ("systolic/diastolic" in mmHg), .bperror (a blood
 *   pressure error code; the measurement then fails with it), .ecghr (ECG heart rate in bpm).
 * - PC-80B ("device" = 1): ihealthkeeper.device.pc80b.hr (heart rate in bpm), .result (the
 *   device's ECG result code, default 0).
 * None of a device's properties set: the device is not found; "state_change" DISCOVERYING, then
 * after the 12 s discovery DISCOVERYED (with MyBluetoooth.bluStatus 0). Otherwise DISCOVERYING,
 * CONNECTING and, 2 s after the request, CONNECTED with MyBluetoooth set. Once the app installs
 * a Handler after that (StaticReceive.setmHandler) the device measures every set reading once and
 * hands the raw results over as the Creative messages: 515 SpO2 {bProbe, nSpO2}; 517 temperature
 * {nResultStatus 0 ok / 1 below 32 / 2 above 43, nTmp}; 518 glucose (arg1 0 ok / 1 below 1.1 /
 * 2 above 33.3, obj Float); 522 blood pressure start (arg1 1), 523 cuff pressure (arg2 mmHg),
 * 524 result {nSYS, nDIA, nGrade, nBPErr 10 = ok}; 521 ECG (arg1 0 start, arg1 2 result with obj
 * the heart rate); PC-80B: 526 battery, 521 arg1 4 ready {bLeadoff}, arg1 5 each second
 * {nHR, bLeadoff, nTransMode}, arg1 6 result {nResult, nHR}. During an ECG, wave samples are
 * queued in StaticReceive. "stopDiscovery" cancels a search, "disconnect" (any extra) closes the
 * link; Bluetooth turned off closes the link (message 520) and sends "bluetooth_off".
 */
package com.quatelix.sdk.creative.service;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.quatelix.sdk.creative.ble.MyBluetoooth;

public class ReceiveService extends Service {
    static final String PC304 = "ihealthkeeper.device.pc304.";
    static final String PC80B = "ihealthkeeper.device.pc80b.";
    private static final String[] PC304_READINGS = {"spo2", "temperature", "glucose", "bp", "bperror", "ecghr"};
    private static final String[] PC80B_READINGS = {"hr"};
    private static final String[] ADDRESSES = {"02:00:00:00:03:04", "02:00:00:00:80:0B"};

    private static final long STEP_MS = 1000;
    private static final long DISCOVERY_MS = 12000;
    private static final int ECG_SECONDS = 5;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private DeviceLink link;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("startDiscovery".equals(action)) {
                startDiscovery(intent.getIntExtra("device", 0));
            } else if ("stopDiscovery".equals(action)) {
                mainHandler.removeCallbacksAndMessages(null);
            } else if ("disconnect".equals(action)) {
                mainHandler.removeCallbacksAndMessages(null);
                closeLink();
            } else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)
                    && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
                mainHandler.removeCallbacksAndMessages(null);
                if (link != null) {
                    StaticReceive.send(520, 0, 0, null, null);
                }
                closeLink();
                sendBroadcast(new Intent("bluetooth_off"));
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter("startDiscovery");
        filter.addAction("stopDiscovery");
        filter.addAction("disconnect");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(receiver, filter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        mainHandler.removeCallbacksAndMessages(null);
        closeLink();
    }

    private void startDiscovery(final int device) {
        mainHandler.removeCallbacksAndMessages(null);
        sendState("DISCOVERYING");
        if (!isPresent(device)) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sendState("DISCOVERYED");
                }
            }, DISCOVERY_MS);
            return;
        }
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                sendState("CONNECTING");
            }
        }, STEP_MS);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                closeLink();
                MyBluetoooth.setConDevice(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESSES[device]));
                MyBluetoooth.bluStatus = 1;
                MyBluetoooth.isConnected = true;
                sendState("CONNECTED");
                link = new DeviceLink(device == 1);
                link.start();
            }
        }, 2 * STEP_MS);
    }

    private static boolean isPresent(int device) {
        String prefix = device == 1 ? PC80B : PC304;
        for (String reading : device == 1 ? PC80B_READINGS : PC304_READINGS) {
            if (System.getProperty(prefix + reading) != null) {
                return true;
            }
        }
        return false;
    }

    private void sendState(String state) {
        sendBroadcast(new Intent("state_change").putExtra("arg1", state));
    }

    private void closeLink() {
        if (link != null) {
            link.interrupt();
            link = null;
        }
        MyBluetoooth.isConnected = false;
        MyBluetoooth.bluStatus = 0;
        MyBluetoooth.setConDevice(null);
    }

    /**
     * The connected device: waits until the app installs a Handler after the connect, then
     * measures every set reading once.
     */
    private static class DeviceLink extends Thread {
        private final boolean pc80b;
        private final int handlersSetAtConnect = StaticReceive.handlersSet();

        DeviceLink(boolean pc80b) {
            super("CreativeDeviceLink");
            this.pc80b = pc80b;
        }

        @Override
        public void run() {
            try {
                // waits for the test page to install its Handler after the connect
                while (StaticReceive.handlersSet() == handlersSetAtConnect || !StaticReceive.isReceiving()) {
                    sleep(100);
                }
                if (pc80b) {
                    measurePc80b();
                } else {
                    measurePc304();
                }
            } catch (InterruptedException e) {
                // the link was closed
            }
        }

        private void measurePc304() throws InterruptedException {
            String spo2 = System.getProperty(PC304 + "spo2");
            if (spo2 != null) {
                Bundle b = new Bundle();
                b.putBoolean("bProbe", true);
                b.putInt("nSpO2", Integer.parseInt(spo2.trim()));
                StaticReceive.send(515, 0, 0, null, b);
                sleep(STEP_MS);
            }
            String temperature = System.getProperty(PC304 + "temperature");
            if (temperature != null) {
                float t = Float.parseFloat(temperature.trim());
                Bundle b = new Bundle();
                b.putInt("nResultStatus", t < 32f ? 1 : t > 43f ? 2 : 0);
                b.putFloat("nTmp", t);
                StaticReceive.send(517, 0, 0, null, b);
                sleep(STEP_MS);
            }
            String glucose = System.getProperty(PC304 + "glucose");
            if (glucose != null) {
                float g = Float.parseFloat(glucose.trim());
                StaticReceive.send(518, g < 1.1f ? 1 : g > 33.3f ? 2 : 0, 0, Float.valueOf(g), null);
                sleep(STEP_MS);
            }
            String bp = System.getProperty(PC304 + "bp");
            String bpError = System.getProperty(PC304 + "bperror");
            if (bp != null || bpError != null) {
                measureBloodPressure(bp, bpError);
                sleep(STEP_MS);
            }
            String ecgHr = System.getProperty(PC304 + "ecghr");
            if (ecgHr != null) {
                int hr = Integer.parseInt(ecgHr.trim());
                StaticReceive.send(521, 0, 0, null, null);
                // the app clears the drawn wave when it takes the start message
                sleep(200);
                EcgWave wave = new EcgWave(hr);
                for (int s = 0; s < ECG_SECONDS; s++) {
                    wave.feedOneSecond();
                }
                StaticReceive.send(521, 2, 0, Integer.valueOf(hr), null);
            }
        }

        /** Inflates to systolic + 30 in 10 mmHg steps, deflates in 5 mmHg steps, then reports. */
        private void measureBloodPressure(String bp, String bpError) throws InterruptedException {
            int sys = 0;
            int dia = 0;
            if (bp != null) {
                String[] parts = bp.trim().split("/");
                sys = Integer.parseInt(parts[0].trim());
                dia = Integer.parseInt(parts[1].trim());
            }
            StaticReceive.send(522, 1, 0, null, null);
            int top = (bp != null ? sys : 150) + 30;
            for (int p = 10; p <= top; p += 10) {
                sleep(100);
                StaticReceive.send(523, 0, p, null, null);
            }
            for (int p = top - 5; p >= Math.max(dia - 10, 40); p -= 5) {
                sleep(100);
                StaticReceive.send(523, 0, p, null, null);
            }
            Bundle b = new Bundle();
            if (bpError != null) {
                b.putInt("nSYS", 0);
                b.putInt("nDIA", 0);
                b.putInt("nGrade", 0);
                b.putInt("nBPErr", Integer.parseInt(bpError.trim()));
            } else {
                b.putInt("nSYS", sys);
                b.putInt("nDIA", dia);
                b.putInt("nGrade", grade(sys, dia));
                b.putInt("nBPErr", 10);
            }
            StaticReceive.send(524, 0, 0, null, b);
        }

        /**
         * Blood pressure grade by the ESH/ESC classes: 0 optimal, 1 normal, 2 high normal,
         * 3..5 hypertension grade 1..3.
         */
        private static int grade(int sys, int dia) {
            if (sys >= 180 || dia >= 110) {
                return 5;
            } else if (sys >= 160 || dia >= 100) {
                return 4;
            } else if (sys >= 140 || dia >= 90) {
                return 3;
            } else if (sys >= 130 || dia >= 85) {
                return 2;
            } else if (sys >= 120 || dia >= 80) {
                return 1;
            }
            return 0;
        }

        private void measurePc80b() throws InterruptedException {
            String hrText = System.getProperty(PC80B + "hr");
            if (hrText == null) {
                return;
            }
            int hr = Integer.parseInt(hrText.trim());
            String resultText = System.getProperty(PC80B + "result");
            int result = resultText != null ? Integer.parseInt(resultText.trim()) : 0;

            StaticReceive.send(526, 0, 0, null, null);
            Bundle ready = new Bundle();
            ready.putBoolean("bLeadoff", false);
            StaticReceive.send(521, 4, 0, null, ready);
            sleep(200);
            EcgWave wave = new EcgWave(hr);
            for (int s = 0; s < ECG_SECONDS; s++) {
                wave.feedOneSecond();
                Bundle b = new Bundle();
                // the heart rate is known after two seconds of wave
                b.putInt("nHR", s < 2 ? 0 : hr);
                b.putBoolean("bLeadoff", false);
                b.putInt("nTransMode", 0);
                StaticReceive.send(521, 5, 0, null, b);
            }
            Bundle end = new Bundle();
            end.putInt("nResult", result);
            end.putInt("nHR", hr);
            StaticReceive.send(521, 6, 0, null, end);
        }
    }

    /**
     * A synthetic ECG lead at a given heart rate: each beat is a sum of Gaussian P, Q, R, S and T
     * waves (in mV), sampled at StaticReceive.WAVE_SAMPLE_RATE and queued as raw counts in real
     * time.
     */
    private static class EcgWave {
        // centre (s from the R peak), width (s), amplitude (mV)
        private static final double[][] WAVES = {
                {-0.20, 0.025, 0.15}, {-0.03, 0.010, -0.10}, {0.0, 0.012, 1.00},
                {0.03, 0.010, -0.25}, {0.25, 0.040, 0.30}};
        private final double beat;
        private int n = 0;

        EcgWave(int hr) {
            beat = 60.0 / hr;
        }

        void feedOneSecond() throws InterruptedException {
            int perTick = StaticReceive.WAVE_SAMPLE_RATE / 25;
            for (int tick = 0; tick < 25; tick++) {
                for (int i = 0; i < perTick; i++) {
                    StaticReceive.addWaveData(sample(n++ / (double) StaticReceive.WAVE_SAMPLE_RATE));
                }
                Thread.sleep(40);
            }
        }

        private int sample(double t) {
            double inBeat = t % beat - 0.3;
            double mv = 0;
            for (double[] w : WAVES) {
                double d = inBeat - w[0];
                mv += w[2] * Math.exp(-d * d / (2 * w[1] * w[1]));
            }
            return StaticReceive.WAVE_BASELINE + (int) Math.round(mv * StaticReceive.WAVE_COUNTS_PER_MV);
        }
    }
}
