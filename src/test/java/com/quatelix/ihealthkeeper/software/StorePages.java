package com.quatelix.ihealthkeeper.software;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.MainActivity;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.fragments.rs.MainDiscoFragmentTest;
import com.quatelix.ihealthkeeper.model.AppListBean;
import com.quatelix.ihealthkeeper.refresh.XListView;

/** What the store's tests share: the app's start, the software page as a user reaches it, its rows. */
final class StorePages {

    private StorePages() {
    }

    /**
     * The user opens the discovery tab and taps its "软件" tab; returns the software page's list
     * once its slide and first page are in.
     */
    static XListView softwarePage() {
        AppHost.newProcess();
        MainActivity main = AppHost.startMain();
        ViewPager pager = MainDiscoFragmentTest.openDiscovery(main);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_strip)).getChildAt(0);
        tabs.getChildAt(3).performClick();
        AppHost.await(() -> MainDiscoFragmentTest.page(pager, 3) != null);
        XListView list = MainDiscoFragmentTest.page(pager, 3).mListView;
        AppHost.await(() -> apps(list) == 10 && list.getHeaderViewsCount() == 2);
        AppHost.idleFor(100);
        return list;
    }

    /** The apps in the list (without its header and footer rows). */
    static int apps(ListView list) {
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row of the app of that name, once the user has scrolled the list to it. */
    static View row(ListView list, String name) {
        for (int i = list.getHeaderViewsCount(); i < list.getHeaderViewsCount() + apps(list); i++) {
            if (name.equals(((AppListBean.AppInfo) list.getItemAtPosition(i)).name)) {
                list.setSelection(i);
                AppHost.idleFor(100);
                return list.getChildAt(i - list.getFirstVisiblePosition());
            }
        }
        throw new AssertionError(name + " is not in the list");
    }

    static ProgressButton button(View row) {
        return row.findViewById(R.id.tv_software_download_btn);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
