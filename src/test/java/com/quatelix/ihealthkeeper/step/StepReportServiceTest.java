package com.quatelix.ihealthkeeper.step;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.SportTests;
import com.quatelix.ihealthkeeper.dao.StepDao;
import com.quatelix.ihealthkeeper.model.StepData;
import com.quatelix.ihealthkeeper.model.rs.SportResponeData;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which of the saved hours a step report sends, and how the hours are flagged after it. */
@RunWith(RobolectricTestRunner.class)
public class StepReportServiceTest {

    private static StepData row(String userid, long time, int steps, float km, int flag) {
        StepData row = new StepData();
        row.userid = userid;
        row.key = TransfUtil.formatKey(time);
        row.date = TransfUtil.formatDate(time);
        row.stepValue = steps;
        row.distanceValue = km;
        row.caloriesValue = 12.7f;
        row.actTime = 600;
        row.flag = flag;
        StepDao.save(row);
        return row;
    }

    @Test
    public void onlyTheUsersUnreportedWalkedHoursAreSentThenAllItsUnreportedHoursAreFlagged() {
        JSONObject user = SportTests.signIn(AppHost.newProcess());
        String me = SharedPreUtil.getUserId();
        long now = System.currentTimeMillis();
        long hour = 3600 * 1000L;
        StepData walked = row(me, now - 2 * hour, 300, 0.2f, 0);
        StepData still = row(me, now - 3 * hour, 0, 0f, 0);
        StepData sent = row(me, now - 4 * hour, 500, 0.3f, 1);
        StepData old = row(me, now - 5 * 24 * hour, 800, 0.5f, 1);
        StepData other = row("someone-else", now - 2 * hour, 400, 0.3f, 0);

        Application app = RuntimeEnvironment.getApplication();
        app.startService(new Intent(app, StepReportService.class));
        AppHost.runStartedServices();
        AppHost.await(() -> StepDao.findById(StepData.class, still.key).flag == 1);

        JSONObject hours = user.getJSONObject("hours");
        assertEquals(1, hours.size());
        JSONObject report = hours.getJSONObject(walked.key);
        assertEquals("300", report.getString("steps"));
        assertEquals(200.0, Double.parseDouble(report.getString("dis")), 0.01); // metres
        assertEquals("12", report.getString("energy"));
        assertEquals("600", report.getString("times"));
        assertEquals(TransfUtil.formatKeyEndTime(walked.key), report.getString("end_time"));

        assertEquals(1, StepDao.findById(StepData.class, walked.key).flag);
        assertEquals(1, StepDao.findById(StepData.class, sent.key).flag);
        assertNull(StepDao.findById(StepData.class, old.key)); // reported and older than 3 days
        SharedPreUtil.saveUserId("someone-else");
        assertEquals(0, StepDao.findById(StepData.class, other.key).flag);

        Intent update = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.quatelix.ihealthkeeper.UPDATE_VIEW", update.getAction());
        assertEquals(user.getString("integral"),
                ((SportResponeData) update.getSerializableExtra(StepReportService.TYPE_SPORT_RESPONE_DATA)).score);
    }
}
