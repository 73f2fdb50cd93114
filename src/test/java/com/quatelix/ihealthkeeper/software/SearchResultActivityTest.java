/*
 * Follows a search from SearchActivity to the results screen in one test. A long keyword is shown
 * shortened in the results box. A second search from that box still finds the same single app, so
 * the full keyword is kept apart from the displayed text. A DataSetObserver counts adapter changes
 * so that each search's reply can be awaited before rows are counted. A keyword with no match
 * shows the empty view with the keyword in its text.
 */
package com.quatelix.ihealthkeeper.software;

import static com.quatelix.ihealthkeeper.software.StorePages.apps;
import static com.quatelix.ihealthkeeper.software.StorePages.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.DataSetObserver;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.SearchActivity;
import com.quatelix.ihealthkeeper.refresh.XListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

/** Search: SearchActivity (nothing in the app starts it) hands the keyword to the results. */
@RunWith(RobolectricTestRunner.class)
public class SearchResultActivityTest {

    @Test
    public void aKeywordFindsItsAppsAndSearchingAgainKeepsTheWholeKeyword() {
        AppHost.newProcess();
        AppHost.startMain();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.et_top_search)).setText("血压记录与趋势，一键分享给医生");
        search.findViewById(R.id.iv_top_search).performClick();
        // SearchActivity finishes once it has handed the keyword on.
        assertTrue(search.isFinishing());

        View results = AppHost.followStartedActivity().findViewById(android.R.id.content);
        EditText box = results.findViewById(R.id.et_top_search);
        // The 17-character keyword is cut to its first 10 characters, up to and including the
        // second comma-separated word's first two, followed by "...".
        assertEquals("血压记录与趋势，一键...", box.getText().toString());
        XListView list = results.findViewById(R.id.lv_base_disco);
        AppHost.await(() -> apps(list) == 1);
        AppHost.idleFor(100);
        row(list, "血压日记");

        // Searching again with the shortened keyword as shown searches for the whole keyword.
        AtomicInteger replies = new AtomicInteger();
        // Registered after the first results arrive, so only the later searches are counted. Each
        // await below expects one change per reply.
        list.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                replies.incrementAndGet();
            }
        });
        View go = results.findViewById(R.id.iv_top_search);
        go.performClick();
        // The search from the shortened box text still returns the single app.
        AppHost.await(() -> replies.get() == 1);
        assertEquals(1, apps(list));

        box.setText("健康");
        go.performClick();
        AppHost.await(() -> replies.get() == 2);
        // This keyword matches 3 apps.
        assertEquals(3, apps(list));

        box.setText("找不到的应用");
        go.performClick();
        AppHost.await(() -> replies.get() == 3);
        // No app matches, and the empty view takes over with the keyword quoted.
        assertEquals(0, apps(list));
        TextView empty = (TextView) list.getEmptyView();
        assertEquals("没有找到与“找不到的应用”相关的应用", empty.getText().toString());
        assertEquals(View.VISIBLE, empty.getVisibility());
    }
}
