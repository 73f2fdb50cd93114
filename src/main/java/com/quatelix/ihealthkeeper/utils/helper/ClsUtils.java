/*
 * Looks up a public method by name on the class the caller passes in, invokes it on the given
 * device, and returns its boolean result.
 */
package com.quatelix.ihealthkeeper.utils.helper;

import android.bluetooth.BluetoothDevice;

import com.quatelix.ihealthkeeper.utils.LogUtil;

import java.lang.reflect.Method;

/**
 * 蓝牙配对工具：通过反射调用 BluetoothDevice 的配对方法。
 * 出错时只记日志并返回 false，不抛出受检异常。
 */
public class ClsUtils {

    /**
     * 与设备配对（绑定），返回配对请求是否已发出
     */
    public static boolean createBond(Class<?> btClass, BluetoothDevice btDevice) {
        try {
            // getMethod finds public methods only, inherited ones included. A missing method, an
            // access error, or a result that is null or not a Boolean all end in the catch and
            // return false.
            Method createBondMethod = btClass.getMethod("createBond");
            Boolean returnValue = (Boolean) createBondMethod.invoke(btDevice);
            return returnValue.booleanValue();
        } catch (Exception e) {
            LogUtil.e("createBond failed: " + e);
            return false;
        }
    }

    /**
     * 设置配对时使用的 PIN 码，返回是否设置成功
     */
    public static boolean setPin(Class<?> btClass, BluetoothDevice btDevice, String str) {
        try {
            Method setPinMethod = btClass.getMethod("setPin", byte[].class);
            // The PIN is encoded with the platform default charset, and the byte[] is passed as
            // the method's single argument.
            Boolean returnValue = (Boolean) setPinMethod.invoke(btDevice, new Object[]{str.getBytes()});
            return returnValue.booleanValue();
        } catch (Exception e) {
            LogUtil.e("setPin failed: " + e);
            return false;
        }
    }
}
