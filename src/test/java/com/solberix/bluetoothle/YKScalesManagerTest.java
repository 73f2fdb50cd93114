/*
 * Robolectric tests that drive YKScalesManager over a shadowed Bluetooth link and feed it the
 * scale's notification frames directly through the GATT callback. setUp sets the scale's readings
 * as system properties, builds and inits the manager with Events as its listener and opens the
 * Bluetooth setting; tearDown clears the properties. measure scans for two seconds, connects to
 * the device the scan reported, gives that device's first GATT a service with a notify read
 * characteristic and a write characteristic, then idles three seconds. The tests then check the
 * error and weight recorded by Events and the bytes the manager last wrote to the write
 * characteristic.
 */
package com.solberix.bluetoothle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

/** The SHHC-7202 scale's frames as YKScalesManager reads them through the stand-in transport. */
@RunWith(RobolectricTestRunner.class)
public class YKScalesManagerTest {

    private static final String PREFIX = "ihealthkeeper.device.shhc7202.";
    private final Events events = new Events();
    private YKScalesManager manager;
    private BluetoothGattCharacteristic write;
    private BluetoothGattCharacteristic read;
    private BluetoothGatt gatt;

    static class Events implements BleStateListener {
        /**
         * Set by each scan callback, so measure connects to the device the scan reported last.
         */
        BluetoothDevice found;
        /**
         * Weight from BleReadRS; it stays 0 when no reading arrives.
         */
        float weight;
        /**
         * Last BleWeightFail code; 0 until a failure is reported.
         */
        int error;

        public void openBleSettingSuccess() {}
        public void openBleSettingCancel() {}
        public void scanBleScanFound(BluetoothDevice device) { found = device; }
        public void scanBleFinish() {}
        public void BleConnectSuccess() {}
        public void BleConnectLost() {}
        public void BleWeight() {}
        public void BleReadRS(float w, List<Float> a, List<Float> b) { weight = w; }
        public void BleWeightFail(int code) { error = code; }
        public void unableBleModule() {}
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        System.setProperty(PREFIX + "weight", "70.5");
        System.setProperty(PREFIX + "rs04", "500,450,400,350,300");
        System.setProperty(PREFIX + "rs07", "480,430,380,330,280");
        manager = new YKScalesManager();
        manager.init(app);
        manager.setBleStateListener(events);
        manager.openBluetoothSetting();
    }

    @After
    public void tearDown() {
        for (String key : new String[] {"weight", "rs04", "rs07"}) {
            System.clearProperty(PREFIX + key);
        }
    }

    /** Scans, connects and gives the scale's GATT its service, as the real scale has it. */
    private void measure() {
        manager.startDiscoveryBluetooth();
        // Two seconds on the main looper let the scan run and report the scale through
        // scanBleScanFound.
        idle(2);
        manager.connectBluetooth(events.found);
        // The GATT opened by connectBluetooth; its service is added only now, after the
        // connection, and the following idle lets discovery find it.
        gatt = shadowOf(events.found).getBluetoothGatts().get(0);
        BluetoothGattService service = new BluetoothGattService(BleManager.LIERDA_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        read = new BluetoothGattCharacteristic(
                BleManager.LIERDA_READ_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        read.addDescriptor(new BluetoothGattDescriptor(BleManager.CLIENT_CHARACTERISTIC_CONFIG, 0));
        write = new BluetoothGattCharacteristic(BleManager.LIERDA_WRITE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, 0);
        service.addCharacteristic(read);
        service.addCharacteristic(write);
        shadowOf(gatt).addDiscoverableService(service);
        idle(3);
    }

    private static void idle(int seconds) {
        // Runs every main-looper task that falls due within the given seconds, in the order they
        // are due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void aScaleAskingForAnUnknownUserFailsWithNoInfo() {
        measure();
        // No setUserBaseInfo is called in this test, so the scale's request for the user ends with
        // this error code.
        assertEquals(YKScalesManager.ERROR_CODE_NOT_HAS_INFO, events.error);
        // Nothing was written to the write characteristic, so the manager sent no reply.
        assertArrayEquals(null, write.getValue());
        // BleReadRS was never called, so the weight stays at its initial 0.
        assertEquals(0f, events.weight, 0f);
    }

    @Test
    public void aFrameWithABadChecksumIsDroppedAndTheNextFrameIsRead() {
        // The user is set before the link goes up, so the manager can answer the scale's request.
        manager.setUserBaseInfo(175, 1, 30);
        measure();
        // Clears what was written during measure, so the check below sees only the reply to the
        // frames injected here.
        write.setValue((byte[]) null);
        // the scale's request for the user (64 95, length 0, A1, checksum A1), first garbled
        for (byte sum : new byte[] {0x00, (byte) 0xA1}) {
            read.setValue(new byte[] {0x64, (byte) 0x95, 0x00, (byte) 0xA1, sum});
            // Delivers the frame as a notification from the scale, straight into the manager's
            // GATT callback.
            shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, read);
        }
        idle(1);
        // The mask turns the signed byte into 0..255, so 0xA2 compares as 162; without it the byte
        // reads as -94 and the check fails.
        assertEquals(0xA2, write.getValue()[3] & 0xFF);
    }
}
