/*
 * Robolectric tests that run BleBodyFatManager through a full scan, connection and measurement
 * against a simulated SHHC-7202, and check what happens when the result cannot be uploaded. setUp
 * clears the manager's singleton, grants the Bluetooth permissions, switches the adapter on, sets
 * the scale's readings as system properties and puts the named device with its GATT service in
 * range; tearDown clears those properties. Each test then calls measure, which configures the
 * manager with Screen as its listener, connects, idles the host and asserts the link is up. Screen
 * answers a successful connection with the user's base info, and records the no-network callback
 * and the analysed result.
 */
package com.quatelix.sdk.shhc.bodyFat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.net.ConnectivityManager;

import com.quatelix.ihealthkeeper.AppHost;
import com.solberix.bluetoothle.BleManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

import standin.server.SdkApi;
import standin.server.StandInServer;

/** The SHHC-7202 scale's measurement analysed by the scale service, as Weight2RsActivity asks for it. */
@RunWith(RobolectricTestRunner.class)
public class BleBodyFatManagerTest {

    /**
     * Prefix of the three scale properties that setUp sets and tearDown clears.
     */
    private static final String PREFIX = "ihealthkeeper.device.shhc7202.";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Screen screen = new Screen();
    private BleBodyFatManager manager;
    private SdkApi api;

    /** What Weight2RsActivity's listener does: gives the user once connected, shows the result. */
    class Screen implements IBleStateListener {
        /**
         * Eight of the twenty-four backResult values, in the order age, gender, weight, height,
         * bmi, bodyfat, fatfreemass, lmt; it stays null until backResult is called, and both tests
         * assert that it does.
         */
        String[] result;
        boolean noNetwork;

        public void unableBleModule() {}
        public void noDevicesFound() {}
        public void openBleSettingCancel() {}
        /**
         * The user's base info is handed to the manager only once the manager reports the link as
         * up, not before connectBluetooth.
         */
        public void BleConnectSuccess() { manager.setUserBaseInfo(175, 1, 23); }
        public void BleConnectFail() {}
        public void BleConnectLost() {}
        public void BleWeight() {}
        public void BleWeightFail(int errorCode) {}
        public void notNetWork() { noNetwork = true; }
        public void backResult(String age, String gender, String weight, String height, String bmi,
                String bodyfat, String bodyfatrate, String fatfreemass, String watercontent,
                String watercontentrate, String visceralfatindex, String bonemass, String musclemass,
                String basalmetabolicrate, String bfmt, String bfmal, String bfmar, String bfmll,
                String bfmlr, String lmt, String lmal, String lmar, String lmll, String lmlr) {
            result = new String[] {age, gender, weight, height, bmi, bodyfat, fatfreemass, lmt};
        }
    }

    @Before
    public void setUp() {
        api = SdkApi.of(AppHost.newProcess());
        // BleBodyFatManager keeps a static INSTANCE; clearing it makes getInstance in measure
        // build a new manager for this test instead of reusing one, with its connection state and
        // listener, from an earlier test.
        ReflectionHelpers.setStaticField(BleBodyFatManager.class, "INSTANCE", null);
        // The scan and connection run with these runtime permissions granted and the default
        // adapter switched on, so the manager finds Bluetooth available.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The scale's weight and two five-value lists under the rs04 and rs07 keys; system
        // properties are process-wide, which is why tearDown clears the same three keys.
        System.setProperty(PREFIX + "weight", "70.5");
        System.setProperty(PREFIX + "rs04", "25,290,285,240,235");
        System.setProperty(PREFIX + "rs07", "3,30,30,28,27");
        scaleInRange();
    }

    /** The SHHC-7202 in range, as a scan and a connection find it: its name and its GATT service. */
    public static void scaleInRange() {
        BluetoothDevice scale = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("02:00:00:00:72:02");
        shadowOf(scale).setName("SHHC-7202");
        // The interceptor runs when a GATT connection to this device is opened, and adds the
        // service so that service discovery on that connection finds a notify read characteristic
        // and a write characteristic.
        shadowOf(scale).setGattConnectionInterceptor(gatt -> {
            BluetoothGattService service = new BluetoothGattService(BleManager.LIERDA_SERVICE_UUID,
                    BluetoothGattService.SERVICE_TYPE_PRIMARY);
            BluetoothGattCharacteristic read = new BluetoothGattCharacteristic(
                    BleManager.LIERDA_READ_CHARACTERISTIC_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            // The client characteristic configuration descriptor is what a client writes to switch
            // on notifications of the read characteristic.
            read.addDescriptor(new BluetoothGattDescriptor(BleManager.CLIENT_CHARACTERISTIC_CONFIG, 0));
            service.addCharacteristic(read);
            service.addCharacteristic(new BluetoothGattCharacteristic(BleManager.LIERDA_WRITE_CHARACTERISTIC_UUID,
                    BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
            shadowOf(gatt).addDiscoverableService(service);
        });
    }

    @After
    public void tearDown() {
        for (String key : new String[] {"weight", "rs04", "rs07"}) {
            System.clearProperty(PREFIX + key);
        }
    }

    /** Weight2RsActivity's initSdk and connect: the scale is found, connected and weighs. */
    private void measure() {
        // Because setUp cleared INSTANCE, this is a new manager each test.
        manager = BleBodyFatManager.getInstance(app);
        manager.setDeviceName("SHHC-7202");
        manager.setScanTimeout(10 * 1000);
        manager.setBleStateListener(screen);
        manager.connectBluetooth();
        // Lets the scan, connection and measurement steps that were posted to the host run before
        // the link is checked.
        AppHost.idleFor(3000);
        assertTrue(manager.isConnect());
    }

    @Test
    public void withNoNetworkTheMeasurementIsNotSent() {
        // Measurements may already be stored from other tests, so the check below compares against
        // this count rather than zero.
        int before = api.measurements.size();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info the manager sees no network; it then calls notNetWork and
        // shows the network-not-connected toast.
        shadowOf(cm).setActiveNetworkInfo(null);
        measure();

        assertTrue(screen.noNetwork);
        assertEquals("网络未连接，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertNull(screen.result);
        // The unchanged count shows that no measurement reached the server.
        assertEquals(before, api.measurements.size());
    }

    @Test
    public void aServiceOutOfReachFailsTheSend() throws IOException {
        StandInServer server = AppHost.server();
        // The port is kept so the finally block can restart the server where other tests expect
        // it.
        int port = server.port();
        server.stop();
        try {
            measure();
            // Waits until the latest toast is the upload-failed message, since the failed send is
            // reported asynchronously.
            AppHost.await(() -> "数据上传失败".equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            // Runs even when measure or the wait fails, so later tests still find the server up.
            server.start(port);
        }
        // A failed upload gives no analysed result to the listener.
        assertNull(screen.result);
    }
}
