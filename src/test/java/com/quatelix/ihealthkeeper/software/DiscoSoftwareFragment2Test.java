/*
 * Tests the discovery tab's software page against the test server. It covers paging of the app
 * list, a new keyword reloading from page one, the header slide opening a detail, and one row's
 * button through download, pause, resume, install, open and uninstall. The last test calls
 * AppReportService2 directly. It shows an install is reported only once a query id for the package
 * is stored, and that points are granted once. integral() reads the current user's points from the
 * server's user record, so point changes are checked on the server side.
 */
package com.quatelix.ihealthkeeper.software;

import static com.quatelix.ihealthkeeper.software.StorePages.apps;
import static com.quatelix.ihealthkeeper.software.StorePages.button;
import static com.quatelix.ihealthkeeper.software.StorePages.row;
import static com.quatelix.ihealthkeeper.software.StorePages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.fragments.rs.MainDiscoFragmentTest;
import com.quatelix.ihealthkeeper.refresh.XListView;
import com.quatelix.ihealthkeeper.utils.HealthKeeperApi;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.server.StandInServer;

/** The discovery tab's software page: slides, the paged apps, a row's download to its install. */
@RunWith(RobolectricTestRunner.class)
public class DiscoSoftwareFragment2Test {

    /**
     * Taken from AppHost in setUp so every test uses the same running server.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppHost.server();
    }

    private int integral() {
        // The server keeps the points as a string, so they are parsed here.
        return Integer.parseInt(server.users.get(SharedPreUtil.getUserId()).getString("integral"));
    }

    @Test
    public void thePageShowsItsSlideAndPagesOfApps() {
        XListView list = StorePages.softwarePage();
        View row = row(list, "健康食谱");
        assertEquals("每日三餐的健康搭配", text(row, R.id.tv_software_app_dis));
        // The size label begins with the download count.
        assertTrue(text(row, R.id.tv_software_app_size).startsWith("1.3万次下载"));

        // The footer loads the second page: the two apps left, and no more after them.
        View footer = list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
        footer.performClick();
        // 12 is the first page's 10 plus the 2 apps left.
        AppHost.await(() -> apps(list) == 12);
        footer.performClick();
        // A second load-more waits 500 ms and the count stays at 12, so there is no third page.
        AppHost.idleFor(500);
        assertEquals(12, apps(list));
        // Count - 2 skips the footer and gives the last app row.
        row = list.getAdapter().getView(list.getAdapter().getCount() - 2, null, list);
        assertEquals("家庭药箱", text(row, R.id.tv_software_app_name));
        assertTrue(text(row, R.id.tv_software_app_size).startsWith("450次下载"));
        // An app not yet downloaded shows the download label.
        assertEquals("下载", button(row).getmContent());
        // A new keyword starts again from its first page; the footer then loads its second.
        ViewPager pager = list.getRootView().findViewById(R.id.view_pager);
        ((DiscoSoftwareFragment2) MainDiscoFragmentTest.page(pager, 3)).setKeyword("", true);
        // setKeyword("", true) on pager page 3 reloads from page one, which has 10 apps. The same
        // footer then brings it to 12 again.
        AppHost.await(() -> apps(list) == 10);
        footer.performClick();
        AppHost.await(() -> apps(list) == 12);

        // The slide opens the detail of the app its content_url names.
        View header = list.getAdapter().getView(1, null, list);
        // Adapter position 1 is the slide header.
        assertEquals("睡得好，精神好", text(header, R.id.tv_base_disco));
        ViewPager slides = header.findViewById(R.id.vp_base_disco);
        slides.getChildAt(0).performClick();
        // The slide's click starts the detail activity with APP_ID 3002.
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AppDetailsActivity2.class.getName(), detail.getComponent().getClassName());
        assertEquals("3002", detail.getStringExtra(AppDetailsActivity2.APP_ID));
    }

    @Test
    public void aRowDownloadsPausesResumesInstallsOpensAndIsRemoved() throws Exception {
        XListView list = StorePages.softwarePage();
        View row = row(list, "睡眠助手");
        String size = text(row, R.id.tv_software_app_size);
        // Parses the text before the first '次' as an int. This row's label must start with plain
        // digits, because a form like '1.3万…' would throw here.
        int downloads = Integer.parseInt(size.substring(0, size.indexOf("次")));
        ProgressButton button = button(row);

        button.performClick();
        // The button shows the wait before the transfer's own replies come in; a tap then pauses.
        for (int i = 0; i < 100 && !"等待".equals(button.getmContent()); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // A tap during the wait pauses the download. The label becomes continue and the state
        // becomes STATE_PAUSE.
        button.performClick();
        AppHost.idleFor(100);
        assertEquals("继续", button.getmContent());
        assertEquals(DownloadManager.STATE_PAUSE, DownloadDao.get("3002").downloadState);
        // The discovery tab's top bar shows the download badge while a download is not done with.
        View badge = list.getRootView().findViewById(R.id.top_bar_disco).findViewById(R.id.iv_top_bar_warn);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The package's query id is stored even while paused, and the install report needs it
        // later.
        AppHost.await(() -> AppQueryIdDao.findById("com.example.sleep") != null);

        // A tap resumes the download, and the test waits until the label reads install.
        button.performClick();
        AppHost.await(() -> "安装".equals(button.getmContent()));
        DownloadInfo info = DownloadDao.get("3002");
        File apk = new File(info.path);
        // 8192 bytes is the full size of the served package.
        assertEquals(8192, apk.length());

        // A package file gone missing is fetched again before it is handed to the installer.
        assertTrue(apk.delete());
        // With the file deleted, the install tap downloads the file again instead of starting the
        // installer. No activity is started, and the size is back to 8192.
        button.performClick();
        AppHost.await(() -> DownloadDao.get("3002").downloadState == DownloadManager.STATE_COMPULE);
        AppHost.idleFor(100);
        assertEquals("安装", button.getmContent());
        assertEquals(8192, apk.length());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        // With the file present, the tap starts an ACTION_VIEW whose data path is the package
        // file.
        button.performClick();
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getPath(), install.getData().getPath());

        // Points are read before the install so the +2 grant can be checked.
        int points = integral();
        AppHost.installPackage("com.example.sleep");
        AppHost.await(() -> "打开".equals(button.getmContent()));
        // After the install, the state is STATE_OPEN, a SysAppDao row exists, the package file is
        // removed and the badge is hidden.
        assertEquals(DownloadManager.STATE_OPEN, DownloadDao.get("3002").downloadState);
        assertNotNull(SysAppDao.findByPkg("com.example.sleep"));
        assertFalse(apk.exists());
        assertEquals(View.INVISIBLE, badge.getVisibility());
        // The report service is run by hand. It shows the success-with-points toast and adds 2
        // points on the server.
        AppHost.runStartedService(AppReportService2.class);
        AppHost.await(() -> "睡眠助手 安装成功，获得积分".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(points + 2, integral());

        button.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The open tap launches the installed package's component com.example.sleep.Main.
        assertEquals("com.example.sleep.Main", open.getComponent().getClassName());

        // Removing the package turns the label back to download and drops the SysAppDao row.
        AppHost.removePackage("com.example.sleep");
        AppHost.await(() -> "下载".equals(button.getmContent()));
        assertNull(SysAppDao.findByPkg("com.example.sleep"));

        // The server counted the one download.
        list.performItemClick(row, list.getPositionForView(row), 0);
        View detail = AppHost.followStartedActivity().findViewById(android.R.id.content);
        // Waits for a count exactly one above the one read at the start, although the file was
        // fetched twice.
        AppHost.await(() -> text(detail, R.id.tv_app_info).startsWith((downloads + 1) + "次下载"));
    }

    @Test
    public void anInstallIsReportedOnlyWithItsDownloadsQueryIdAndEarnsPointsOnce() {
        // A fresh process and main screen, so no query id is stored yet for com.example.water.
        AppHost.newProcess();
        AppHost.startMain();
        int toasts = ShadowToast.shownToastCount();
        int points = integral();
        // No download asked for a query id yet: nothing is reported.
        AppReportService2.startAppReport(AppReportService2.INSTALL_SUCCESS, "com.example.water", "3004", "喝水提醒");
        // With no query id, the service stops itself without a toast.
        Service first = AppHost.runStartedService(AppReportService2.class);
        AppHost.await(() -> shadowOf(first).isStoppedBySelf());
        // Asks the server for app 3004's download data through appQueryIdCallBack. This stores the
        // query id without downloading anything.
        HealthKeeperApi.getDiscoSoftwareDownloadData("3004", DownloadManager.appQueryIdCallBack);
        AppHost.await(() -> AppQueryIdDao.findById("com.example.water") != null);
        AppHost.idleFor(500);
        // After 500 ms more, the toast count is unchanged, so the first report produced no toast.
        assertEquals(toasts, ShadowToast.shownToastCount());

        AppReportService2.startAppReport(AppReportService2.INSTALL_SUCCESS, "com.example.water", "3004", "喝水提醒");
        AppHost.runStartedService(AppReportService2.class);
        // With the query id stored, the report gives one toast and 2 points.
        AppHost.await(() -> ShadowToast.shownToastCount() == toasts + 1);
        assertEquals("喝水提醒 安装成功，获得积分", ShadowToast.getTextOfLatestToast());
        assertEquals(points + 2, integral());

        // The same install reported again earns no more points.
        AppReportService2.startAppReport(AppReportService2.INSTALL_SUCCESS, "com.example.water", "3004", "喝水提醒");
        // A repeat report gives a toast without the points text, and the points stay at +2.
        AppHost.runStartedService(AppReportService2.class);
        AppHost.await(() -> ShadowToast.shownToastCount() == toasts + 2);
        assertEquals("喝水提醒 安装成功", ShadowToast.getTextOfLatestToast());
        assertEquals(points + 2, integral());
    }
}
