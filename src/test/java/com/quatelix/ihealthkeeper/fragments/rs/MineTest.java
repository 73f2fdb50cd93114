package com.quatelix.ihealthkeeper.fragments.rs;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.quatelix.ihealthkeeper.activitys.rs.MineContainerActivity;
import com.quatelix.ihealthkeeper.activitys.rs.UserContainerActivity;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.presenter.MainMinePresenter;
import com.quatelix.ihealthkeeper.utils.EncryptUitl;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import de.greenrobot.event.EventBus;
import standin.server.StandInServer;

/** The mine tab of a logged-in user: overview, personal data, score, latest rank. */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

    static final String PHONE = "13800138000";
    static final String PASSWORD = "abc123";

    private StandInServer server;
    private int released;

    @Before
    public void setUp() {
        server = AppHost.newProcess();
        released = installedRelease(server);
    }

    @After
    public void tearDown() {
        server.content.getJSONObject("release").put("version_code", released);
    }

    /** Makes the release on the server the installed one, so no upgrade dialog opens; returns the release's version. */
    static int installedRelease(StandInServer server) {
        JSONObject release = server.content.getJSONObject("release");
        int code = release.getIntValue("version_code");
        release.put("version_code", 1);
        return code;
    }

    /** A registered user on the server, and what the login callback stores for it on the phone. */
    public static JSONObject logIn(StandInServer server) {
        JSONObject user = server.newUser("0");
        user.put("phone", PHONE);
        user.put("pwd", EncryptUitl.encrypt(PASSWORD));
        UserData row = JsonUtil.json2Bean(user.toJSONString(), UserData.class);
        SharedPreUtil.saveUserId(row.userid);
        SharedPreUtil.saveToken(row.token);
        SharedPreUtil.saveIsLogin(true);
        UserDao.save(row);
        return user;
    }

    /** Starts the app from the launcher and taps the mine tab. */
    public static MainActivity openMine() {
        AppHost.launch();
        AppHost.idleFor(3000);
        MainActivity main = (MainActivity) AppHost.followStartedActivity();
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        AppHost.idleFor(100);
        assertEquals("mine", tabs.getCurrentTabTag());
        return main;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The value shown by an RsMineItemView row. */
    static String value(Activity a, int row) {
        return text(a, row, R.id.tv_item_value);
    }

    static String text(Activity a, int parent, int id) {
        return ((TextView) a.findViewById(parent).findViewById(id)).getText().toString();
    }

    @Test
    public void theOverviewShowsTheServersProfileAndFollowsScoreAndNameBroadcasts() {
        JSONObject user = logIn(server);
        user.put("username", "小明");
        user.put("integral", "35");
        MainActivity main = openMine();
        AppHost.await(() -> text(main, R.id.tv_integral_main_mine).equals("积分：35"));
        assertEquals("小明", text(main, R.id.tv_username_main_mine));
        assertEquals("健康号：" + user.getString("userid"), text(main, R.id.tv_userid_main_mine));
        assertEquals("小明", UserDao.findById(UserData.class, user.getString("userid")).username);
        assertEquals("10000", value(main, R.id.item_main_mine_sport_target));

        // What the sport and health pages send after a report, and the nickname page after an edit.
        MainMinePresenter.updateUserScoreInfo("41");
        MainMinePresenter.updateUserNameInfo("大明");
        AppHost.idleFor(100);
        assertEquals("积分：41", text(main, R.id.tv_integral_main_mine));
        assertEquals("大明", text(main, R.id.tv_username_main_mine));

        // The score page gets the score shown.
        main.findViewById(R.id.item_main_mine_integral_desc).performClick();
        Activity score = AppHost.followStartedActivity();
        assertEquals("41", text(score, R.id.tv_current_score_integral_desc));
    }

    @Test
    public void personalDataShowsTheStoredFieldsOpensEachEditorAndRefreshesOnReturn() {
        JSONObject user = logIn(server);
        user.put("username", "小明");
        MainActivity main = openMine();
        AppHost.await(() -> text(main, R.id.tv_username_main_mine).equals("小明"));
        main.findViewById(R.id.rl_main_mine_userinfo).performClick();
        Activity page = AppHost.followStartedActivity();
        assertEquals("小明", value(page, R.id.item_username_mine_person));
        assertEquals("男", value(page, R.id.item_gender_mine_person));
        assertEquals("170", value(page, R.id.item_high_mine_person));
        assertEquals("60.0", value(page, R.id.item_weight_mine_person));
        assertEquals("19900615", value(page, R.id.item_birtday_mine_person));

        int[] rows = {R.id.iv_headpic_mine_person, R.id.item_username_mine_person, R.id.item_gender_mine_person,
                R.id.item_high_mine_person, R.id.item_weight_mine_person, R.id.item_birtday_mine_person};
        String[] types = {"headpic", "nickname", "gender", "height", "weight", "age"};
        UserContainerActivity.UserPageType[] pages = {UserContainerActivity.UserPageType.USER_NAME_FRAGMENT,
                UserContainerActivity.UserPageType.USER_NAME_FRAGMENT,
                UserContainerActivity.UserPageType.USER_SEX_HIGH_WEIGHT_FRAGMENT,
                UserContainerActivity.UserPageType.USER_SEX_HIGH_WEIGHT_FRAGMENT,
                UserContainerActivity.UserPageType.USER_SEX_HIGH_WEIGHT_FRAGMENT,
                UserContainerActivity.UserPageType.USER_BIRTHDAY_FRAGMENT};
        for (int i = 0; i < rows.length; i++) {
            page.findViewById(rows[i]).performClick();
            Intent editor = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(UserContainerActivity.class.getName(), editor.getComponent().getClassName());
            Bundle bundle = editor.getBundleExtra("arg_param1");
            assertEquals("from_mine", bundle.getString("arg_param1"));
            assertEquals(types[i], bundle.getString("arg_param2"));
            assertEquals(pages[i], editor.getSerializableExtra("mine_page_type"));
        }

        // An editor saves the row and posts "from_mine" before it closes.
        UserData row = UserDao.findById(UserData.class, user.getString("userid"));
        row.username = "大明";
        row.gender = 2;
        UserDao.update(row);
        EventBus.getDefault().post("from_mine");
        assertEquals("大明", value(page, R.id.item_username_mine_person));
        assertEquals("女", value(page, R.id.item_gender_mine_person));
    }

    /** Records steps for the user on the day, at 08:00 and 09:00. */
    private static void walk(JSONObject user, Date day, int steps) {
        JSONObject hours = new JSONObject();
        String date = new SimpleDateFormat("yyyyMMdd").format(day);
        for (String hour : new String[] {"T080000Z", "T090000Z"}) {
            JSONObject row = new JSONObject();
            row.put("start_time", date + hour);
            row.put("steps", String.valueOf(steps / 2));
            hours.put(date + hour, row);
        }
        user.put("hours", hours);
    }

    @Test
    public void latestRankRanksYesterdaysStepsOfAllUsers() {
        for (JSONObject earlier : server.users.values()) {
            earlier.remove("hours"); // the rank counts every user's steps: none but this test's
        }
        Calendar day = Calendar.getInstance();
        JSONObject today = server.newUser("0");
        walk(today, day.getTime(), 99000);
        day.add(Calendar.DAY_OF_MONTH, -1);
        Date yesterday = day.getTime();
        JSONObject runner = server.newUser("0");
        runner.put("username", "跑者");
        walk(runner, yesterday, 98000);
        JSONObject user = logIn(server);
        user.put("username", "小明");
        walk(user, yesterday, 5000);

        MainActivity main = openMine();
        main.findViewById(R.id.item_main_mine_rank).performClick();
        Activity page = AppHost.followStartedActivity();
        AppHost.await(() -> text(page, R.id.tv_self_rank_mine_latest_rank).length() > 0);
        assertEquals("2", text(page, R.id.tv_self_rank_mine_latest_rank));
        assertEquals("5000", text(page, R.id.tv_self_step_mine_latest_rank));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(yesterday), text(page, R.id.tv_self_time_mine_latest_rank));

        ListView list = page.findViewById(R.id.lv_latest_rank_mine);
        ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        assertEquals(2, rows.getCount());
        String[][] shown = {{"1", "跑者", "昨日运动 98000 步"}, {"2", "小明", "昨日运动 5000 步"}};
        for (int i = 0; i < shown.length; i++) {
            View row = rows.getView(i, null, list);
            assertEquals(shown[i][0], ((TextView) row.findViewById(R.id.tv_item_rank_mine_latest_rank)).getText());
            assertEquals(shown[i][1], ((TextView) row.findViewById(R.id.tv_item_username_mine_latest_rank)).getText());
            assertEquals(shown[i][2], ((TextView) row.findViewById(R.id.tv_item_userrank_mine_latest_rank)).getText());
        }
    }

    @Test
    public void theSportTabsLeftButtonOpensTheLatestRank() {
        logIn(server);
        AppHost.launch();
        AppHost.idleFor(3000);
        MainActivity main = (MainActivity) AppHost.followStartedActivity();
        main.findViewById(R.id.iv_top_bar_left).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MineContainerActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(MineContainerActivity.MinePageType.MINE_LATEST_RANK_FRAMENT, next.getSerializableExtra("mine_page_type"));
    }
}
