/*
 * Robolectric tests that link a PC-304 monitor or a PC-80B ECG box and check what they measure.
 * Each test presets device readings with DevicePages.device; the link helper then goes from the
 * type's statistics page through the device list, the link page and its "next" button, and the
 * connect page, and hands the connect page's result back to the link page. Assertions then read
 * the test page, the latest toast and the record that DevicePages.submit sends. tearDown clears
 * every reading key and ends all activities, so no reading carries over to the next test.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import static com.quatelix.ihealthkeeper.fragments.rs.DevicePages.device;
import static com.quatelix.ihealthkeeper.fragments.rs.DevicePages.shows;
import static com.quatelix.ihealthkeeper.fragments.rs.DevicePages.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.HealthUser;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.sdk.creative.service.ReceiveService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The PC-304 monitor and the PC-80B ECG box: linking through the connect page, measuring. */
@RunWith(RobolectricTestRunner.class)
public class MonitorLinkTest {

    /**
     * Every reading key any test here sets; tearDown clears each of them with null.
     */
    private static final String[] READINGS = {"pc304.spo2", "pc304.temperature", "pc304.glucose", "pc304.bp",
            "pc304.bperror", "pc304.ecghr", "pc80b.hr", "pc80b.result"};

    @Before
    public void setUp() {
        DevicePages.startApp();
    }

    @After
    public void tearDown() {
        for (String reading : READINGS) {
            // A null reading removes the preset, so a later test that sets nothing finds no
            // device.
            device(reading, null);
        }
        AppHost.endAll();
    }

    /**
     * From the type's statistics page to its device list, the link page, "next", the connect page;
     * returns the link page once it has the result.
     */
    private static Activity link(String healthType, int row) {
        // Tapping the device's row on the type's list opens that device's link page.
        Activity link = DevicePages.tap(DevicePages.openList(healthType), row);
        link.findViewById(R.id.tv_next_btn_mine_link_device).performClick();
        // Runs the ReceiveService that the click started before the connect page is followed.
        AppHost.runStartedService(ReceiveService.class);
        Activity connecting = AppHost.followStartedActivity();
        // Advances 12.5 s of scheduled time so the search and connection can finish, then waits
        // for the connect page to close itself.
        AppHost.idleFor(12500);
        AppHost.await(connecting::isFinishing);
        // Delivers the connect page's result to the link page, which then shows the toast and, on
        // success, starts the test page.
        AppHost.returnResult(connecting, link);
        return link;
    }

    private static int waveSamples(Activity page, int view) {
        // Reads the wave view's private sample count by reflection; any value above 0 means
        // samples have reached the view.
        return ReflectionHelpers.getField(page.findViewById(view), "count");
    }

    @Test
    public void aPc304MeasuresOxygenTemperatureGlucoseBloodPressureAndEcg() {
        device("pc304.spo2", "97");
        device("pc304.temperature", "36.5");
        device("pc304.glucose", "5.6");
        device("pc304.bp", "118/76");
        device("pc304.ecghr", "72");
        link("bloodPressure", R.id.view_mine_my_device_pc304);
        // The success toast comes from the link page handling the result, before the test page is
        // followed.
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        Activity test = AppHost.followStartedActivity();

        shows(test, "97", "血氧正常");
        shows(test, "36.5", "体温正常");
        shows(test, "5.6", "血糖正常");
        // the cuff pressure while the monitor measures
        AppHost.await(() -> "正在测量".equals(DevicePages.text(test, R.id.tv_judge_health_detail)));
        // While the monitor measures, the first value is the cuff pressure, checked only against
        // the range 10 to 148.
        int cuff = Integer.parseInt(value(test, R.id.view_health_detail_value));
        assertTrue(cuff >= 10 && cuff <= 148);
        // The diastolic value shows "__" until the final reading arrives.
        assertEquals("__", value(test, R.id.view_health_detail_value2));
        shows(test, "118", "正常血压");
        assertEquals("76", value(test, R.id.view_health_detail_value2));
        // the ECG wave is drawn while measuring
        AppHost.await(() -> waveSamples(test, R.id.dev_test_pc300_ecg_view_draw) > 0);
        // The ECG heart rate comes last, after the blood pressure result.
        shows(test, "72", "心率正常");

        assertEquals("auto 72 心率正常 0", DevicePages.submit(test));
        // the health tab shows the new reading
        assertEquals("72", HealthUser.text(DevicePages.main.findViewById(R.id.main_health_ECG_item), R.id.tv_health_item_value));
    }

    @Test
    public void aPc304BloodPressureErrorShowsItsText() {
        // Error code 3 is used as an index into bp_err_new for the toast text checked below.
        device("pc304.bperror", "3");
        link("bloodPressure", R.id.view_mine_my_device_pc304);
        Activity test = AppHost.followStartedActivity();
        shows(test, "__", "测量失败");
        assertEquals(UiUtil.getStringArray(R.array.bp_err_new)[3], ShadowToast.getTextOfLatestToast());
        // The next button stays hidden, so a failed measurement cannot be submitted.
        assertEquals(android.view.View.GONE, test.findViewById(R.id.tv_next_btn_health_detail).getVisibility());
    }

    @Test
    public void aPc80bMeasuresAnEcgAndShowsTheDevicesResult() {
        device("pc80b.hr", "64");
        device("pc80b.result", "2");
        link("ECG", R.id.view_mine_my_device_pc_80b);
        Activity test = AppHost.followStartedActivity();
        AppHost.await(() -> waveSamples(test, R.id.dev_test_pc80b_ecg_view_draw) > 0);
        shows(test, "64", "心率正常");
        assertEquals(UiUtil.getStringArray(R.array.ecg_measureres)[2], ShadowToast.getTextOfLatestToast());
        assertEquals("auto 64 心率正常 0", DevicePages.submit(test));
    }

    @Test
    public void noMonitorFoundLeavesTheLinkPage() {
        // No readings are preset, so the connect page finds no monitor.
        Activity link = link("oxygen", R.id.view_mine_my_device_pc304);
        assertEquals("设备连接失败", ShadowToast.getTextOfLatestToast());
        // Nothing was started after the connect page closed, and the link page stays open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(link.isFinishing());
    }
}
