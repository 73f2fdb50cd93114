/*
 * Robolectric tests cover the step history screen, which opens when the arc on the sport tab is
 * tapped. One test reports twelve days of steps and checks the week and year charts, their totals,
 * and the list of all days with its footer paging and pull-down reload. The other test checks the
 * empty views and shows that reopening after a report replaces the cached empty week. The fields
 * main and history are shared between the helpers: open sets them, and tap, page and points read
 * the current history.
 */
package com.quatelix.ihealthkeeper.activitys.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.MainActivity;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.SportTests;
import com.quatelix.ihealthkeeper.refresh.XListView;
import com.quatelix.ihealthkeeper.utils.TransfUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.view.LineChartView;

/** Step history: the week, month and year charts and the paged list of all days. */
@RunWith(RobolectricTestRunner.class)
public class StepCountActivity2Test {

    private MainActivity main;
    private StepCountActivity2 history;

    /** From the sport tab (the app started once), a tap on the arc. */
    private void open() {
        // JUnit creates a new instance for each test, so main is null at the start of each one; a
        // second open within the same test reuses the running app.
        main = main != null ? main : SportTests.startMain(true);
        main.findViewById(R.id.arc_progress_main_sport).performClick();
        history = (StepCountActivity2) AppHost.followStartedActivity();
    }

    /** Taps the group button with the name. */
    private void tap(String name) {
        // Each button's label is compared with the name; if none matches, nothing is clicked.
        ViewGroup group = history.findViewById(R.id.view_group_btn_step_count);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (name.equals(((TextView) group.getChildAt(i)).getText().toString())) {
                group.getChildAt(i).performClick();
            }
        }
    }

    /** The shown page: the other periods' pages are hidden. */
    private View page() {
        ViewGroup container = history.findViewById(R.id.fl_step_count_container);
        // The loop stops at the first visible child. If none is visible, getChildAt runs past the
        // end and returns null, so the call throws NullPointerException.
        for (int i = 0; ; i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                return container.getChildAt(i);
            }
        }
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private int points() {
        LineChartData data = ((LineChartView) page().findViewById(R.id.chart_step_count)).getLineChartData();
        return data.getLines().get(0).getValues().size();
    }

    private static ListAdapter rows(XListView list) {
        // XListView wraps its adapter with the header and footer, so unwrapping it counts only the
        // day rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    @Test
    public void theChartsSumTheReportedDaysAndTheListPagesThroughThem() {
        JSONObject user = SportTests.signIn(AppHost.newProcess());
        for (int ago = 0; ago < 12; ago++) {
            // Each of the 12 days since today reports 1000 + ago steps, 700.0 distance, 30 energy
            // and 600 activity time.
            SportTests.reported(user, ago, 10, 1000 + ago, 700.0, 30, 600);
        }
        open();
        AppHost.await(() -> points() == 7); // the last 7 days
        LineChartData week = ((LineChartView) page().findViewById(R.id.chart_step_count)).getLineChartData();
        assertTrue(new String(week.getAxisXBottom().getValues().get(0).getLabelAsChars()).startsWith("星期"));
        assertEquals(1000f, week.getLines().get(0).getValues().get(6).getY(), 0f); // today
        // The week totals come from seven reported days: 7 × 30 = 210, 7 × 700 m = 4.9 km, and 7 ×
        // 600 s = 70 minutes.
        assertEquals("210", text(page(), R.id.tv_calories_value));
        assertEquals("4.9", text(page(), R.id.tv_distance_value)); // km
        assertEquals("70", text(page(), R.id.tv_acttime_value)); // minutes

        tap("年");
        AppHost.await(() -> points() == 12);
        // The year takes all 12 days: 12 × 700 m = 8.4 km.
        assertEquals("8.4", text(page(), R.id.tv_distance_value));

        tap("全部");
        XListView list = page().findViewById(R.id.lv_step_all_count);
        // The list's first page holds 10 days, newest first.
        AppHost.await(() -> list.getAdapter() != null && rows(list).getCount() == 10);
        View newest = rows(list).getView(0, null, list);
        assertEquals(TransfUtil.formatDate(System.currentTimeMillis()), text(newest, R.id.tv_item_step_all_count_day));
        assertEquals("1000", text(newest, R.id.tv_item_step_all_count_steps));
        // A single day's 700 m is shown as 0.7 km.
        assertEquals("0.7", text(newest, R.id.tv_item_step_all_count_dis));
        assertEquals("30", text(newest, R.id.tv_item_step_all_count_energy));

        // The footer loads the last 2 days; a pull down loads page 1 again in place of the rows.
        ReflectionHelpers.<View>getField(list, "mFooterView").performClick();
        AppHost.await(() -> rows(list).getCount() == 12);
        assertEquals("1011", text(rows(list).getView(11, null, list), R.id.tv_item_step_all_count_steps));
        // A down, a 590-pixel move and an up make a pull down, which reloads page 1 and replaces
        // the 12 rows with 10.
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, 10, 600, 0));
        AppHost.await(() -> rows(list).getCount() == 10);
    }

    @Test
    public void anEmptyHistoryShowsItsEmptyViews() {
        JSONObject user = SportTests.signIn(AppHost.newProcess());
        open();
        AppHost.await(() -> page().findViewById(R.id.tv_no_data) != null);
        // With nothing reported, the week shows its empty text and hides the chart.
        assertEquals("您已经一周没有计步了", text(page(), R.id.tv_no_data));
        assertEquals(View.INVISIBLE, page().findViewById(R.id.chart_step_count).getVisibility());

        tap("全部");
        XListView list = page().findViewById(R.id.lv_step_all_count);
        AppHost.await(() -> list.getAdapter() != null);
        assertEquals(0, rows(list).getCount());
        // The "all" list has no rows and shows its own empty view.
        assertEquals("您还没有计步数据", text(list.getEmptyView(), R.id.tv_no_data));

        // Opened again after a reported day, the cached empty week gives way to the chart.
        SportTests.reported(user, 1, 10, 500, 350.0, 15, 300);
        open();
        AppHost.await(() -> points() == 7);
        assertEquals(View.VISIBLE, page().findViewById(R.id.chart_step_count).getVisibility());
        assertNull(page().findViewById(R.id.tv_no_data));
    }
}
