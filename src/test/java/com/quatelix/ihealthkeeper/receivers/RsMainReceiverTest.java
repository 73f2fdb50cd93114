/*
 * Runs the boot path end to end in one test. A boot broadcast is sent, then started services run
 * until a visitor user id appears in shared preferences. The test then checks the stored user, the
 * two scheduled alarms, the step notification as simulated walking adds steps, and the reset when
 * the step service's alarm fires. Last, it checks the toast when a save falls in a pinned
 * early-morning window. The default time zone is changed for that step and restored at the end.
 */
package com.quatelix.ihealthkeeper.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.SportTests;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.step.StepReportService;
import com.quatelix.ihealthkeeper.step.StepService;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.TimeZone;

import de.greenrobot.event.EventBus;

/** After boot: a visitor login, step counting and the alarms; the midnight alarm starts a new day. */
@RunWith(RobolectricTestRunner.class)
public class RsMainReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Reads the content text of the notification posted under the app_name resource id. That text
     * carries the day's step count.
     */
    private String notified() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(shadowOf(notifications).getNotification(R.string.app_name)).getContentText().toString();
    }

    @Test
    public void bootLogsInAVisitorCountsStepsAndTheMidnightAlarmResetsTheDay() throws Exception {
        AppHost.newProcess();
        SportTests.addAccelerometer();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Lets queued main-thread work run, so the receiver's service starts are recorded before
        // they are run.
        AppHost.idleFor(0);
        AppHost.runStartedServices();
        // The user id is only filled once the visitor login's reply comes back, so the test polls
        // instead of asserting at once.
        AppHost.await(() -> !SharedPreUtil.getUserId().isEmpty());
        assertNotNull(UserDao.findById(UserData.class, SharedPreUtil.getUserId()));
        assertFalse(SharedPreUtil.getIsLogin());
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Exactly two alarms must be pending after boot.
        assertEquals(2, shadowOf(alarms).getScheduledAlarms().size());

        // The step service loads today (nothing yet) and starts a report, then counts.
        AppHost.await(() -> {
            // Started services are run again on each poll, because the report service is only
            // started after the step service has loaded today.
            AppHost.runStartedServices();
            return AppHost.running(StepReportService.class);
        });
        // Thirty simulated steps must show as 30 in the notification.
        SportTests.walk(30);
        assertEquals("今天: 30步", notified());

        // Firing the step service's alarm zeroes the count. Five more steps then show 5, which
        // proves counting goes on after the reset.
        AppHost.fireAlarm(StepService.class);
        assertEquals("今天: 0步", notified());
        SportTests.walk(5);
        assertEquals("今天: 5步", notified());

        // From 0:00 to 0:30 the save due 10 s after the last is skipped with a toast.
        TimeZone zone = SportTests.pinLocalTime(10);
        // Reaches the running RsMainService instance through AppHost's static controller map by
        // reflection. Its last-save time is set 11000 ms back, just past the 10 s gap, so the next
        // step event makes a save due.
        Map<String, ServiceController<?>> services = ReflectionHelpers.getStaticField(AppHost.class, "services");
        ReflectionHelpers.setField(services.get(RsMainService.class.getName()).get(), "lastSaveStepTime",
                System.currentTimeMillis() - 11000);
        // A step event posted on the default EventBus triggers the save attempt.
        EventBus.getDefault().post("step###6");
        AppHost.await(() -> "系统维护时间, 先休息一下...".equals(ShadowToast.getTextOfLatestToast()));
        // Puts back the zone returned by pinLocalTime. This line is not reached if an assertion
        // above fails.
        TimeZone.setDefault(zone);
    }
}
