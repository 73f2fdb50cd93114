/*
 * Exercises the news detail screen reached from the discovery tab, using helpers from
 * MainDiscoFragmentTest to open the tab and read its rows. Praise and collect toggle both the
 * detail's widgets and the arrays on the current user's server record, and the tests check both
 * sides after each tap. Share requires a registered user and an installed share target, and
 * collected news shows in a my-collection list that pages by ten. Because server replies arrive
 * asynchronously, openNews and openMyCollection wait on view state rather than on fixed delays.
 * The last test switches the stored user to show that read and collected state belong to each
 * user.
 */
package com.quatelix.ihealthkeeper.activitys;

import static com.quatelix.ihealthkeeper.HealthUser.registered;
import static com.quatelix.ihealthkeeper.fragments.rs.MainDiscoFragmentTest.newsList;
import static com.quatelix.ihealthkeeper.fragments.rs.MainDiscoFragmentTest.openDiscovery;
import static com.quatelix.ihealthkeeper.fragments.rs.MainDiscoFragmentTest.page;
import static com.quatelix.ihealthkeeper.fragments.rs.MainDiscoFragmentTest.row;
import static com.quatelix.ihealthkeeper.fragments.rs.MainDiscoFragmentTest.rows;
import static com.quatelix.ihealthkeeper.fragments.rs.MainDiscoFragmentTest.title;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.MainActivity;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivity;
import com.quatelix.ihealthkeeper.refresh.XListView;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.RsWebView;
import com.quatelix.ihealthkeeper.weiget.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import standin.server.StandInServer;

/** A news page with its praise, collect and share; my collection; the state kept per user. */
@RunWith(RobolectricTestRunner.class)
public class DiscoNewsDetailActivityTest {

    /**
     * This is the content URL the server gives news 1001; the loaded web view, the share log and
     * the collection's detail intent are all checked against it.
     */
    private static final String PAGE_1001 = "http://127.0.0.1:18112/pages/1001.html";
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppHost.newProcess();
    }

    private JSONObject user() {
        // The lookup uses whichever user id is stored at call time, so after a switch of user it
        // returns the other user's record.
        return server.users.get(SharedPreUtil.getUserId());
    }

    /** Taps news row i of the first page; returns its detail once the server's data is in. */
    private static DiscoNewsDetailActivity openNews(XListView list, int i) {
        // The click position adds the header count because the list's item positions include its
        // header views.
        list.performItemClick(row(list, i), list.getHeaderViewsCount() + i, 0);
        DiscoNewsDetailActivity detail = (DiscoNewsDetailActivity) AppHost.followStartedActivity();
        TextView praise = detail.findViewById(R.id.tv_bottom_praise_num);
        // The praise count stays empty until the detail's data has arrived, so any text in it
        // marks the page as loaded.
        AppHost.await(() -> praise.getText().length() > 0);
        return detail;
    }

    private static XListView openMyCollection(MainActivity main) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        // The mine tab's views exist only once its fragment has been built, so the test waits for
        // the collection item before clicking it.
        AppHost.await(() -> main.findViewById(R.id.item_main_mine_collection) != null);
        main.findViewById(R.id.item_main_mine_collection).performClick();
        return AppHost.followStartedActivity().findViewById(R.id.lv_mycollection);
    }

    @Test
    public void aSlideOpensItsPageWherePraiseAndCollectGoUpAndDownAgain() {
        ViewPager pager = openDiscovery(AppHost.startMain());
        newsList(pager, 10);
        // The slide header is filled in after the list, so the test waits for mHeadView and idles
        // briefly before reading its pager.
        AppHost.await(() -> page(pager, 0).mHeadView != null);
        AppHost.idleFor(100);
        ViewPager slides = page(pager, 0).mHeadView.findViewById(R.id.vp_base_disco);
        slides.getChildAt(0).performClick();
        DiscoNewsDetailActivity detail = (DiscoNewsDetailActivity) AppHost.followStartedActivity();
        RsWebView web = (RsWebView) ((ViewGroup) detail.findViewById(R.id.fl_detail_container)).getChildAt(0);
        assertEquals(PAGE_1001, shadowOf(web).getLastLoadedUrl());

        TextView count = detail.findViewById(R.id.tv_bottom_praise_num);
        CheckBox praised = detail.findViewById(R.id.cb_bottom_praise);
        // The server's praise count for this news starts at 10: one tap makes it 11, checks the
        // box and adds the id to praises, and a second tap brings it back to 10 with praises
        // empty.
        AppHost.await(() -> "10".equals(count.getText().toString()));
        detail.findViewById(R.id.ll_bottom_praise).performClick();
        AppHost.await(() -> "11".equals(count.getText().toString()));
        assertTrue(praised.isChecked());
        assertEquals(new JSONArray().fluentAdd("1001"), user().getJSONArray("praises"));
        detail.findViewById(R.id.ll_bottom_praise).performClick();
        AppHost.await(() -> "10".equals(count.getText().toString()));
        assertFalse(praised.isChecked());
        assertTrue(user().getJSONArray("praises").isEmpty());

        // Collect shows no count, so the test waits on the checkbox and then checks the
        // collections array on the server record.
        CheckBox collected = detail.findViewById(R.id.cb_bottom_collection);
        detail.findViewById(R.id.ll_bottom_collection).performClick();
        AppHost.await(collected::isChecked);
        assertEquals(new JSONArray().fluentAdd("1001"), user().getJSONArray("collections"));
        detail.findViewById(R.id.ll_bottom_collection).performClick();
        AppHost.await(() -> !collected.isChecked());
        assertTrue(user().getJSONArray("collections").isEmpty());
    }

    @Test
    public void shareSendsAGuestToLoginAndAUserSharesThePageLink() {
        XListView list = newsList(openDiscovery(AppHost.startMain()), 10);
        DiscoNewsDetailActivity detail = openNews(list, 0);
        View share = detail.findViewById(R.id.top_bar).findViewById(R.id.iv_top_bar_right);
        // At this point the user is still a visitor, so share starts the login activity and shows
        // the guest toast instead of opening the dialog.
        share.performClick();
        assertEquals(MainLoginActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("当前为游客用户，请注册后使用", ShadowToast.getTextOfLatestToast());

        // Once registered, the same button opens the share dialog, but without the share target's
        // package installed, tapping its icon only shows a toast.
        registered();
        share.performClick();
        ShareDialog dialog = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.iv_share_weixin).performClick();
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());

        // Installing a package of this name in the shadow package manager lets the share go ahead;
        // success is seen in a toast, and the shared link in the UMShareAPI log.
        PackageInfo weixin = new PackageInfo();
        weixin.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weixin);
        share.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_share_weixin).performClick();
        AppHost.await(() -> "微信分享成功啦".equals(ShadowToast.getTextOfLatestToast()));
        boolean linked = false;
        // A single log message containing the page's URL is enough, so the loop ORs the match over
        // every message.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UMShareAPI")) {
            linked |= item.msg.contains("url=" + PAGE_1001);
        }
        assertTrue(linked);
    }

    @Test
    public void aCollectedNewsShowsInMyCollectionUntilItIsUncollected() {
        MainActivity main = AppHost.startMain();
        registered();
        DiscoNewsDetailActivity detail = openNews(newsList(openDiscovery(main), 10), 1);
        detail.findViewById(R.id.ll_bottom_collection).performClick();
        AppHost.await(((CheckBox) detail.findViewById(R.id.cb_bottom_collection))::isChecked);
        // Finishing the detail and ending finished activities brings the main activity back to the
        // top before its mine tab is opened.
        detail.finish();
        AppHost.endFinished();

        XListView list = openMyCollection(main);
        // The adapter stays null until the collection reply is in, and one row means only the news
        // just collected is listed.
        AppHost.await(() -> list.getAdapter() != null && rows(list) == 1);
        assertEquals("每天走多少步最合适", title(list, 0).getText().toString());

        // The row's delete control uncollects the news on the server; when the list is empty, the
        // view at index 1 of the list's parent becomes visible with the no-data text.
        row(list, 0).findViewById(R.id.fl_delete).performClick();
        AppHost.await(() -> rows(list) == 0);
        assertTrue(user().getJSONArray("collections").isEmpty());
        View empty = ((ViewGroup) list.getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("收藏列表暂无数据!", ((TextView) empty.findViewById(R.id.tv_no_data)).getText().toString());
    }

    @Test
    public void myCollectionPagesByTenAndARowOpensItsDetail() {
        MainActivity main = AppHost.startMain();
        registered();
        // Eleven ids, from 1011 down to 1001, are written straight into the server record, so the
        // first page shows 10 rows and the footer loads the eleventh.
        JSONArray ids = new JSONArray();
        for (int i = 1011; i >= 1001; i--) {
            ids.add(String.valueOf(i));
        }
        user().put("collections", ids);

        XListView list = openMyCollection(main);
        AppHost.await(() -> list.getAdapter() != null && rows(list) == 10);
        // The footer is the adapter's last view; clicking it loads the next page, after which its
        // hint shows the no-more text.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        AppHost.await(() -> rows(list) == 11);
        assertEquals(UiUtil.getString(R.string.xlistview_footer_hint_none),
                ((TextView) footer.findViewById(R.id.xlistview_footer_hint_textview)).getText().toString());

        // Row 10 is the eleventh entry, 1001, the last id in the array, and the detail intent
        // carries that id and its content URL as extras.
        list.performItemClick(row(list, 10), list.getHeaderViewsCount() + 10, 0);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DiscoNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra(DiscoNewsDetailActivity.NEWS_ID));
        assertEquals(PAGE_1001, detail.getStringExtra(DiscoNewsDetailActivity.CONTENT_URL));
    }

    @Test
    public void readAndCollectedStateIsKeptPerUser() {
        MainActivity main = AppHost.startMain();
        JSONObject a = user();
        openNews(newsList(openDiscovery(main), 10), 0).finish();

        // Another user on this phone (here a new visitor) has not read it; reading and
        // collecting it is theirs alone.
        SharedPreUtil.saveUserId("");
        AppHost.newProcess();
        main = AppHost.startMain();
        JSONObject b = user();
        XListView news = newsList(openDiscovery(main), 10);
        int read = UiUtil.getColor(R.color.disco_news_date);
        // Row 0 is unread for b and has the title colour; once b has opened it and the detail is
        // closed, it takes the date colour used for read titles.
        assertEquals(UiUtil.getColor(R.color.disco_news_title), title(news, 0).getCurrentTextColor());
        DiscoNewsDetailActivity detail = openNews(news, 0);
        detail.findViewById(R.id.ll_bottom_collection).performClick();
        AppHost.await(((CheckBox) detail.findViewById(R.id.cb_bottom_collection))::isChecked);
        assertEquals(new JSONArray().fluentAdd("1001"), b.getJSONArray("collections"));
        detail.finish();
        AppHost.endFinished();
        assertEquals(read, title(news, 0).getCurrentTextColor());

        // The first user read it but did not collect it: their collection stays empty.
        SharedPreUtil.saveUserId(a.getString("userid"));
        SharedPreUtil.saveToken(a.getString("token"));
        registered();
        assertEquals(read, title(news, 0).getCurrentTextColor());
        XListView mine = openMyCollection(main);
        // The adapter is set only when the reply is in, so zero rows after this wait shows an
        // empty collection, not a list still loading.
        AppHost.await(() -> mine.getAdapter() != null); // set once the server's reply is in
        assertEquals(0, rows(mine));
        assertTrue(a.getJSONArray("collections").isEmpty());
    }
}
