/*
 * Robolectric tests of the mine tab for a logged-in user, driven by data edited on the server
 * before the tab loads. setUp starts a fresh process and sets the server's release to version 1 so
 * no upgrade dialog opens; tearDown writes the saved version back. Each test logs in through
 * MainLoginActivityTest.loggedIn, edits that user's JSON on the server, taps the fourth tab and
 * reads the shown text. The rank test first strips step hours from every user, so that only the
 * users it seeds are counted.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.MainActivity;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivityTest;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.weiget.RsMineItemView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import standin.server.StandInServer;

/** The mine tab of a logged-in user: overview, score, latest rank. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    /**
     * Holds the content and users that the app reads; AppHost.newProcess gives each test its own.
     */
    private StandInServer server;
    /**
     * The release's version code before setUp overwrote it, kept so that tearDown can put it back
     * for later tests in the same process.
     */
    private int released;

    @Before
    public void setUp() {
        server = AppHost.newProcess();
        released = installedRelease(server);
    }

    @After
    public void tearDown() {
        // Undoes installedRelease; without this, the release would keep version 1 for any later
        // test that reads it.
        server.content.getJSONObject("release").put("version_code", released);
    }

    /** Makes the release on the server the installed one, so no upgrade dialog opens; returns the release's version. */
    static int installedRelease(StandInServer server) {
        JSONObject release = server.content.getJSONObject("release");
        // Read before the overwrite so the caller gets the old value back, e.g. a release of code
        // 12 becomes 1 and 12 is returned.
        int code = release.getIntValue("version_code");
        release.put("version_code", 1);
        return code;
    }

    /** Taps the mine tab of the main screen. */
    public static MainActivity mineTab(MainActivity main) {
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // Index 3 is the fourth tab widget child; the tag check below fails at once if that is not
        // the "mine" tab.
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        // Lets the tab switch run on the main looper before the current tag is read.
        AppHost.idleFor(100);
        assertEquals("mine", tabs.getCurrentTabTag());
        return main;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The value shown by an RsMineItemView row. */
    public static String value(Activity a, int row) {
        // Searches inside the row's own view, because every RsMineItemView row holds a
        // tv_item_value and a search of the whole activity would find only the first one.
        return text(a, row, R.id.tv_item_value);
    }

    static String text(Activity a, int parent, int id) {
        return ((TextView) a.findViewById(parent).findViewById(id)).getText().toString();
    }

    @Test
    public void theOverviewShowsTheServersProfileAndHandsTheScoreToItsPage() {
        // Each test logs in with its own phone number, so it gets its own user record on the
        // server.
        MainActivity main = MainLoginActivityTest.loggedIn(server, "13800000311");
        // The server keys users by the id the app saved at login; edits made here before the tab
        // opens are what the tab then loads.
        JSONObject user = server.users.get(SharedPreUtil.getUserId());
        user.put("username", "小明");
        user.put("integral", "35");
        mineTab(main);
        // The profile loads asynchronously, so this waits until the integral label reads "积分："
        // followed by the server's 35.
        AppHost.await(() -> text(main, R.id.tv_integral_main_mine).equals("积分：35"));
        assertEquals("小明", text(main, R.id.tv_username_main_mine));
        assertEquals("健康号：" + user.getString("userid"), text(main, R.id.tv_userid_main_mine));
        // The loaded profile is also stored locally under the same userid.
        assertEquals("小明", UserDao.findById(UserData.class, user.getString("userid")).username);
        // The test never sets a step target, so 10000 is what the row shows when none is given.
        assertEquals("10000", value(main, R.id.item_main_mine_sport_target));

        main.findViewById(R.id.item_main_mine_integral_desc).performClick();
        Activity score = AppHost.followStartedActivity();
        // The score page receives the integral the tab already shows, 35.
        assertEquals("35", text(score, R.id.tv_current_score_integral_desc));

        // A row with no value gives "", shows its icon again, and takes the other layout in place.
        RsMineItemView rank = main.findViewById(R.id.item_main_mine_rank);
        assertEquals("", rank.getValue());
        rank.setShowIcon(false);
        rank.setShowIcon(true);
        assertEquals(View.VISIBLE, rank.findViewById(R.id.iv_item_icon).getVisibility());
        // After this switch the row holds exactly 3 children.
        rank.setMyDeviceShow(true);
        assertEquals(3, rank.getChildCount());
    }

    /** Records steps for the user on the day, at 08:00 and 09:00. */
    private static void walk(JSONObject user, Date day, int steps) {
        JSONObject hours = new JSONObject();
        // The day is formatted in the default time zone, while the hour suffixes carry a literal
        // Z.
        String date = new SimpleDateFormat("yyyyMMdd").format(day);
        for (String hour : new String[] {"T080000Z", "T090000Z"}) {
            JSONObject row = new JSONObject();
            row.put("start_time", date + hour);
            // The steps are split evenly over the two hours, so an odd count loses one step, e.g.
            // 5001 gives 2500 + 2500.
            row.put("steps", String.valueOf(steps / 2));
            hours.put(date + hour, row);
        }
        // This replaces any hours the user had, so the last call for a user sets all of that
        // user's steps.
        user.put("hours", hours);
    }

    @Test
    public void latestRankRanksYesterdaysStepsOfAllUsers() {
        for (JSONObject earlier : server.users.values()) {
            earlier.remove("hours"); // the rank counts every user's steps: none but this test's
        }
        Calendar day = Calendar.getInstance();
        JSONObject today = server.newUser("0");
        // This user walks the most steps, 99000, but only today, so it must not appear in
        // yesterday's rank.
        walk(today, day.getTime(), 99000);
        // Calendar rolls the month and year over, so the first day of a month gives the last day
        // of the one before.
        day.add(Calendar.DAY_OF_MONTH, -1);
        Date yesterday = day.getTime();
        JSONObject runner = server.newUser("0");
        runner.put("username", "跑者");
        walk(runner, yesterday, 98000);
        // Login comes after the two newUser calls, so all three users exist when the rank is
        // computed.
        MainActivity main = MainLoginActivityTest.loggedIn(server, "13800000312");
        JSONObject user = server.users.get(SharedPreUtil.getUserId());
        user.put("username", "小明");
        // These steps are set after login; the server reads them only when the rank page asks.
        walk(user, yesterday, 5000);

        mineTab(main);
        main.findViewById(R.id.item_main_mine_rank).performClick();
        Activity page = AppHost.followStartedActivity();
        // The rank page fills in asynchronously; an empty self-rank text means it has not loaded
        // yet.
        AppHost.await(() -> text(page, R.id.tv_self_rank_mine_latest_rank).length() > 0);
        // Rank 2, because the runner's 98000 steps beat 5000 and today's 99000 are not counted.
        assertEquals("2", text(page, R.id.tv_self_rank_mine_latest_rank));
        assertEquals("5000", text(page, R.id.tv_self_step_mine_latest_rank));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday), text(page, R.id.tv_self_time_mine_latest_rank));

        ListView list = page.findViewById(R.id.lv_latest_rank_mine);
        // The list has header views, so its adapter is wrapped; the inner adapter counts only the
        // user rows, here the 2 users with steps yesterday.
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(2, rows.getCount());
        String[][] shown = {{"1", "跑者", "昨日运动 98000 步"}, {"2", "小明", "昨日运动 5000 步"}};
        for (int i = 0; i < shown.length; i++) {
            // A null convertView makes the adapter inflate and bind a new row for position i.
            View row = rows.getView(i, null, list);
            assertEquals(shown[i][0], ((TextView) row.findViewById(R.id.tv_item_rank_mine_latest_rank)).getText());
            assertEquals(shown[i][1], ((TextView) row.findViewById(R.id.tv_item_username_mine_latest_rank)).getText());
            assertEquals(shown[i][2], ((TextView) row.findViewById(R.id.tv_item_userrank_mine_latest_rank)).getText());
        }
    }
}
