package com.quatelix.ihealthkeeper.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The range checks and judgements that manual input and the device pages rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class) // the rules need none of the app's setup
public class CheckDataRangeTest {

    @Test
    public void manualInputRangesRejectValuesOutsideEachTypesBounds() {
        assertEquals("", CheckDataRange.checkDataRange("bloodPressure", 35));
        assertEquals("", CheckDataRange.checkDataRange("bloodPressure", 310));
        assertEquals("血压值范围应为35-310，请重新输入。", CheckDataRange.checkDataRange("bloodPressure", 311));
        assertEquals("体温值范围应为35-42，请重新输入。", CheckDataRange.checkDataRange("temperature", 34.9f));
        assertEquals("血糖值范围应为0.01-31，请重新输入。", CheckDataRange.checkDataRange("bloodGlucose", 0));
        assertEquals("", CheckDataRange.checkDataRange("bloodGlucose", 31));
        assertEquals("体重值范围应为30-300，请重新输入。", CheckDataRange.checkDataRange("weight", 29));
        assertEquals("", CheckDataRange.checkDataRange("ECG", 500));
    }

    @Test
    public void bloodPressureGradeAndAlarmFollowSystolicThenDiastolic() {
        assertEquals("正常血压", CheckDataRange.CheckBloodPressure(110, 70));
        assertEquals("0", CheckDataRange.CheckBloodPressureAlarm(110, 70));
        assertEquals("正常高值", CheckDataRange.CheckBloodPressure(95, 85));
        assertEquals("低血压", CheckDataRange.CheckBloodPressure(85, 70));
        assertEquals("1", CheckDataRange.CheckBloodPressureAlarm(85, 70));
        assertEquals("1", CheckDataRange.CheckBloodPressureAlarm(100, 55));
        assertEquals("轻度高血压", CheckDataRange.CheckBloodPressure(150, 80));
        assertEquals("2", CheckDataRange.CheckBloodPressureAlarm(150, 80));
        // A high diastolic overrides the systolic grade and a low systolic alarm.
        assertEquals("重度高血压", CheckDataRange.CheckBloodPressure(130, 112));
        assertEquals("中度高血压", CheckDataRange.CheckBloodPressure(85, 105));
        assertEquals("2", CheckDataRange.CheckBloodPressureAlarm(85, 95));
    }

    @Test
    public void temperatureJudgementsThroughTheTypeDispatch() {
        assertEquals("温度偏低", CheckDataRange.checkData("temperature", "36"));
        assertEquals("1", CheckDataRange.checkDataAlarm("temperature", "36"));
        assertEquals("体温正常", CheckDataRange.checkData("temperature", "37.2"));
        assertEquals("0", CheckDataRange.checkDataAlarm("temperature", "37.2"));
        assertEquals("低热", CheckDataRange.checkData("temperature", "38"));
        assertEquals("中度发热", CheckDataRange.checkData("temperature", "39"));
        assertEquals("高热", CheckDataRange.checkData("temperature", "39.5"));
        assertEquals("2", CheckDataRange.checkDataAlarm("temperature", "39.5"));
    }

    @Test
    public void bloodSugarNormalBandIncludesBothEnds() {
        assertEquals("低血糖", CheckDataRange.checkData("bloodGlucose", "3.8"));
        assertEquals("1", CheckDataRange.checkDataAlarm("bloodGlucose", "3.8"));
        assertEquals("血糖正常", CheckDataRange.checkData("bloodGlucose", "3.9"));
        assertEquals("血糖正常", CheckDataRange.CheckBloodSugar(6.1f));
        assertEquals("0", CheckDataRange.CheckBloodSugarAlarm(6.1f));
        assertEquals("高血糖", CheckDataRange.CheckBloodSugar(6.2f));
        assertEquals("2", CheckDataRange.checkDataAlarm("bloodGlucose", "6.2"));
    }

    @Test
    public void bmiGradesAndAlarmForTheScales() {
        assertEquals("体重偏轻", CheckDataRange.CheckBmi(18.4f));
        assertEquals("1", CheckDataRange.CheckBmiAlarm(18.4f));
        assertEquals("体重正常", CheckDataRange.CheckBmi(18.5f));
        assertEquals("0", CheckDataRange.CheckBmiAlarm(24.9f));
        assertEquals("体重偏重", CheckDataRange.CheckBmi(25f));
        assertEquals("2", CheckDataRange.CheckBmiAlarm(25f));
        assertEquals("肥胖", CheckDataRange.CheckBmi(32f));
        assertEquals("非常肥胖", CheckDataRange.CheckBmi(32.1f));
    }

    @Test
    public void oxygenAndEcgJudgementsWithTheirAlarms() {
        assertEquals("血氧偏低", CheckDataRange.CheckBloodOxygen(94));
        assertEquals("1", CheckDataRange.CheckBloodOxygenAlarm(94));
        assertEquals("血氧正常", CheckDataRange.checkData("oxygen", "98"));
        assertEquals("血氧偏高", CheckDataRange.CheckBloodOxygen(99));
        assertEquals("2", CheckDataRange.checkDataAlarm("oxygen", "99"));

        assertEquals("心率稍慢", CheckDataRange.CheckEcg("58"));
        assertEquals("1", CheckDataRange.CheckEcgAlarm("58"));
        assertEquals("心率正常", CheckDataRange.checkData("ECG", "59"));
        assertEquals("0", CheckDataRange.checkDataAlarm("ECG", "59"));
        assertEquals("心率稍快", CheckDataRange.CheckEcg("100"));
        assertEquals("2", CheckDataRange.CheckEcgAlarm("100"));
        assertEquals("心率过慢", CheckDataRange.CheckEcg("49"));
    }

    @Test(expected = NumberFormatException.class)
    public void ecgRejectsAFractionalRate() {
        CheckDataRange.CheckEcg("72.5");
    }

    @Test
    public void unknownTypesAndAlarmTexts() {
        assertNull(CheckDataRange.checkData("weight", "60"));
        assertEquals("0", CheckDataRange.isAlarm("血氧正常"));
        assertEquals("1", CheckDataRange.isAlarm("高血糖"));
        assertEquals("1", CheckDataRange.isAlarm(""));
    }
}
