/*
 * Exercises the discovery tab of MainActivity against a server that AppHost starts for each test.
 * It covers the five category pages and their fragments, the offline path with cached pages and
 * the no-network bar, a reordered category list, the interests popup, the sliding header images
 * and the paged news list. The static helpers reach into the tab: openDiscovery waits for the
 * pager, page finds the fragment actually added for a pager position, and newsList, rows, row and
 * footer read the XListView through its adapter, skipping the header and footer views it adds.
 * Most checks wait with AppHost.await or idleFor first, because the views fill in after the tab
 * opens.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TabWidget;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.MainActivity;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.DiscoNewsDetailActivity;
import com.quatelix.ihealthkeeper.fragments.BaseDiscoFragment;
import com.quatelix.ihealthkeeper.fragments.DiscoMallFragment;
import com.quatelix.ihealthkeeper.fragments.DiscoNewsFragment;
import com.quatelix.ihealthkeeper.refresh.XListView;
import com.quatelix.ihealthkeeper.software.DiscoSoftwareFragment2;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.RollHeaderView;
import com.quatelix.ihealthkeeper.weiget.RsDiscoSettingDialog;
import com.quatelix.ihealthkeeper.weiget.RsWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import standin.server.StandInServer;

/** The discovery tab: its category pages, the interests popup, a news list, the mall. */
@RunWith(RobolectricTestRunner.class)
public class MainDiscoFragmentTest {

    /**
     * Set by setUp. The tests stop and restart it, or change its content, to steer what the app
     * receives.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppHost.newProcess();
    }

    /** Taps the discovery tab; returns its pager once it has its five pages. */
    public static ViewPager openDiscovery(Activity main) {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(2).performClick();
        // The pager is looked up anew on each poll, because it exists only once the tab's fragment
        // has made its view. The wait ends only when its adapter reports five pages.
        AppHost.await(() -> main.findViewById(R.id.view_pager) != null
                && ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter() != null
                && ((ViewPager) main.findViewById(R.id.view_pager)).getAdapter().getCount() == 5);
        return main.findViewById(R.id.view_pager);
    }

    /** The fragment the pager shows for page i (the one added under its category code). */
    public static BaseDiscoFragment page(ViewPager pager, int i) {
        // getItem's fragment is used only to read the category code. The fragment actually shown
        // is then searched for by that code among the added children of the fragment tagged
        // discovery. The result is null until that fragment is added, and the waits that call this
        // rely on it.
        String code = ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getArguments().getString(BaseDiscoFragment.ARG_PARAM1);
        Fragment disco = ((FragmentActivity) pager.getContext()).getSupportFragmentManager().findFragmentByTag("discovery");
        for (Fragment f : disco.getChildFragmentManager().getFragments()) {
            if (f.isAdded() && code.equals(f.getArguments().getString(BaseDiscoFragment.ARG_PARAM1))) {
                return (BaseDiscoFragment) f;
            }
        }
        return null;
    }

    /** The news list of page 0 once it shows the given number of rows. */
    public static XListView newsList(ViewPager pager, int rows) {
        // page(pager, 0) is called anew on every poll because it stays null until the first page's
        // fragment is added.
        AppHost.await(() -> page(pager, 0) != null && page(pager, 0).mListView.getAdapter() != null
                && rows(page(pager, 0).mListView) == rows);
        return page(pager, 0).mListView;
    }

    public static int rows(XListView list) {
        // The adapter's count includes the header and footer views that XListView adds, so both
        // are subtracted. For example, a count of 13 with two headers and one footer gives 10
        // rows.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Row i as the list's adapter builds it. */
    public static View row(XListView list, int i) {
        // Positions are shifted past the headers. A null convert view makes the adapter build a
        // new row from its current data rather than returning a view on screen.
        return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
    }

    public static TextView title(XListView list, int i) {
        return row(list, i).findViewById(R.id.tv_news_title);
    }

    private static View footer(XListView list) {
        // The footer sits at the adapter's last position.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    private static String footerHint(XListView list) {
        return ((TextView) footer(list).findViewById(R.id.xlistview_footer_hint_textview)).getText().toString();
    }

    /** A finger pulls the list down from its top and lets go. */
    static void pullDown(XListView list) {
        // Every event uses the same time t. After the down at y=100, the finger moves in steps of
        // 50 from 150 to 500, eight moves in all, and is lifted at 500, a 400 pixel pull.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 150; y <= 500; y += 50) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 500, 0));
    }

    private void restartServer() throws IOException {
        // The server goes back on the port of the ihealthkeeper.api.host URL, so requests sent to
        // that URL reach it again.
        server.start(URI.create(System.getProperty("ihealthkeeper.api.host")).getPort());
    }

    @Test
    public void theCategoriesBecomeNewsPagesTheStorePageAndTheMall() {
        MainActivity main = AppHost.startMain();
        ViewPager pager = openDiscovery(main);
        String[] names = {"健康", "营养", "视频", "软件", "商城"};
        for (int i = 0; i < 5; i++) {
            assertEquals(names[i], pager.getAdapter().getPageTitle(i));
        }
        FragmentPagerAdapter pages = (FragmentPagerAdapter) pager.getAdapter();
        // Page 2 is a news fragment for the video code and page 3 the software page, while page
        // 0's news list fills with 10 rows.
        assertTrue(pages.getItem(2) instanceof DiscoNewsFragment);
        assertTrue(pages.getItem(3) instanceof DiscoSoftwareFragment2);
        assertEquals("video", pages.getItem(2).getArguments().getString(BaseDiscoFragment.ARG_PARAM1));
        XListView list = newsList(pager, 10);

        // The mall page loads the web page its category names.
        pager.setCurrentItem(4);
        DiscoMallFragment mall = (DiscoMallFragment) page(pager, 4);
        ViewGroup container = mall.getView().findViewById(R.id.fl_mall_container);
        // The mall fragment puts an RsWebView into its container, and that view must load the mall
        // page on the server's host.
        AppHost.await(() -> container.getChildAt(0) instanceof RsWebView);
        assertEquals("http://127.0.0.1:18112/pages/mall.html",
                shadowOf((RsWebView) container.getChildAt(0)).getLastLoadedUrl());

        // Back on the first page, then to the sport tab and back: the discovery tab is the one it
        // was, lists and all.
        pager.setCurrentItem(0);
        TabWidget tabs = ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget();
        tabs.getChildTabViewAt(0).performClick();
        AppHost.idleFor(100);
        tabs.getChildTabViewAt(2).performClick();
        AppHost.idleFor(100);
        // These identity checks show the tab's views were kept rather than rebuilt: the same pager
        // and list objects, still holding 10 rows.
        assertTrue(pager == main.findViewById(R.id.view_pager));
        assertTrue(list == page(pager, 0).mListView);
        assertEquals(10, rows(list));
    }

    @Test
    public void offlineTheCachedPagesShowWithTheNoNetworkBarAndTheMallRetriesOnTap() throws IOException {
        // A first run online opens the mall page so its data is cached under the mall key before
        // the server is stopped.
        ViewPager first = openDiscovery(AppHost.startMain());
        first.setCurrentItem(4);
        AppHost.await(() -> !SharedPreUtil.getDiscoNewsData("mall").isEmpty());

        server.stop();
        // stopped records whether the server is down, so the finally block restarts it only if the
        // test failed before its own restart.
        boolean stopped = true;
        try {
            // A new start with the server stopped must still show the five pages, the mall's title
            // among them, from what the first run cached.
            AppHost.newProcess();
            MainActivity main = AppHost.startMain();
            ViewPager pager = openDiscovery(main);
            assertEquals("商城", pager.getAdapter().getPageTitle(4));

            ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Activity.CONNECTIVITY_SERVICE);
            // With no active network and the connectivity broadcast sent, the no-network bar is at
            // full alpha after 2.5 seconds, and tapping it opens the system settings.
            shadowOf(cm).setActiveNetworkInfo(null);
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            AppHost.idleFor(2500);
            View bar = main.findViewById(R.id.fl_container);
            assertEquals(1f, bar.getAlpha(), 0.01f);
            bar.performClick();
            assertEquals(Settings.ACTION_SETTINGS,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());

            pager.setCurrentItem(4);
            ViewGroup container = page(pager, 4).getView().findViewById(R.id.fl_mall_container);
            // Offline, the mall container holds a TextView with the no-data text instead of a web
            // view.
            AppHost.await(() -> container.getChildAt(0) instanceof TextView);
            TextView noData = (TextView) container.getChildAt(0);
            assertEquals(UiUtil.getString(R.string.disco_mall_nodata), noData.getText().toString());

            // Once the server is back, tapping that text retries and the web view appears.
            restartServer();
            stopped = false;
            noData.performClick();
            AppHost.await(() -> container.getChildAt(0) instanceof RsWebView);
        } finally {
            if (stopped) {
                restartServer();
            }
        }
    }

    @Test
    public void aChangedCategoryListReplacesTheCachedPages() {
        openDiscovery(AppHost.startMain());
        // types is the server's live category list, so changing it changes what the next start
        // receives. The finally block moves the entry back, leaving the server's list as it was.
        JSONArray types = server.content.getJSONObject("discovery").getJSONArray("typelist");
        types.add(1, types.remove(0)); // nutrition first, health second
        try {
            AppHost.newProcess();
            ViewPager pager = openDiscovery(AppHost.startMain());
            AppHost.await(() -> "营养".equals(pager.getAdapter().getPageTitle(0)));
            AppHost.idleFor(100);
            BaseDiscoFragment shown = null;
            // The fragment with the user-visible hint is the one shown; if several have it, the
            // last in the manager's list is kept. Its mTypeId must be the new first category.
            for (Fragment f : page(pager, 0).getFragmentManager().getFragments()) {
                if (f.isAdded() && f.getUserVisibleHint()) {
                    shown = (BaseDiscoFragment) f;
                }
            }
            assertEquals("nutrition", shown.mTypeId);
        } finally {
            types.add(0, types.remove(1));
        }
    }

    @Test
    public void chosenInterestsAreKeptAndComeBackChecked() {
        MainActivity main = AppHost.startMain();
        openDiscovery(main);
        // The popup is opened only once the interests list has been cached.
        AppHost.await(() -> !SharedPreUtil.getInterestContent().isEmpty());
        JSONObject user = server.users.get(SharedPreUtil.getUserId());

        GridView grid = openInterests(main);
        // Items 0 and 2 are checked. After the confirm button, the server holds their two codes,
        // compared as a set so their order does not matter.
        tap(grid, 0);
        tap(grid, 2);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.tv_disco_setting_sure_btn).performClick();
        assertFalse(popup.isShowing());
        AppHost.await(() -> user.getJSONArray("interests").size() == 2);
        assertEquals(new HashSet<>(Arrays.asList("11", "13")),
                new HashSet<>(user.getJSONArray("interests").toJavaList(String.class)));

        // Next start the two come back checked; unchecking one keeps the other.
        AppHost.newProcess();
        main = AppHost.startMain();
        // Clearing the cached interests makes this start fetch them again before the popup is
        // opened.
        SharedPreUtil.saveInterestContent("");
        openDiscovery(main);
        AppHost.await(() -> !SharedPreUtil.getInterestContent().isEmpty());
        grid = openInterests(main);
        assertTrue(item(grid, 0).isChecked());
        assertFalse(item(grid, 1).isChecked());
        assertTrue(item(grid, 2).isChecked());
        // Tapping item 0 again unchecks it, and after confirming only 13 remains on the server.
        tap(grid, 0);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_disco_setting_sure_btn).performClick();
        AppHost.await(() -> user.getJSONArray("interests").size() == 1);
        assertEquals("13", user.getJSONArray("interests").get(0));

        // A popup given its own content view fills that view's grid.
        View own = View.inflate(main, R.layout.view_top_disco_setting, null);
        // The dialog is built only for its effect on own; the wait ends when the grid inside that
        // view gets an adapter.
        new RsDiscoSettingDialog(main, own);
        AppHost.await(() -> ((GridView) own.findViewById(R.id.gv_disco_setting)).getAdapter() != null);
    }

    private static GridView openInterests(Activity main) {
        // The popup opens from the right icon of the discovery top bar. Its grid gets its adapter
        // only later, hence the wait, and must offer four interests.
        main.findViewById(R.id.top_bar_disco).findViewById(R.id.iv_top_bar_right).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView grid = popup.getContentView().findViewById(R.id.gv_disco_setting);
        AppHost.await(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        return grid;
    }

    private static CheckBox item(GridView grid, int i) {
        // Builds the view for position i afresh. The grid's items are CheckBoxes whose checked
        // state follows the adapter's data.
        return (CheckBox) grid.getAdapter().getView(i, null, grid);
    }

    private static void tap(GridView grid, int i) {
        // performItemClick runs the grid's item click listener with that view, position i and id
        // i, as a tap on the item would.
        grid.performItemClick(item(grid, i), i, i);
    }

    @Test
    public void newSlidesReplaceTheShownOnesAsManyFewerOrNone() {
        String host = "http://127.0.0.1:18112/";
        // The slides are tried on their own, in a plain Activity rather than the app's screens.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        RollHeaderView slides = new RollHeaderView(screen);
        // The first list is set before the view is attached; idleFor(0) lets pending work run
        // before the pager is read.
        slides.setImgUrl(Arrays.asList(host + "a.png"), null);
        screen.setContentView(slides);
        AppHost.idleFor(0);
        ViewPager pages = slides.findViewById(R.id.vp_base_disco);
        slides.setImgUrl(Arrays.asList(host + "b.png"), null);
        assertEquals(3, pages.getChildCount()); // the page and one each side
        for (int i = 0; i < pages.getChildCount(); i++) {
            // Each of the three children must be loading b.png; only the start of the loader's URI
            // is compared.
            assertTrue(ImageLoader.getInstance().getLoadingUriForView((ImageView) pages.getChildAt(i)).startsWith(host + "b.png"));
        }
        slides.setImgUrl(Arrays.asList(host + "a.png", host + "b.png", host + "c.png"), null);
        pages.setCurrentItem(pages.getCurrentItem() + 1); // the third
        // These two calls have no assertion of their own. The test needs shrinking the list while
        // the third slide shows, and then emptying it, not to throw, and the pager must end with
        // no children.
        slides.setImgUrl(Arrays.asList(host + "a.png"), null); // fewer, with the third shown
        slides.setImgUrl(new ArrayList<>(), null); // none
        assertEquals(0, pages.getChildCount());
    }

    @Test
    public void theNewsListPagesByTenAndARowOpensItsDetail() {
        ViewPager pager = openDiscovery(AppHost.startMain());
        XListView list = newsList(pager, 10);
        AppHost.await(() -> list.getHeaderViewsCount() == 2); // the list's own and the slides
        AppHost.idleFor(100);
        // At rest the pull header takes no room: the slides come under the divider below its row.
        assertEquals(list.getDividerHeight(), page(pager, 0).mHeaderRl.getTop());
        // The first row's title, source and date come from the server's first news item.
        assertEquals("冬季养生从早睡开始", title(list, 0).getText().toString());
        assertEquals("健康时报 2026-12-12",
                ((TextView) row(list, 0).findViewById(R.id.tv_news_add_date)).getText().toString());
        assertEquals(UiUtil.getString(R.string.xlistview_footer_hint_normal), footerHint(list));

        // Load more appends page 2; with fewer than ten items it is the last.
        footer(list).performClick();
        // Page 2 adds two rows, taking 10 to 12. Having fewer than ten items marks it as the last
        // page, so the footer switches to the no-more hint.
        AppHost.await(() -> rows(list) == 12);
        assertEquals(UiUtil.getString(R.string.xlistview_footer_hint_none), footerHint(list));

        // The position given is the first row's adapter position, past the two headers.
        // peekNextStartedActivity leaves the intent queued for the followStartedActivity call
        // below.
        list.performItemClick(row(list, 0), list.getHeaderViewsCount(), 0);
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertEquals(DiscoNewsDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("1001", detail.getStringExtra(DiscoNewsDetailActivity.NEWS_ID));
        assertEquals("http://127.0.0.1:18112/pages/1001.html", detail.getStringExtra(DiscoNewsDetailActivity.CONTENT_URL));
        assertEquals("health", detail.getStringExtra(DiscoNewsDetailActivity.TYPE_ID));

        // A read row shows in the read colour once the list is pulled down again (page 1 only).
        assertEquals(UiUtil.getColor(R.color.disco_news_title), title(list, 0).getCurrentTextColor());
        // The praise count filling in shows the detail screen has loaded. The pull-down refresh
        // then replaces the 12 rows with page 1's 10, and only the opened row's title takes the
        // date colour.
        TextView praise = AppHost.followStartedActivity().findViewById(R.id.tv_bottom_praise_num);
        AppHost.await(() -> praise.getText().length() > 0);
        pullDown(list);
        AppHost.await(() -> rows(list) == 10);
        assertEquals(UiUtil.getColor(R.color.disco_news_date), title(list, 0).getCurrentTextColor());
        assertEquals(UiUtil.getColor(R.color.disco_news_title), title(list, 1).getCurrentTextColor());
    }
}
