/*
 * Reaches the download manager through the search results. It checks that a finished download is
 * listed there and that deleting it removes both the record and the file. The one test starts a
 * fresh process and main screen, searches a keyword with one matching app, and downloads that app
 * from its row. It then taps the badge area to open the manager. After the confirm dialog's
 * positive button, the list is empty, the empty view shows, the package file is gone and the
 * stored state is back to STATE_NORMAL.
 */
package com.quatelix.ihealthkeeper.software;

import static com.quatelix.ihealthkeeper.software.StorePages.apps;
import static com.quatelix.ihealthkeeper.software.StorePages.button;
import static com.quatelix.ihealthkeeper.software.StorePages.row;
import static com.quatelix.ihealthkeeper.software.StorePages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.refresh.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The download manager, reached from the search results' download badge. */
@RunWith(RobolectricTestRunner.class)
public class AppManageActivity2Test {

    @Test
    public void aDownloadIsListedAndDeletedWithItsFile() {
        AppHost.newProcess();
        AppHost.startMain();
        Intent search = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
                .putExtra(SearchResultActivity.SEARCH_KEYWORD, "体检");
        View results = Robolectric.buildActivity(SearchResultActivity.class, search).setup().get()
                .findViewById(android.R.id.content);
        XListView list = results.findViewById(R.id.lv_base_disco);
        // This keyword matches exactly one app.
        AppHost.await(() -> apps(list) == 1);
        AppHost.idleFor(100);
        View warn = results.findViewById(R.id.iv_warn);
        // The download badge stays hidden while no download exists.
        assertEquals(View.INVISIBLE, warn.getVisibility());
        button(row(list, "健康体检")).performClick();
        // Waits for app 3007's stored record to reach STATE_COMPULE.
        AppHost.await(() -> DownloadDao.get("3007").downloadState == DownloadManager.STATE_COMPULE);
        AppHost.idleFor(100);
        // A completed download makes the badge visible.
        assertEquals(View.VISIBLE, warn.getVisibility());
        // The stored path names the downloaded package. It must exist now so its absence after the
        // delete means something.
        File apk = new File(DownloadDao.get("3007").path);
        assertTrue(apk.exists());

        results.findViewById(R.id.rl_download_warn).performClick();
        View manager = AppHost.followStartedActivity().findViewById(android.R.id.content);
        ListView tasks = manager.findViewById(R.id.task_lv);
        // The manager sets its adapter asynchronously, so the test waits for it.
        AppHost.await(() -> tasks.getAdapter() != null);
        AppHost.idleFor(100);
        assertEquals(1, tasks.getAdapter().getCount());
        View task = tasks.getChildAt(0);
        assertEquals("健康体检", text(task, R.id.tv_software_app_name));
        // For a finished download, the size label shows the waiting-to-install text instead of a
        // size.
        assertEquals("等待安装", text(task, R.id.tv_software_app_size));
        assertEquals("安装", button(task).getmContent());

        task.findViewById(R.id.iv_software_delete_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否清除 健康体检 任务记录和安装包?", shadowOf(confirm).getMessage().toString());
        // Confirms the delete; the dialog message names the app.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Also waits for the empty view to be attached before its visibility is read.
        AppHost.await(() -> tasks.getAdapter().getCount() == 0 && tasks.getEmptyView() != null);
        assertEquals(View.VISIBLE, tasks.getEmptyView().getVisibility());
        assertFalse(apk.exists());
        assertEquals(DownloadManager.STATE_NORMAL, DownloadDao.get("3007").downloadState);
    }
}
