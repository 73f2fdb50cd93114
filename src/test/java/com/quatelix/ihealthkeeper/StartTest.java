/*
 * Drives the app from launch under Robolectric, each test starting from a new process whose server
 * the assertions read. A first start registers a visitor on the server and stores the same user
 * and token locally, a later start reuses that user, the mine tab sends a guest to login, a newer
 * release on the server opens the upgrade dialog, and after the stored token is replaced the step
 * service's server call ends with the main activity finishing.
 */
package com.quatelix.ihealthkeeper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivity;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.step.StepReportService;
import com.quatelix.ihealthkeeper.step.StepService;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.weiget.RsUpgradeDialogView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.server.StandInServer;

/** The start: welcome screen, visitor login, the main screen with its tabs, the upgrade check. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private StandInServer server;

    @Before
    public void setUp() {
        // newProcess hands back the server; the tests keep it to count users and to read or change
        // the release content.
        server = AppHost.newProcess();
    }

    @Test
    public void aFreshInstallLogsInAVisitorAndShowsTheSportTab() {
        // The count is taken before launch, so the check below proves the start added exactly one
        // user, whatever the server already held.
        int users = server.users.size();
        MainActivity main = AppHost.startMain();

        assertEquals(users + 1, server.users.size());
        String userId = SharedPreUtil.getUserId();
        UserData stored = UserDao.findById(UserData.class, userId);
        // A visitor is stored with the token the server issued, yet the login flag stays false
        // because that user is not registered.
        assertEquals(server.users.get(userId).getString("token"), stored.token);
        assertFalse(SharedPreUtil.getIsLogin());

        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        TabWidget widget = tabs.getTabWidget();
        // Tab 0 is the sport tab, selected at start; tab 3 is the mine tab that other tests click
        // by the same index.
        assertEquals(4, widget.getTabCount());
        String[] names = {"运动", "健康", "发现", "我的"};
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) widget.getChildTabViewAt(i).findViewById(R.id.textview)).getText());
        }
        assertEquals("sport", tabs.getCurrentTabTag());
        assertNotNull(main.findViewById(R.id.arc_progress_main_sport));

        // The midnight step reset and the half-hourly step report.
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        // The alarms are keyed by the class name of the component they start, so each interval can
        // be checked whatever order they were scheduled in.
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
        Map<String, Long> intervals = new HashMap<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : scheduled) {
            intervals.put(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName(), alarm.interval);
        }
        // There are exactly two alarms: a daily one for StepService and one for StepReportService
        // every 30 × 60 × 1000 = 1,800,000 ms.
        assertEquals(2, scheduled.size());
        assertEquals(Long.valueOf(24 * 3600 * 1000L), intervals.get(StepService.class.getName()));
        assertEquals(Long.valueOf(30 * 60 * 1000L), intervals.get(StepReportService.class.getName()));
    }

    @Test
    public void aSecondStartFindsTheStoredUserWithoutANewVisitor() {
        AppHost.startMain();
        String userId = SharedPreUtil.getUserId();
        int users = server.users.size();

        // The second process keeps the stored preferences, as the same user id afterwards shows,
        // so the start logs in that user and does not register another visitor.
        AppHost.newProcess();
        AppHost.startMain();
        assertEquals(users, server.users.size());
        assertEquals(userId, SharedPreUtil.getUserId());
    }

    @Test
    public void aGuestTappingMineIsSentToLogin() {
        MainActivity main = AppHost.startMain();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // Child 3 is the mine tab; for a guest the current tab stays sport, and the tap starts the
        // login activity and shows a toast instead.
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        AppHost.idleFor(100);

        assertEquals("sport", tabs.getCurrentTabTag());
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("当前为游客用户，请注册后使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aNewerReleaseOpensTheUpgradeDialogAndTheSameVersionDoesNot() {
        AppHost.startMain();
        // The upgrade check replies asynchronously, so the test polls until the latest dialog is
        // the upgrade view.
        AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof RsUpgradeDialogView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(server.content.getJSONObject("release").getString("up_description"),
                ((TextView) dialog.findViewById(R.id.tv_msg_upgrade_view)).getText().toString());

        // Clearing the recorded dialogs lets the null check below see only what the second start
        // opens.
        ShadowDialog.reset();
        int released = server.content.getJSONObject("release").getIntValue("version_code");
        server.content.getJSONObject("release").put("version_code", 1); // the installed version
        // The finally block puts the newer version back so the change does not outlast this test.
        try {
            AppHost.newProcess();
            AppHost.startMain();
            // Idling for 500 ms gives the version check time to reply before the test asserts that
            // no dialog appeared.
            AppHost.idleFor(500);
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            server.content.getJSONObject("release").put("version_code", released);
        }
    }

    @Test
    public void aReplyWithStatus118EndsTheAppsActivities() {
        MainActivity main = AppHost.startMain();
        // The step service's next request carries this replaced token, and the test expects the
        // reply to that request to end the app's activities.
        SharedPreUtil.saveToken("expired");
        // The sport tab started the step service; Android runs it, Robolectric leaves it to us.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(StepService.class.getName(), started.getComponent().getClassName());
        // Robolectric only records a started service, so the test builds it from the recorded
        // intent and delivers one start command itself.
        Robolectric.buildService(StepService.class, started).create().startCommand(0, 1);

        AppHost.await(main::isFinishing);
    }
}
