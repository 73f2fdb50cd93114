/*
 * Checks the health tab end to end on Robolectric. Readings are reported through HealthUser before
 * the tab opens. The tab is then judged by each tile's value and text colour, by what it stores in
 * SharedPreUtil and MainHealthAllDataDao, and by the activities and dialogs its clicks start.
 * Loading is asynchronous, so each test first waits with AppHost.await on one visible result, and
 * the assertions after it assume the tab's data has already arrived.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Rect;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.HealthUser;
import com.quatelix.ihealthkeeper.MainActivity;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.SportTests;
import com.quatelix.ihealthkeeper.activitys.DiscoNewsDetailActivity;
import com.quatelix.ihealthkeeper.activitys.rs.HealthContainerActivity;
import com.quatelix.ihealthkeeper.activitys.rs.HealthCountActivity;
import com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivity;
import com.quatelix.ihealthkeeper.dao.MainHealthAllDataDao;
import com.quatelix.ihealthkeeper.model.rs.MainHealthAllData;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.RollHeaderView;
import com.quatelix.ihealthkeeper.weiget.ShareDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The health tab: its tiles from /health/healthCondition, the products banner, the share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as on a screen: text measured, colours painted (pom.xml runs it apart)
public class MainHealthFragmentTest {

    /**
     * Reads the value text inside the tile whose root view has the given id. A tile with no
     * reading shows "__", as the tests below expect.
     */
    private static String tileValue(MainActivity main, int tile) {
        return HealthUser.text(main.findViewById(tile), R.id.tv_health_item_value);
    }

    /**
     * Returns the text colour of a tile's value, which the tab picks from the reading's alarm
     * level.
     */
    private static int tileColor(MainActivity main, int tile) {
        return ((TextView) main.findViewById(tile).findViewById(R.id.tv_health_item_value)).getCurrentTextColor();
    }

    @Test
    public void tilesShowTheLatestReadingOfEachTypeWithItsAlarmColourAndTheBanner() {
        // Starts the main screen with a signed-in user, so the tab fetches readings instead of
        // keeping the guest placeholders.
        MainActivity main = HealthUser.startSignedIn();
        // There are two blood-pressure readings of different ages. The tile must show today's
        // 120/80 with alarm "0", not the older 150/95 with alarm "2".
        HealthUser.report("bloodPressure", "120/80", "正常血压", "0", HealthUser.daysAgo(0));
        HealthUser.report("bloodPressure", "150/95", "轻度高血压", "2", HealthUser.daysAgo(3)); // older
        // A weight reading packs several slash-separated numbers into one value, and the tile
        // shows only the first, 65.5.
        HealthUser.report("weight", "65.5/21.4/18.2/40.1/55.3/2.8/1500/5", "正常", "0", HealthUser.daysAgo(1));
        // Alarm level "2" is what turns the temperature tile to the alarm colour checked below.
        HealthUser.report("temperature", "38.5", "中度发热", "2", HealthUser.daysAgo(0));

        HealthUser.openHealthTab(main);
        // Waits until the fetched data is on screen; the assertions after this read it without
        // waiting again.
        AppHost.await(() -> "120/80".equals(tileValue(main, R.id.main_health_bloodPressure_item)));

        assertEquals("65.5", tileValue(main, R.id.main_health_weight_item));
        // Beside the long value the unit wraps, and all its lines are in sight.
        TextView unit = main.findViewById(R.id.main_health_bloodPressure_item).findViewById(R.id.tv_health_item_unit);
        // Lets layout and drawing settle so the unit's text layout and its visible rectangle are
        // measured.
        AppHost.idleFor(100);
        Rect shown = new Rect();
        assertTrue(unit.getGlobalVisibleRect(shown));
        // The visible height equals the full text layout height only when no wrapped line of the
        // unit is clipped.
        assertEquals(unit.getLayout().getHeight(), shown.height());
        assertEquals("38.5", tileValue(main, R.id.main_health_temperature_item));
        // No oxygen reading was reported, so this tile keeps its placeholder.
        assertEquals("__", tileValue(main, R.id.main_health_oxygen_item));
        // Alarm "0" gives the normal top-bar colour, and alarm "2" gives the alarm colour.
        assertEquals(UiUtil.getColor(R.color.topbar_start_color), tileColor(main, R.id.main_health_bloodPressure_item));
        assertEquals(UiUtil.getColor(R.color.main_health_item_alarm_color), tileColor(main, R.id.main_health_temperature_item));
        // Kept for the next start and in the user's health record, with the product links.
        assertTrue(SharedPreUtil.getMainHealthData().contains("120/80"));
        // The record is keyed by the signed-in user's id and keeps each alarm level as a string
        // beside its value.
        MainHealthAllData row = MainHealthAllDataDao.findById(SharedPreUtil.getUserId());
        assertEquals("2", row.temperature_alarm);
        assertTrue(row.weight_product_url.endsWith("/pages/scale.html"));

        // The products banner comes after the tiles, one dot a slide.
        LinearLayout root = main.findViewById(R.id.ll_main_health_root);
        // The banner is added after the tiles once its own data loads, so the test waits until the
        // root's last child is the banner.
        AppHost.await(() -> root.getChildAt(root.getChildCount() - 1) instanceof RollHeaderView);
        View last = root.getChildAt(root.getChildCount() - 1);
        // One slide gives one dot.
        assertEquals(1, ((LinearLayout) last.findViewById(R.id.ll_dot_base_disco)).getChildCount());
        ((ViewGroup) last.findViewById(R.id.vp_base_disco)).getChildAt(0).performClick();
        // Clicking the first slide starts the news detail page with the slide's id and page URL as
        // extras.
        Intent slide = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DiscoNewsDetailActivity.class.getName(), slide.getComponent().getClassName());
        assertEquals("9001", slide.getStringExtra(DiscoNewsDetailActivity.NEWS_ID));
        assertTrue(slide.getStringExtra(DiscoNewsDetailActivity.CONTENT_URL).endsWith("/pages/bp.html"));

        // Back from another tab, the tab is as it was left: one banner.
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        // Switching to the first tab and back must reuse the views: the tiles still hold their
        // values and the banner is not added again.
        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        AppHost.idleFor(200);
        HealthUser.openHealthTab(main);
        assertEquals("65.5", tileValue(main, R.id.main_health_weight_item));
        // The last child is the same banner instance as before, and the child before it is not a
        // second banner.
        assertEquals(last, root.getChildAt(root.getChildCount() - 1));
        assertFalse(root.getChildAt(root.getChildCount() - 2) instanceof RollHeaderView);
    }

    @Test
    public void aGuestSeesNoReadingsAndATileSendsToLogin() {
        // Starts without signing in, so the tab runs as a guest.
        MainActivity main = HealthUser.start();
        HealthUser.openHealthTab(main);
        assertEquals("__", tileValue(main, R.id.main_health_bloodPressure_item));
        // A guest's load caches nothing, leaving the stored health data empty.
        assertEquals("", SharedPreUtil.getMainHealthData());

        // A tile tapped by a guest sends to the login page with a toast instead of opening the
        // reading's page.
        main.findViewById(R.id.main_health_weight_item).performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainLoginActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("当前为游客用户，请注册后使用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReadingAfterALoginIsKeptForTheUserWhoLoggedIn() {
        MainActivity main = HealthUser.start();
        HealthUser.openHealthTab(main); // the tab is made for the visitor
        // The sign-in comes after the tab was built for the visitor, so the current user changes
        // without the tab being rebuilt.
        String user = SportTests.signIn(AppHost.server()).getString("userid"); // another, registered user

        // A reading is entered by this path: the tile, then the statistics page, then its input
        // button, then the input page.
        main.findViewById(R.id.main_health_oxygen_item).performClick();
        HealthCountActivity stats = (HealthCountActivity) AppHost.followStartedActivity();
        stats.findViewById(R.id.tv_input_data_health_count).performClick();
        HealthContainerActivity input = (HealthContainerActivity) AppHost.followStartedActivity();
        ((EditText) input.findViewById(R.id.et_input_data_value)).setText("96");
        input.findViewById(R.id.tv_next_btn_health_input_data).performClick();
        // The input page finishes once the reading is saved.
        AppHost.await(input::isFinishing);

        // The tile, built for the visitor, shows the new reading, and the record is stored under
        // the id of the user who signed in later.
        assertEquals("96", tileValue(main, R.id.main_health_oxygen_item));
        assertEquals("96", MainHealthAllDataDao.findById(user).oxygen);
    }

    @Test
    public void theShareSummarisesTheReadingsAndReportsTheShare() {
        MainActivity main = HealthUser.startSignedIn();
        // Only a blood-glucose reading exists, so the share text lists just that one.
        HealthUser.report("bloodGlucose", "5.6", "血糖正常", "0", HealthUser.daysAgo(0));
        HealthUser.openHealthTab(main);
        AppHost.await(() -> "5.6".equals(tileValue(main, R.id.main_health_bloodGlucose_item)));

        // The share button is the right icon of the tab's top bar.
        main.findViewById(R.id.top_bar_main_health).findViewById(R.id.iv_top_bar_right).performClick();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog keeps the text and link it will share in private fields, read here by
        // reflection. The link carries each reading and its alarm level as query parameters.
        String content = ReflectionHelpers.getField(dialog, "shareContent");
        assertEquals("我正在使用【健康管家】记录健康：血糖 5.6 mmol/L；", content);
        String url = ReflectionHelpers.getField(dialog, "shareTargetUrl");
        assertTrue(url, url.contains("bloodGlucose=5.6&bloodGlucose_alarm=0"));

        // Makes the package manager report this package as installed before the dialog's button
        // for it is tapped; the success toast follows and the dialog closes.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = "com.sina.weibo";
        shadowOf(main.getPackageManager()).installPackage(weibo);
        dialog.findViewById(R.id.iv_share_weibo).performClick();
        AppHost.idleFor(100);
        assertEquals("微博分享成功啦", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());
    }
}
