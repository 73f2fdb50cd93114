package com.quatelix.ihealthkeeper.fragments.rs;

import static com.quatelix.ihealthkeeper.fragments.rs.DevicePages.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthTempGMDeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.UUID;

/**
 * The DT-8861 thermometer (Bluetooth name BF4030, PIN 1234) over the app's own RFCOMM service;
 * the test is the thermometer: it sends its 4-byte frames AA hi lo BB (tenths of a degree).
 */
@RunWith(RobolectricTestRunner.class)
public class ThermometerLinkTest {

    private BluetoothAdapter adapter;
    private BluetoothDevice thermometer;

    @Before
    public void setUp() {
        DevicePages.startApp();
        adapter = BluetoothAdapter.getDefaultAdapter();
        thermometer = adapter.getRemoteDevice("00:15:83:88:61:01");
        shadowOf(thermometer).setName("BF4030");
    }

    @After
    public void tearDown() {
        // the thermometer stays linked in the process otherwise
        RsHealthTempGMDeviceManager.getInstance().disConnectDevice();
        AppHost.endAll();
    }

    private Activity nextOnTheLinkPage() {
        Activity link = DevicePages.tap(DevicePages.openList("temperature"), R.id.view_mine_my_device_dt_8861);
        link.findViewById(R.id.tv_next_btn_mine_link_device).performClick();
        return link;
    }

    /** The connected thermometer's test page, once the service reported the link. */
    private static Activity testPage() {
        AppHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return AppHost.followStartedActivity();
    }

    /** The test page of a thermometer paired before. */
    private Activity linkPaired() {
        shadowOf(thermometer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(thermometer));
        nextOnTheLinkPage();
        return testPage();
    }

    private void send(int... bytes) throws IOException {
        OutputStream device = shadowOf(thermometer.createRfcommSocketToServiceRecord(
                UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getInputStreamFeeder();
        for (int b : bytes) {
            device.write(b);
        }
        device.flush();
    }

    @Test
    public void aPairedThermometerConnectsAndItsFramesGiveTheTemperature() throws IOException {
        Activity test = linkPaired();

        // noise before the frame head is skipped: AA 01 6F BB = 367
        send(0x00, 0x55, 0xAA, 0x01, 0x6F, 0xBB);
        shows(test, "36.7", "体温正常");
        // a frame with a wrong tail is dropped and reading resumes at the next head: AA 01 7C BB = 380
        send(0xAA, 0x01, 0x80, 0xCC, 0xAA, 0x01, 0x7C, 0xBB);
        shows(test, "38.0", "低热");
        assertEquals("auto 38.0 低热 2", DevicePages.submit(test));
    }

    @Test
    public void linkingTheBp88aEndsTheThermometersLink() {
        linkPaired();
        Activity bp = DevicePages.tap(DevicePages.openList("bloodPressure"), R.id.view_mine_my_device_bp_88a);
        assertTrue(RsHealthTempGMDeviceManager.getInstance().isConnectDevices("device_dt_8861"));
        bp.findViewById(R.id.tv_next_btn_mine_link_device).performClick();
        assertFalse(RsHealthTempGMDeviceManager.getInstance().isConnectDevices("device_dt_8861"));
    }

    @Test
    public void aNewThermometerIsPairedWithItsPin() throws IOException {
        shadowOf(thermometer).setCreatedBond(true);
        nextOnTheLinkPage();
        // what Android broadcasts while discovering, then once the bond is made
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, thermometer));
        AppHost.idleFor(100);
        assertEquals("1234", new String(shadowOf(thermometer).getPin()));
        Activity test = testPage();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, thermometer));
        AppHost.idleFor(100);
        send(0xAA, 0x01, 0x6A, 0xBB);
        shows(test, "36.2", "体温正常");
    }
}
