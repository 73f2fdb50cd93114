package com.quatelix.ihealthkeeper.utils.helper;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData.HealthReportData;
import com.quatelix.sdk.creative.ble.MyBluetoooth;
import com.quatelix.sdk.creative.service.StaticReceive;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Proxy;

/** How the PC-304 messages of the Creative SDK become a health report. */
@RunWith(RobolectricTestRunner.class)
public class RsHealthDeviceManagerTest {

    private final HealthReportData data = new HealthReportData();
    private String called;

    /** A listener of the type that records the name of the method called last. */
    @SuppressWarnings("unchecked")
    private <T> T listener(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            called = method.getName();
            return null;
        });
    }

    private void send(int what, int arg1, int arg2, Object obj, Bundle bundle) {
        Handler handler = ReflectionHelpers.getStaticField(StaticReceive.class, "mHandler");
        Message msg = handler.obtainMessage(what, arg1, arg2, obj);
        if (bundle != null) {
            msg.setData(bundle);
        }
        called = null;
        handler.handleMessage(msg);
    }

    private static Bundle bundle(Object... pairs) {
        Bundle b = new Bundle();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            if (v instanceof Boolean) {
                b.putBoolean((String) pairs[i], (Boolean) v);
            } else if (v instanceof Float) {
                b.putFloat((String) pairs[i], (Float) v);
            } else {
                b.putInt((String) pairs[i], (Integer) v);
            }
        }
        return b;
    }

    private void check(String method, String name, String value) {
        assertEquals(method, called);
        assertEquals(name, data.name);
        assertEquals(value, data.value);
    }

    @Test
    public void pc304ReadingsOutsideTheDevicesRangeShowAsSigns() {
        RsHealthDeviceManager.getInstance().setHealthDeviceTestHandler(
                listener(RsHealthDeviceManager.OnHealthDeviceTestListener.class), data);
        send(515, 0, 0, null, bundle("bProbe", false, "nSpO2", 97));
        assertEquals(null, called); // the probe is off the finger
        send(515, 0, 0, null, bundle("bProbe", true, "nSpO2", 127));
        check("onTestSuccessBloodOxygen", "oxygen", "__");
        send(517, 0, 0, null, bundle("nResultStatus", 1, "nTmp", 31.0f));
        check("onTestSuccessTemperature", "temperature", "L");
        send(517, 0, 0, null, bundle("nResultStatus", 2, "nTmp", 44.0f));
        check("onTestSuccessTemperature", "temperature", "H");
        send(518, 2, 0, Float.valueOf(35f), null);
        check("onTestSuccessBloodSugar", "bloodGlucose", "H");
        send(522, 1, 0, null, null);
        check("onTestStartBloodPressure", "bloodPressure", "__/__");
        send(523, 0, 350, null, null);
        check("onTestDoingBloodPressure", "bloodPressure", "120/__");
    }

    @Test
    public void pc304AnAbnormalEcgWaveIsJudgedAndADisconnectEndsTheLink() {
        RsHealthDeviceManager.getInstance().setHealthDeviceTestHandler(
                listener(RsHealthDeviceManager.OnHealthDeviceTestListener.class), data);
        send(521, 2, 255, null, null);
        check("onTestAbnormalEcg", "ECG", "__");
        assertEquals("波形异常", data.judge);
        MyBluetoooth.bluStatus = 1;
        send(520, 0, 0, null, null);
        assertEquals("onHealthDeviceDisConnect", called);
        assertEquals(0, MyBluetoooth.bluStatus);
    }
}
