/*
 * Opens an app's detail screen from the store's software list and checks what it shows and how it
 * reacts. setUp builds the software page before each test. openDetail taps a row, follows the
 * started activity and waits until the name label matches. The second test drives the comment page
 * through paging while offline and while the test server is stopped. It then covers comment
 * refusals, the detail's own download-and-install button, and a comment added on the server side.
 */
package com.quatelix.ihealthkeeper.software;

import static com.quatelix.ihealthkeeper.software.StorePages.apps;
import static com.quatelix.ihealthkeeper.software.StorePages.row;
import static com.quatelix.ihealthkeeper.software.StorePages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.ImageBrowseActivity;
import com.quatelix.ihealthkeeper.refresh.XListView;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.view.HorizontalListView;
import com.quatelix.ihealthkeeper.view.TagCloudView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;

/** An app's detail screen: its header and detail page, the screenshots, the comment page. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailsActivity2Test {

    /**
     * The software page's list, rebuilt in setUp so each test starts from a fresh page.
     */
    private XListView list;

    @Before
    public void setUp() {
        list = StorePages.softwarePage();
    }

    /** Taps the app's row; returns the detail's content once it is in. */
    private View openDetail(String name) {
        // performItemClick needs the row's adapter position, header rows included, so the position
        // is asked of the list.
        View row = row(list, name);
        list.performItemClick(row, list.getPositionForView(row), 0);
        View detail = AppHost.followStartedActivity().findViewById(android.R.id.content);
        // The detail is filled asynchronously, and a matching name label shows it has been bound.
        AppHost.await(() -> name.equals(text(detail, R.id.tv_app_name)));
        // Gives the remaining layout work time to run before the caller reads the views.
        AppHost.idleFor(100);
        return detail;
    }

    @Test
    public void aRowOpensTheDetailWithItsLabelsAndScreenshots() {
        View detail = openDetail("健康食谱");
        assertEquals("应用详情", text(detail, R.id.info_top_bar_title));
        // The share button is hidden on this screen rather than removed.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.info_top_bar_share).getVisibility());
        assertTrue(text(detail, R.id.tv_app_info).startsWith("1.3万次下载　4.5分　"));
        assertEquals("开发者：青禾工作室", text(detail, R.id.tv_app_detail_developer));
        assertEquals("版本：1.2", text(detail, R.id.tv_app_detail_version));
        assertEquals("按体重和运动量推荐每日食谱，附热量计算。", text(detail, R.id.tv_app_detail_explain));
        LinearLayout classify = detail.findViewById(R.id.ll_classify);
        // The category text sits at child index 1 of the classify row.
        assertEquals("饮食", ((TextView) classify.getChildAt(1)).getText().toString());
        TagCloudView labels = detail.findViewById(R.id.ll_label);
        // Two tags are expected, and the second one is at index 1.
        assertEquals(2, labels.getChildCount());
        assertEquals("热量", ((TextView) labels.getChildAt(1)).getText().toString());

        // A tap on the second screenshot opens the browser on it; a tap there closes it.
        HorizontalListView shots = detail.findViewById(R.id.hlv_app_detail_show_images);
        // Three screenshots; the browser later shows three dots to match.
        assertEquals(3, shots.getChildCount());
        View shot = shots.getChildAt(1).findViewById(R.id.iv_app_detail_show_image);
        // A down and an up at the same point, 20 ms apart, are dispatched to the second screenshot
        // as a tap.
        shot.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shot.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5, 5, 0));
        ImageBrowseActivity browser = (ImageBrowseActivity) AppHost.followStartedActivity();
        AppHost.idleFor(100);
        ViewPager images = browser.findViewById(R.id.vp_browse);
        // The browser opens on index 1, the tapped screenshot, and dot 1 is the enabled one.
        assertEquals(1, images.getCurrentItem());
        ViewGroup dots = browser.findViewById(R.id.ll_dot);
        assertEquals(3, dots.getChildCount());
        assertTrue(dots.getChildAt(1).isEnabled());
        // Tapping the shown page finishes the browser.
        images.getChildAt(0).performClick();
        assertTrue(browser.isFinishing());

        detail.findViewById(R.id.info_top_bar_back).performClick();
        // The back button finishes the detail activity itself.
        assertTrue(((android.app.Activity) detail.getContext()).isFinishing());
    }

    @Test
    public void theCommentPageCountsAndPagesCommentsAndAnswersIWantToComment() throws Exception {
        View detail = openDetail("健康食谱");
        detail.findViewById(R.id.rb_comment).performClick();
        // The comment tab is page 1 of the container pager.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.vp_container)).getCurrentItem());
        XListView comments = detail.findViewById(R.id.lv);
        // The first page holds 10 comments.
        AppHost.await(() -> apps(comments) == 10);
        assertEquals("8条", text(detail, R.id.tv_good_comment_num));
        assertEquals("3条", text(detail, R.id.tv_bad_comment_num));
        // The adapter's last item is the load-more footer. It is clicked repeatedly below.
        View footer = comments.getAdapter().getView(comments.getAdapter().getCount() - 1, null, comments);
        // Offline, then with the server gone, a load-more ends and the next asks for the same page.
        ConnectivityManager net = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = net.getActiveNetworkInfo();
        // With no active network, this load-more ends without reaching the server.
        shadowOf(net).setActiveNetworkInfo(null);
        footer.performClick();
        shadowOf(net).setActiveNetworkInfo(online);
        // With the server stopped, the next load-more fails on the request's thread.
        AppHost.server().stop();
        footer.performClick();
        // its failure comes from the request's thread, and only then does the footer take a click again
        AppHost.await(() -> footer.findViewById(R.id.xlistview_footer_progressbar).getVisibility() != View.VISIBLE);
        // Restarts the server on the port taken from the ihealthkeeper.api.host system property,
        // so the app's configured address reaches it again.
        AppHost.server().start(URI.create(System.getProperty("ihealthkeeper.api.host")).getPort());
        footer.performClick();
        // 11 is the 10 from page one plus 1 from page two. This shows the two failed tries did not
        // move the page on.
        AppHost.await(() -> apps(comments) == 11);
        footer.performClick();
        // Another load-more finds nothing more, shows a toast, and the count stays at 11.
        AppHost.await(() -> "没有更多评论了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(11, apps(comments));

        View comment = detail.findViewById(R.id.tv_i_want_comment);
        shadowOf(net).setActiveNetworkInfo(null);
        // Offline, a comment is refused with one toast. Online but not installed, it is refused
        // with another.
        comment.performClick();
        assertEquals("网络未连接，无法评论", ShadowToast.getTextOfLatestToast());
        shadowOf(net).setActiveNetworkInfo(online);
        comment.performClick();
        assertEquals("请安装该应用后再评论", ShadowToast.getTextOfLatestToast());

        // The detail's own button downloads the app; installed, a comment is no longer refused.
        ProgressButton own = (ProgressButton) ((ViewGroup) detail.findViewById(R.id.rl_app_download_btn)).getChildAt(0);
        // Before any download, the button shows the download label.
        assertEquals("下载", own.getmContent());
        own.performClick();
        // Waits for the stored record of app 3001 to reach STATE_COMPULE, after which the label
        // turns to install.
        AppHost.await(() -> DownloadDao.get("3001").downloadState == DownloadManager.STATE_COMPULE);
        AppHost.idleFor(100);
        assertEquals("安装", own.getmContent());
        // Installing the package turns the label to open. A comment tap then adds no toast, which
        // the saved toast count shows.
        AppHost.installPackage("com.example.recipes");
        AppHost.await(() -> "打开".equals(own.getmContent()));
        int toasts = ShadowToast.shownToastCount();
        comment.performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());

        // Back on the list, the app's row shows it installed.
        detail.findViewById(R.id.info_top_bar_back).performClick();
        // Returns to the list once the detail has finished.
        AppHost.endFinished();
        // The list row for the same app now shows the open label too.
        assertEquals("打开", StorePages.button(row(list, "健康食谱")).getmContent());

        // Commented on this version from elsewhere: the comment page says so.
        AppHost.server().users.get(SharedPreUtil.getUserId()).put("comments", JSON.parseArray(
                "[{\"app_id\":\"3001\",\"app_version\":\"1.2\",\"content\":\"好用\",\"ishigh\":\"1\",\"comment_time\":\"2026-12-02 10:00\"}]"));
        // The comment added on the server has ishigh "1", so the good count goes from 8 to 9. The
        // comment tap is then refused as a repeat for this version.
        View again = openDetail("健康食谱");
        again.findViewById(R.id.rb_comment).performClick();
        AppHost.await(() -> "9条".equals(text(again, R.id.tv_good_comment_num)));
        again.findViewById(R.id.tv_i_want_comment).performClick();
        assertEquals("此版本您已经评论过，请不要重复评论", ShadowToast.getTextOfLatestToast());
    }
}
