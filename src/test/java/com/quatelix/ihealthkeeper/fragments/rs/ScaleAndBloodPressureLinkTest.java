/*
 * Robolectric tests of the GS20G scale and the BP-88A blood pressure monitor. Unlike the
 * connect-page flow, tapping "next" on the link page is enough, and each test advances scheduled
 * time itself to reach the test page and then the readings. Readings are preset per test through
 * DevicePages.device. tearDown clears them and disconnects the BP-88A manager, a process-wide
 * singleton that would otherwise stay linked into the next test.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import static com.quatelix.ihealthkeeper.fragments.rs.DevicePages.device;
import static com.quatelix.ihealthkeeper.fragments.rs.DevicePages.text;
import static com.quatelix.ihealthkeeper.fragments.rs.DevicePages.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.HealthContainerActivity;
import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData.HealthReportData;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthBloodpressureTTDeviceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The GS20G scale (kitnew SDK) and the BP-88A blood pressure monitor (iknet SDK). */
@RunWith(RobolectricTestRunner.class)
public class ScaleAndBloodPressureLinkTest {

    @Before
    public void setUp() {
        DevicePages.startApp();
    }

    @After
    public void tearDown() {
        for (String reading : new String[] {"gs20g.weight", "gs20g.error", "bp88a.bp", "bp88a.error"}) {
            device(reading, null);
        }
        // the monitor stays linked in the process otherwise
        RsHealthBloodpressureTTDeviceManager monitor = RsHealthBloodpressureTTDeviceManager.getInstance();
        // Disconnects only when the BP-88A is linked, because tests that find no device leave
        // nothing to end.
        if (monitor.isConnectDevices("device_bp_88a")) {
            monitor.disConnectDevice();
        }
        AppHost.endAll();
    }

    private static void next(String healthType, int row) {
        // Stops after "next", because each device needs its own wait before its test page starts.
        Activity link = DevicePages.tap(DevicePages.openList(healthType), row);
        link.findViewById(R.id.tv_next_btn_mine_link_device).performClick();
    }

    @Test
    public void theGs20gScaleWeighsTheUserAndGivesTheBodyItems() {
        device("gs20g.weight", "70");
        next("weight", R.id.view_mine_my_device_gs20g);
        // The scale's test page is started only after about 1.6 s of scheduled time.
        AppHost.idleFor(1600);
        Activity test = AppHost.followStartedActivity();
        // a weight while the scale settles: 70 kg x 0.35
        AppHost.idleFor(600);
        assertEquals("24.5", value(test, R.id.view_health_detail_value_weight));
        // BMI stays "__" until the weight settles.
        assertEquals("__", value(test, R.id.view_health_detail_value_bmi));
        AppHost.idleFor(2000);
        assertEquals("70.0", value(test, R.id.view_health_detail_value_weight));
        // 70 / (1.70 × 1.70) = 24.22, shown as 24.2.
        assertEquals("24.2", value(test, R.id.view_health_detail_value_bmi)); // 170 cm
        assertEquals("__", value(test, R.id.view_health_detail_value2_jirou));
        // Only checks that the value is a number; parseFloat throws on "__" or other text and so
        // fails the test.
        Float.parseFloat(value(test, R.id.view_health_detail_value_zhifang));
        Float.parseFloat(value(test, R.id.view_health_detail_value2_neizang));
        assertEquals("体重正常", text(test, R.id.tv_judge_health_detail));

        // The weight, BMI and body items are sent together, with "__" kept for the missing muscle
        // value.
        assertEquals("auto 70.0/24.2/21.1/__/58.3/2.8/1588.0/9.0 体重正常 0", DevicePages.submit(test));
    }

    @Test
    public void aGs20gErrorCodeShowsItsText() {
        device("gs20g.error", "4");
        next("weight", R.id.view_mine_my_device_gs20g);
        AppHost.idleFor(1100);
        // Error code 4 is used as an index into ykb_err_desc for the toast text.
        assertEquals(UiUtil.getStringArray(R.array.ykb_err_desc)[4], ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theBp88aShowsTheCuffPressureThenTheResult() {
        device("bp88a.bp", "118/76");
        next("bloodPressure", R.id.view_mine_my_device_bp_88a);
        AppHost.idleFor(1000);
        Activity test = AppHost.followStartedActivity();
        AppHost.idleFor(300);
        // The first value is the cuff pressure, 20 at this point of the measurement.
        assertEquals("20", value(test, R.id.view_health_detail_value));
        assertEquals("__", value(test, R.id.view_health_detail_value2));
        assertEquals("正在测量", text(test, R.id.tv_judge_health_detail));
        // The next button stays hidden while the monitor measures.
        assertEquals(View.GONE, test.findViewById(R.id.tv_next_btn_health_detail).getVisibility());
        // About 10 s of scheduled time carries the measurement through to its result.
        AppHost.idleFor(10000);
        assertEquals("118", value(test, R.id.view_health_detail_value));
        assertEquals("76", value(test, R.id.view_health_detail_value2));
        assertEquals("正常血压", text(test, R.id.tv_judge_health_detail));
        assertEquals("auto 118/76 正常血压 0", DevicePages.submit(test));

        // linked now, the statistics page's device button opens a test page and the monitor measures again
        DevicePages.stats.findViewById(R.id.tv_divice_test_health_count).performClick();
        Activity again = AppHost.followStartedActivity();
        AppHost.idleFor(10000);
        assertEquals("118", value(again, R.id.view_health_detail_value));
        // With a final result, the next button is shown again.
        assertEquals(View.VISIBLE, again.findViewById(R.id.tv_next_btn_health_detail).getVisibility());
    }

    @Test
    public void aBp88aResultAfterAFailedMeasurementIsNotMarkedFailed() {
        device("bp88a.bp", "118/76");
        device("bp88a.error", "1");
        next("bloodPressure", R.id.view_mine_my_device_bp_88a);
        AppHost.idleFor(1000);
        Activity test = AppHost.followStartedActivity();
        AppHost.idleFor(10000);
        // The first measurement carries error 1 and is shown as failed.
        assertEquals("测量失败", text(test, R.id.tv_judge_health_detail));

        // The error is cleared so that the second measurement ends normally.
        device("bp88a.error", null);
        DevicePages.stats.findViewById(R.id.tv_divice_test_health_count).performClick();
        HealthContainerActivity again = (HealthContainerActivity) AppHost.followStartedActivity();
        AppHost.idleFor(10000);
        // Reads the first fragment's private health data by reflection; rs_errorCode 0 shows that
        // the first failure did not carry over to the new reading.
        HealthReportData shown = ReflectionHelpers.getField(again.getSupportFragmentManager().getFragments().get(0), "mHealthData");
        assertEquals("118/76", shown.value);
        assertEquals(0, shown.rs_errorCode);
    }

    @Test
    public void noBp88aFoundTellsSo() {
        next("bloodPressure", R.id.view_mine_my_device_bp_88a);
        AppHost.idleFor(3000);
        // "未搜索到设备" must have been shown at some point, while "连接超时" must be the last toast, so the
        // order of the two is checked as well.
        assertTrue(ShadowToast.showedToast("未搜索到设备"));
        assertEquals("连接超时", ShadowToast.getTextOfLatestToast());
        // No test page is started when the search finds nothing.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
