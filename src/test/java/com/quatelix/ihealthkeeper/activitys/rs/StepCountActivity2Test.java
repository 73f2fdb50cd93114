package com.quatelix.ihealthkeeper.activitys.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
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
import com.quatelix.ihealthkeeper.weiget.RsEmptyView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.view.LineChartView;
import standin.server.StandInServer;

/** Step history: the week, month and year charts and the paged list of all days. */
@RunWith(RobolectricTestRunner.class)
public class StepCountActivity2Test {

    private StandInServer server;
    private TimeZone zone;

    @Before
    public void setUp() {
        zone = SportTests.pinLocalTime(12);
        server = AppHost.newProcess();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    /** From the sport tab, a tap on the arc. */
    private StepCountActivity2 open() {
        MainActivity main = SportTests.startMain(true);
        main.findViewById(R.id.arc_progress_main_sport).performClick();
        return (StepCountActivity2) AppHost.followStartedActivity();
    }

    /** The group button with the name. */
    private static void tap(StepCountActivity2 history, String name) {
        ViewGroup group = history.findViewById(R.id.view_group_btn_step_count);
        for (int i = 0; i < group.getChildCount(); i++) {
            if (name.equals(((TextView) group.getChildAt(i)).getText().toString())) {
                group.getChildAt(i).performClick();
            }
        }
        AppHost.idleFor(0);
    }

    /** The shown page's view: the fragments of the other periods are hidden. */
    private static View shown(StepCountActivity2 history) {
        ViewGroup container = history.findViewById(R.id.fl_step_count_container);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i).getVisibility() == View.VISIBLE) {
                return container.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private static LineChartData chart(StepCountActivity2 history) {
        return ((LineChartView) shown(history).findViewById(R.id.chart_step_count)).getLineChartData();
    }

    private static ListAdapter rows(XListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private static void pullDown(XListView list) {
        long t = SystemClock.uptimeMillis();
        list.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 10, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 10, 600, 0));
    }

    @Test
    public void theChartsSumTheReportedDaysAndTheListPagesThroughThem() {
        JSONObject user = SportTests.signIn(server);
        for (int ago = 0; ago < 12; ago++) {
            SportTests.reported(user, ago, 10, 1000 + ago, 700.0, 30, 600);
        }
        StepCountActivity2 history = open();

        // The week: the last 7 days, a point and a weekday for each.
        AppHost.await(() -> chart(history) != null && chart(history).getLines().get(0).getValues().size() == 7);
        List<String> labels = new ArrayList<String>();
        for (AxisValue value : chart(history).getAxisXBottom().getValues()) {
            labels.add(new String(value.getLabelAsChars()));
        }
        assertEquals(7, labels.size());
        assertTrue(labels.get(0).startsWith("星期"));
        assertEquals(1000f, chart(history).getLines().get(0).getValues().get(6).getY(), 0f); // today
        assertEquals("210", text(shown(history), R.id.tv_calories_value));
        assertEquals("4.9", text(shown(history), R.id.tv_distance_value)); // km
        assertEquals("70", text(shown(history), R.id.tv_acttime_value)); // minutes

        tap(history, "年");
        AppHost.await(() -> chart(history) != null && chart(history).getLines().get(0).getValues().size() == 12);
        assertEquals("8.4", text(shown(history), R.id.tv_distance_value));

        tap(history, "全部");
        XListView list = shown(history).findViewById(R.id.lv_step_all_count);
        AppHost.await(() -> list.getAdapter() != null && rows(list).getCount() == 10);
        View newest = rows(list).getView(0, null, list);
        assertEquals(TransfUtil.formatDate(System.currentTimeMillis()), text(newest, R.id.tv_item_step_all_count_day));
        assertEquals("1000", text(newest, R.id.tv_item_step_all_count_steps));
        assertEquals("0.7", text(newest, R.id.tv_item_step_all_count_dis));
        assertEquals("30", text(newest, R.id.tv_item_step_all_count_energy));

        // Load more: the footer adds the last 2 days and turns itself off.
        ReflectionHelpers.<View>getField(list, "mFooterView").performClick();
        AppHost.await(() -> rows(list).getCount() == 12);
        assertEquals("1011", text(rows(list).getView(11, null, list), R.id.tv_item_step_all_count_steps));

        // Pull to refresh: page 1 again, in place of the rows.
        pullDown(list);
        AppHost.await(() -> rows(list).getCount() == 10);
    }

    @Test
    public void anEmptyHistoryShowsItsEmptyViews() {
        SportTests.signIn(server);
        StepCountActivity2 history = open();
        AppHost.await(() -> shown(history).findViewById(R.id.tv_no_data) != null);
        assertEquals("您已经一周没有计步了", text(shown(history), R.id.tv_no_data));
        assertEquals(View.INVISIBLE, shown(history).findViewById(R.id.chart_step_count).getVisibility());

        tap(history, "全部");
        XListView list = shown(history).findViewById(R.id.lv_step_all_count);
        AppHost.await(() -> list.getAdapter() != null);
        assertEquals(0, rows(list).getCount());
        View empty = list.getEmptyView();
        assertTrue(empty instanceof RsEmptyView);
        assertEquals("您还没有计步数据", text(empty, R.id.tv_no_data));
        assertFalse(history.isFinishing());
    }
}
