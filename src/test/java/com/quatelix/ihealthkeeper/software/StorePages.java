package com.quatelix.ihealthkeeper.software;

import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.refresh.XListView;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** What the store's tests share: a visitor's start, the software page, its rows. */
final class StorePages {

    private StorePages() {
    }

    /**
     * Starts the app; once the visitor is logged in, what the welcome screen starts next is let
     * go (the store's screens are reached without it).
     */
    static void login() {
        AppHost.newProcess();
        AppHost.launch();
        AppHost.await(() -> !SharedPreUtil.getUserId().isEmpty());
        AppHost.idleFor(3000);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
    }

    /**
     * The discovery tab's software page, made as MainDiscoFragment makes it (with the EventBus
     * registration of its initData), in a plain FragmentActivity; returns its list once the
     * first page is in.
     */
    static XListView softwarePage() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        DownloadManager.getInstance().registerEventBus();
        Fragment page = DiscoSoftwareFragment2.instance("software", "");
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, page).commitNow();
        XListView list = page.getView().findViewById(R.id.lv_base_disco);
        AppHost.await(() -> apps(list) == 10 && list.getHeaderViewsCount() == 2);
        AppHost.idleFor(100);
        return list;
    }

    /** The apps in the list (without its header and footer rows). */
    static int apps(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row on screen of the app of that name. */
    static View row(ListView list, String name) {
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView tv = list.getChildAt(i).findViewById(R.id.tv_software_app_name);
            if (tv != null && name.contentEquals(tv.getText())) {
                return list.getChildAt(i);
            }
            shown.append(' ').append(tv == null ? "-" : tv.getText());
        }
        throw new AssertionError(name + " is not on screen, only:" + shown);
    }

    static ProgressButton button(View row) {
        return row.findViewById(R.id.tv_software_download_btn);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
