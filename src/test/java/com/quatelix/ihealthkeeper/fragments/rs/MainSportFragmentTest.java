/*
 * Checks step counting on the sport tab under Robolectric. SportTests.walk feeds steps to the step
 * service, and the tab shows them on the arc and in the distance, calorie and activity-time
 * fields. Going home saves the current hour as a StepData row keyed by TransfUtil.formatKey. Hours
 * reach the server through StepReportService or a second back press, and arrive in each user's
 * JSON under "hours". setUp gives each test a fresh process and server and a pinned time zone,
 * which tearDown restores, because hour keys and "today" depend on local time.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentTabHost;
import android.view.KeyEvent;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.MainActivity;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.SportTests;
import com.quatelix.ihealthkeeper.activitys.rs.MineContainerActivity;
import com.quatelix.ihealthkeeper.dao.StepDao;
import com.quatelix.ihealthkeeper.model.StepData;
import com.quatelix.ihealthkeeper.step.StepReportService;
import com.quatelix.ihealthkeeper.step.StepService;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.weiget.ArcProgress;
import com.quatelix.ihealthkeeper.weiget.ShareDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.TimeZone;

import standin.server.StandInServer;

/** The sport tab: live steps, today's totals, step reports, share and the rank shortcut. */
@RunWith(RobolectricTestRunner.class)
public class MainSportFragmentTest {

    /**
     * Server of the current process. Its users map, keyed by user id, holds each user's JSON,
     * including reported hours and score.
     */
    private StandInServer server;
    /**
     * Default time zone from before pinLocalTime. It is put back after each test so other test
     * classes keep their zone.
     */
    private TimeZone zone;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Pins local time so the hour and day keys stay stable within a test.
        zone = SportTests.pinLocalTime();
        server = AppHost.newProcess();
        // Adds an accelerometer so the step service has a sensor to listen to.
        SportTests.addAccelerometer();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * Reads the arc's current value from its private field, because the view only draws it.
     */
    private static int progress(MainActivity main) {
        return ReflectionHelpers.getField(main.findViewById(R.id.arc_progress_main_sport), "mProgress");
    }

    /**
     * Finds the saved row for the current hour using the same key format the app uses when it
     * saves.
     */
    private static StepData thisHour() {
        return StepDao.findById(StepData.class, TransfUtil.formatKey(System.currentTimeMillis()));
    }

    @Test
    public void aWalkShowsOnTheArcAndInTheNotificationAndLeavingSavesTheHour() {
        MainActivity main = SportTests.startMain(true); // the visitor's profile: 170 cm, 60 kg
        SportTests.walk(200);

        // Worked: 200 steps give 14110 cm, or 0.1411 km, shown as 0.141. At 60 kg that is 60 *
        // 0.1411 * 0.5 = 4.23 kcal, shown as 4.
        assertEquals(200, progress(main));
        assertEquals("0.141", text(main, R.id.tv_distance_value)); // 200 * 70.55 cm
        assertEquals("4", text(main, R.id.tv_calories_value)); // 0.5 kcal per kg and km
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ongoing notification is posted under the app_name string id, and its text carries
        // today's steps.
        assertEquals("今天: 200步", shadowOf(shadowOf(notifications).getNotification(R.string.app_name)).getContentText());

        // Going home is what saves the hour. Flag 0 marks a row not yet reported, while rows that
        // came from the server carry flag 1.
        AppHost.home();
        StepData hour = thisHour();
        assertEquals(200, hour.stepValue);
        assertEquals(0.1411f, hour.distanceValue, 1e-4f);
        assertEquals(0, hour.flag);
    }

    @Test
    public void eachSaveKeepsTheHourAsTheDayTotalLessTheOtherHours() {
        // A signed-in start could load the day from the server; the saved date below makes it read
        // the database instead.
        SportTests.signIn(server);
        StepData earlier = new StepData();
        // This is an already reported row (flag 1) of 100 steps for 08:00 today; its key is the
        // date followed by the hour stamp.
        earlier.key = TransfUtil.formatDate(System.currentTimeMillis()) + "T080000Z";
        earlier.date = TransfUtil.formatDate(System.currentTimeMillis());
        earlier.hour = 8;
        earlier.stepValue = 100;
        earlier.flag = 1;
        StepDao.save(earlier);
        // Saved today: the start loads today's sums from the database, not the server.
        SharedPreUtil.saveSystemTime(earlier.date);

        MainActivity main = SportTests.startMain(false);
        // The arc starts from the database total of 100.
        assertEquals(100, progress(main));
        SportTests.walk(20);
        AppHost.home();
        // The day total is 120, and 120 - 100 for hour 8 leaves 20 for this hour.
        assertEquals(20, thisHour().stepValue);

        // After reopening, 5 more steps make the day 125. The hour becomes 125 - 100 = 25, and the
        // 08:00 row stays at 100.
        AppHost.reopen();
        SportTests.walk(5);
        AppHost.home();
        assertEquals(25, thisHour().stepValue);
        assertEquals(100, StepDao.findById(StepData.class, earlier.key).stepValue);
        // Two rows are kept today: hour 8 and this hour.
        assertEquals(2, StepDao.findAllTodayStep(System.currentTimeMillis()).size());
    }

    @Test
    public void aStartWithNothingSavedTodayLoadsTheDayTheServerComputedFromTheReports() {
        JSONObject user = SportTests.signIn(server);
        String eight = SportTests.reported(user, 0, 8, 3000, 2100.0, 100, 1800);
        SportTests.reported(user, 0, 9, 1500, 1050.0, 50, 900);
        // This report is a day old and must not count toward today.
        SportTests.reported(user, 1, 9, 7000, 4900.0, 230, 3600);

        MainActivity main = SportTests.startMain(true);
        // Only today's two reports add up: 3000 + 1500 = 4500 steps, 2100 + 1050 = 3150 m shown as
        // 3.150 km, 100 + 50 = 150 kcal, and 1800 + 900 = 2700 s, which is 45 minutes.
        assertEquals(4500, progress(main));
        assertEquals("3.150", text(main, R.id.tv_distance_value));
        assertEquals("150", text(main, R.id.tv_calories_value));
        assertEquals("45", text(main, R.id.tv_acttime_value)); // minutes

        // The hours are kept on the phone as already reported.
        StepData row = StepDao.findById(StepData.class, eight);
        // Each reported hour is stored with its metres turned into kilometres (2100 becomes 2.1)
        // and with flag 1.
        assertEquals(3000, row.stepValue);
        assertEquals(2.1f, row.distanceValue, 1e-4f);
        assertEquals(1, row.flag);
        // Only today's two hours are stored; the day-old report does not count as today.
        assertEquals(2, StepDao.findAllTodayStep(System.currentTimeMillis()).size());
    }

    @Test
    public void theHalfHourlyReportSendsTheHourAndShowsScoreAndRank() throws Exception {
        JSONObject user = SportTests.signIn(server);
        MainActivity main = SportTests.startMain(true);
        SportTests.walk(1200);
        // Going home saves the 1200 steps, and reopening restarts the screen before the report
        // runs.
        AppHost.home();
        AppHost.reopen();
        TabWidget tabs = ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        // Visiting the mine tab first builds it showing score 0, so the test can check later that
        // the same page updates.
        tabs.getChildTabViewAt(3).performClick(); // the mine tab, which shows the score
        AppHost.idleFor(100);
        AppHost.await(() -> "积分：0".equals(text(main, R.id.tv_integral_main_mine)));
        tabs.getChildTabViewAt(0).performClick();
        AppHost.idleFor(100);

        // Fires the report service's alarm directly instead of waiting for its schedule.
        AppHost.fireAlarm(StepReportService.class);
        String key = TransfUtil.formatKey(System.currentTimeMillis());
        // The rank text appears only after the report's reply, so waiting on it also waits for the
        // upload.
        AppHost.await(() -> text(main, R.id.tv_pre_rank_main_sport).length() > 0);
        JSONObject hour = user.getJSONObject("hours").getJSONObject(key);
        assertEquals("1200", hour.getString("steps"));
        // 1200 * 0.7055 m = 846.6 m, checked to within half a metre.
        assertEquals(1200 * 0.7055, Double.parseDouble(hour.getString("dis")), 0.5); // metres
        // 1200 steps contain one full 1000, so they earn one point.
        assertEquals("1", user.getString("integral")); // a point for each 1000 steps
        assertTrue(text(main, R.id.tv_pre_rank_main_sport).matches("超过了\\d+%的用户"));

        // The mine tab, as it was left, shows the new score.
        tabs.getChildTabViewAt(3).performClick();
        AppHost.idleFor(100);
        // The mine tab is not rebuilt, yet its score must change from 0 to 1.
        AppHost.await(() -> "积分：1".equals(text(main, R.id.tv_integral_main_mine)));
    }

    @Test
    public void withAutomaticCountingOffTheStartedStepServiceIsStopped() {
        // Turns automatic counting off before the start, so the main screen stops the step service
        // it started.
        SharedPreUtil.saveStateOfCountSteps(false);
        SportTests.startMain(true); // its day download ends here, not in the next test
        assertEquals(StepService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void theSecondBackPressReportsAndCloses() {
        MainActivity main = SportTests.startMain(true);
        // The server entry for the user id that the start stored.
        JSONObject user = server.users.get(SharedPreUtil.getUserId());
        SportTests.walk(30);
        AppHost.home();
        AppHost.reopen();

        String key = TransfUtil.formatKey(System.currentTimeMillis());
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back press only shows a warning toast, and nothing is reported yet.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        AppHost.idleFor(100);
        assertFalse(user.getJSONObject("hours").containsKey(key));
        // The second press finishes the screen and reports the current hour. The upload lands
        // after the finish, hence the wait.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
        AppHost.await(() -> user.getJSONObject("hours").containsKey(key));
        assertEquals("30", user.getJSONObject("hours").getJSONObject(key).getString("steps"));
    }

    @Test
    public void theTopBarSharesTodayAndOpensTheLatestRank() throws Exception {
        JSONObject user = SportTests.signIn(server);
        SportTests.reported(user, 0, 8, 3000, 2100.0, 100, 1800);
        MainActivity main = SportTests.startMain(true);
        // Makes this package look installed before its share button is tapped; the success toast
        // follows.
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);

        main.findViewById(R.id.top_bar_main_sport).findViewById(R.id.iv_top_bar_right).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        dialog.findViewById(R.id.iv_share_weixin).performClick();
        // Runs the posted tasks so the share result toast is shown.
        AppHost.idleFor(0);
        assertEquals("微信分享成功啦", ShadowToast.getTextOfLatestToast());

        // The left icon opens the rank page, chosen by a MinePageType extra.
        main.findViewById(R.id.top_bar_main_sport).findViewById(R.id.iv_top_bar_left).performClick();
        Intent rank = shadowOf(app).getNextStartedActivity();
        assertEquals(MineContainerActivity.class.getName(), rank.getComponent().getClassName());
        assertEquals(MineContainerActivity.MinePageType.MINE_LATEST_RANK_FRAMENT, rank.getSerializableExtra("mine_page_type"));
    }
}
