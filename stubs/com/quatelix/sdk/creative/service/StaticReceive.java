/**
 * Stand-in for the Creative Bluetooth SDK (PC304 monitor, PC-80B ECG box): where the receive side
 * hands what it decoded from the device. Measurement messages (what 515..527, see ReceiveService)
 * go to the Handler set by setmHandler; ECG wave samples wait in a queue for the drawing view.
 * A wave sample is a raw ADC count: WAVE_BASELINE is 0 mV, WAVE_COUNTS_PER_MV counts are 1 mV,
 * WAVE_SAMPLE_RATE samples per second.
 */
package com.quatelix.sdk.creative.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.concurrent.ConcurrentLinkedQueue;

public class StaticReceive {
    public static final int WAVE_BASELINE = 2048;
    public static final int WAVE_COUNTS_PER_MV = 400;
    public static final int WAVE_SAMPLE_RATE = 150;

    private static volatile Handler mHandler;
    /** Counts setmHandler calls, so the receive side can tell a newly installed Handler. */
    private static volatile int handlersSet = 0;
    private static final ConcurrentLinkedQueue<Integer> waveData = new ConcurrentLinkedQueue<Integer>();

    public static void setmHandler(Handler handler) {
        mHandler = handler;
        handlersSet++;
    }

    /** Stops handing messages over and drops the waiting wave samples. */
    public static void StopReceive() {
        mHandler = null;
        waveData.clear();
    }

    /** The next waiting wave sample, or null when none is waiting. */
    public static Integer pollWaveData() {
        return waveData.poll();
    }

    public static void clearWaveData() {
        waveData.clear();
    }

    static int handlersSet() {
        return handlersSet;
    }

    static boolean isReceiving() {
        return mHandler != null;
    }

    static void addWaveData(int sample) {
        waveData.add(sample);
    }

    /** Sends one message to the app's Handler; dropped when nothing receives. */
    static void send(int what, int arg1, int arg2, Object obj, Bundle data) {
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage(what, arg1, arg2, obj);
        if (data != null) {
            msg.setData(data);
        }
        handler.sendMessage(msg);
    }
}
