package com.quatelix.ihealthkeeper.weiget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData;
import com.quatelix.ihealthkeeper.utils.CheckDataRange;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The checks of a typed-in reading before it is sent, and its judgement. */
@RunWith(RobolectricTestRunner.class)
public class RsHealthInputDataViewTest {

    private RsHealthInputDataView view;

    @Before
    public void setUp() {
        AppHost.newProcess();
        view = new RsHealthInputDataView(RuntimeEnvironment.getApplication());
    }

    private void assertRefused(String toast, String type, String... values) {
        assertNull(view.assessHealthDataValue(type, "2026-03-05 08:30:00", values));
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void outOfRangeHighBelowLowLeadingZerosStrayDotsAndEmptyValuesAreRefused() {
        assertRefused("高血压值范围应为35-310，请重新输入。", "bloodPressure", "320", "80");
        assertRefused("低血压值范围应为35-310，请重新输入。", "bloodPressure", "120", "30");
        assertRefused("高压值应该大于低压值，请重新输入。", "bloodPressure", "80", "90");
        assertRefused("整数不能以0开头，请重新输入。", "bloodPressure", "120", "080");
        assertRefused("整数不能以0开头，请重新输入。", "bloodPressure", "0120", "80");
        assertRefused("请输入完整数据", "bloodPressure", "120", "");
        assertRefused("血氧值范围应为50-100，请重新输入。", "oxygen", "101", "");
        assertRefused("不能以小数点开头或结尾!", "temperature", ".5", "");
        assertRefused("不能以小数点开头或结尾!", "temperature", "36.", "");
        assertRefused("整数不能以0开头，请重新输入。", "temperature", "036.5", "");
        assertRefused("请输入完整数据", "weight", "", "");
    }

    @Test
    public void anAcceptedReadingIsJudgedByItsTypeAndMarkedManual() {
        HealthReportAllData.HealthReportData sugar = view.assessHealthDataValue("bloodGlucose", "2026-03-05 08:30:00", "0.5", "");
        assertEquals("0.5", sugar.value);
        assertEquals(CheckDataRange.checkData("bloodGlucose", "0.5"), sugar.judge);
        assertEquals("1", sugar.isalarm);
        assertEquals("manual", sugar.type);
        assertEquals("2026-03-05 08:30:00", sugar.collect_time);
    }

    @Test
    public void weightIsJudgedByTheBmiOfTheStoredHeight() {
        SharedPreUtil.saveBodyHight("175");
        HealthReportAllData.HealthReportData normal = view.assessHealthDataValue("weight", "2026-03-05 08:30:00", "70", "");
        float bmi = 70f / (175f * 175f) * 10000; // 22.9
        assertEquals(CheckDataRange.CheckBmi(bmi), normal.judge);
        assertEquals("0", normal.isalarm);

        HealthReportAllData.HealthReportData heavy = view.assessHealthDataValue("weight", "2026-03-05 08:30:00", "95", "");
        assertEquals(CheckDataRange.CheckBmi(95f / (175f * 175f) * 10000), heavy.judge); // 31.0
        assertEquals("2", heavy.isalarm);
    }
}
