package com.quatelix.ihealthkeeper.health;

import static com.quatelix.ihealthkeeper.fragments.rs.DevicePages.device;
import static com.quatelix.ihealthkeeper.fragments.rs.DevicePages.text;
import static com.quatelix.ihealthkeeper.fragments.rs.DevicePages.value;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.sdk.shhc.bodyFat.BleBodyFatManagerTest;
import com.quatelix.ihealthkeeper.fragments.rs.DevicePages;
import com.quatelix.ihealthkeeper.utils.CheckDataRange;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.List;

import standin.server.SdkApi;
import standin.server.StandInServer;

/**
 * The body-fat scale page: the EF700B4 scale over the belter SDK, the SHHC-7202 scale when no
 * EF700B4 is found. The weight list (from the statistics page) hides the EF700B4 row; the tests tap
 * that hidden row, whose handler opens the page.
 */
@RunWith(RobolectricTestRunner.class)
public class Weight2RsActivityTest {

    private static final String[] READINGS = {"ef700b4.weight", "shhc7202.weight", "shhc7202.rs04", "shhc7202.rs07"};

    @Before
    public void setUp() {
        DevicePages.startApp();
        // Android binds the real service and hands its binder over
        System.setProperty("robolectric.bindRealServices", "true");
    }

    @After
    public void tearDown() {
        for (String reading : READINGS) {
            device(reading, null);
        }
        System.clearProperty("robolectric.bindRealServices");
        AppHost.endAll();
    }

    private static Weight2RsActivity open() {
        return (Weight2RsActivity) DevicePages.tap(DevicePages.openList("weight"), R.id.view_mine_my_device_ef700b4);
    }

    @Test
    public void theEf700b4FrameIsDecodedJudgedShownAndSubmitted() {
        device("ef700b4.weight", "71.2");
        Weight2RsActivity page = open();
        page.findViewById(R.id.tv_next_btn_mine_link_device).performClick();
        AppHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Activity test = AppHost.followStartedActivity();
        AppHost.await(() -> "71.2".equals(value(test, R.id.view_health_detail_value_weight)));
        assertEquals("24.6", value(test, R.id.view_health_detail_value_bmi));
        assertEquals("体重正常", text(test, R.id.tv_judge_health_detail));
        assertEquals("71.2 Kg", text(page, R.id.weight_tv));

        assertEquals("auto 71.2/24.6/20.3/75.7/58.7/2.8/1630.0/8.0 体重正常 0", DevicePages.submit(test));
    }

    @Test
    public void aFrameByteOf16IsReadAsItIs() {
        Weight2RsActivity page = open();
        // weight 0x2 10 (52.8 kg), fat 0x1 10 (27.2 %), water 0x0 58 (8.8 %), BMR 0x06 10
        page.DealWithData("0 18 16 0 0 0 0 0 0 0 170 16 16 88 32 88 28 8 6 16");
        assertEquals("52.8 Kg", text(page, R.id.weight_tv));
        assertEquals("18.3", text(page, R.id.bmi_tv));
        assertEquals("27.2 %", text(page, R.id.fat_tv));
        assertEquals("8.8 %", text(page, R.id.water_tv));
        assertEquals("1552.0 卡路里", text(page, R.id.bmr_tv));
        assertEquals("体重偏轻", text(page, R.id.weight_judge_tv));
        // muscle 0x2 05: a low byte below 16 keeps its leading zero
        page.DealWithData("0 18 16 0 0 0 0 0 0 0 170 16 16 88 32 5 28 8 6 16");
        assertEquals("51.7 %", text(page, R.id.muscle_tv));
    }

    @Test
    public void withNoEf700b4TheShhcScaleMeasuresForTheUsersAge() {
        device("shhc7202.weight", "70.5");
        device("shhc7202.rs04", "500,450,400,350,300");
        device("shhc7202.rs07", "480,430,380,330,280");
        BleBodyFatManagerTest.scaleInRange();
        SdkApi.of(AppHost.server()).scaleTokens.clear(); // the service holds no token for the app yet
        AppHost.server().lastRequest.remove("/apple/update_token");

        Weight2RsActivity page = open();
        page.findViewById(R.id.tv_next_btn_mine_link_device).performClick();
        // the belter search ends after 5 s, then the SHHC scale is searched for
        AppHost.await(() -> ReflectionHelpers.getField(page, "instance") != null);
        AppHost.idleFor(3000);

        // the reading goes to the scale service (which first asks for a new token); its analysis is shown
        AppHost.await(() -> "70.5 Kg".equals(text(page, R.id.weight_tv)));
        List<JSONObject> analysed = SdkApi.of(AppHost.server()).measurements;
        JSONObject analysis = analysed.get(analysed.size() - 1).getJSONObject("analysis");
        assertEquals(analysis.getString("bodyfatrate") + " %", text(page, R.id.fat_tv));
        assertEquals(CheckDataRange.CheckBmi(Float.valueOf(analysis.getString("bmi"))), text(page, R.id.weight_judge_tv));
        assertNotNull(AppHost.server().lastRequest.get("/apple/update_token"));
        StandInServer.Request sent = AppHost.server().lastRequest.get("/apple/post_report");
        assertEquals(SdkApi.of(AppHost.server()).scaleTokens.get(""), sent.get("token")); // the token update_token gave
        assertEquals("70.5", sent.get("weight"));
        assertEquals("170", sent.get("height"));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), sent.get("age"));
        assertEquals("[\"500.0\",\"450.0\",\"400.0\",\"350.0\",\"300.0\"]", sent.json.getString("ZL0x1"));
    }
}
