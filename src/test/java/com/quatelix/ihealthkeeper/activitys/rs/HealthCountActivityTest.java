/*
 * Robolectric tests drive the statistics screen of one health type, which is opened from the
 * health tab of a signed-in main screen. The tests cover typing a reading through the input page,
 * charting the means reported to the server by week, month and year, the empty views, the paged
 * history list, the popup menu and product link, and the height guard on weight input. Helpers
 * open the screen, find the pager's fragments by the tag the adapter gives them, tap the period
 * buttons and read chart points. AppHost.await and idleFor let the looper and the server replies
 * run before each assertion.
 */
package com.quatelix.ihealthkeeper.activitys.rs;

import static com.quatelix.ihealthkeeper.HealthUser.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSONObject;
import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.HealthUser;
import com.quatelix.ihealthkeeper.MainActivity;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.health.HealthMedicalExplanationActivity2;
import com.quatelix.ihealthkeeper.presenter.MainMinePresenter;
import com.quatelix.ihealthkeeper.utils.CheckDataRange;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.LineChartView;

/** The statistics page of one type: its charts, history, manual input, popup and buy link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // drawn as on a screen: text measured, colours painted (pom.xml runs it apart)
public class HealthCountActivityTest {

    /**
     * The tile's click must start a HealthCountActivity; any other started activity makes the cast
     * throw ClassCastException.
     */
    private static HealthCountActivity openStats(MainActivity main, int tile) {
        HealthUser.openHealthTab(main);
        main.findViewById(tile).performClick();
        return (HealthCountActivity) AppHost.followStartedActivity();
    }

    /** The page of position 0 week, 1 mon, 2 year, 3 all, by FragmentPagerAdapter's tag. */
    private static Fragment tab(HealthCountActivity stats, int position) {
        // FragmentPagerAdapter tags each page it creates as "android:switcher:<container
        // id>:<position>", so this returns null until the adapter has created that position.
        return stats.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.fl_health_count_container + ":" + position);
    }

    private static void tapGroupButton(HealthCountActivity stats, int position) {
        ((ViewGroup) stats.findViewById(R.id.view_group_btn_health_count)).getChildAt(position).performClick();
        // Gives the pager time to switch and lets the newly shown page begin its load.
        AppHost.idleFor(100);
    }

    /**
     * The field is a compound view; the text goes into its inner EditText.
     */
    private static void type(View field, String text) {
        ((EditText) field.findViewById(R.id.et_input_data_value)).setText(text);
    }

    @Test
    public void aTypedInReadingIsJudgedStoredScoredAndShown() {
        MainActivity main = HealthUser.startSignedIn();
        HealthCountActivity stats = openStats(main, R.id.main_health_bloodPressure_item);
        // The input button opens the shared container activity that holds the input page.
        stats.findViewById(R.id.tv_input_data_health_count).performClick();
        HealthContainerActivity input = (HealthContainerActivity) AppHost.followStartedActivity();
        type(input.findViewById(R.id.view_health_input_data_value), "135");
        type(input.findViewById(R.id.view_health_input_data_value2), "85");

        // Measured yesterday at 8, as picked in the dialog.
        input.findViewById(R.id.view_health_input_data_time).performClick();
        // The time row opens a dialog holding a date picker and a time picker; the latest shown
        // AlertDialog is that dialog.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        ((DatePicker) picker.findViewById(R.id.datepicker)).updateDate(yesterday.get(Calendar.YEAR),
                yesterday.get(Calendar.MONTH), yesterday.get(Calendar.DAY_OF_MONTH));
        ((TimePicker) picker.findViewById(R.id.timepicker)).setHour(8);
        // The positive button writes the picked date and hour into the time label; idling lets
        // that post run.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(10);
        String shown = text(input.findViewById(android.R.id.content), R.id.tv_health_input_date_time);
        // Only the date prefix and the hour are fixed, because the minute stays at the current
        // clock. The check is the first 12 characters of the app's own formatting of yesterday
        // followed by "08:".
        assertTrue(shown, shown.startsWith(TransfUtil.formatHealthInputTime(yesterday.getTimeInMillis()).substring(0, 12) + "08:"));

        // Submitting closes the input page once the server answers, and the toast for the first
        // reading of the day reports added points.
        input.findViewById(R.id.tv_next_btn_health_input_data).performClick();
        AppHost.await(input::isFinishing);
        assertEquals("提交成功，积分已增加", ShadowToast.getTextOfLatestToast());
        // The user's records array on the server holds the new reading at index 0.
        JSONObject stored = AppHost.server().users.get(SharedPreUtil.getUserId()).getJSONArray("records").getJSONObject(0);
        assertEquals("135/85", stored.getString("value"));
        assertEquals("manual", stored.getString("type"));
        // The String overload converts the shown label into the stored collect_time form, so the
        // label and the stored time must describe the same minute.
        assertEquals(TransfUtil.formatHealthInputTime(shown), stored.getString("collect_time"));
        // The expected judgement comes from the same range check the app uses, so the test
        // hard-codes no wording.
        String judge = CheckDataRange.CheckBloodPressure(135, 85);
        assertEquals(judge, stored.getString("judge"));
        // The mine tab hears of the new score; the health tab shows the reading.
        Intent score = null;
        // The loop keeps the last broadcast carrying the score action; if none was sent, score
        // stays null and the next assertion throws NullPointerException.
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            score = MainMinePresenter.UPDATE_SCORE_REVICE_ACTION.equals(sent.getAction()) ? sent : score;
        }
        assertEquals("5", score.getStringExtra("user_mine"));
        assertEquals("135/85", text(main.findViewById(R.id.main_health_bloodPressure_item), R.id.tv_health_item_value));

        // After submitting, the app starts the detail page of the new reading; it shows both
        // values, the judgement and the same time label.
        HealthContainerActivity detail = (HealthContainerActivity) AppHost.followStartedActivity();
        assertEquals("135", text(detail.findViewById(R.id.view_health_detail_value), R.id.tv_detail_data_value));
        assertEquals("85", text(detail.findViewById(R.id.view_health_detail_value2), R.id.tv_detail_data_value));
        assertEquals(judge, text(detail.findViewById(android.R.id.content), R.id.tv_judge_health_detail));
        assertEquals(shown, text(detail.findViewById(android.R.id.content), R.id.tv_time_health_detail));

        // A second reading of the day earns nothing: the other toast.
        stats.findViewById(R.id.tv_input_data_health_count).performClick();
        // The second input page is opened and filled like the first, but it is sent on the same
        // day.
        HealthContainerActivity second = (HealthContainerActivity) AppHost.followStartedActivity();
        type(second.findViewById(R.id.view_health_input_data_value), "118");
        type(second.findViewById(R.id.view_health_input_data_value2), "76");
        second.findViewById(R.id.tv_next_btn_health_input_data).performClick();
        // Only the plain success toast follows, without the points clause.
        AppHost.await(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The colour drawn on the screen at a point of a view. */
    private static int drawnAt(View view, int x, int y) {
        // The whole root view is rendered, not the view alone, so the pixel includes whatever
        // background lies behind the view. This needs the NATIVE graphics mode to produce real
        // pixels, and a root with zero width or height makes createBitmap throw.
        View window = view.getRootView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The view's offset in the window turns view-relative x and y into bitmap coordinates.
        return screen.getPixel(at[0] + x, at[1] + y);
    }

    @Test
    public void weekMonthAndYearChartTheMeansOfTheirDaysOrMonths() {
        MainActivity main = HealthUser.startSignedIn();
        // Two readings today, one 20 days ago and one 200 days ago.
        HealthUser.report("bloodPressure", "120/80", "正常血压", "0", HealthUser.daysAgo(0));
        HealthUser.report("bloodPressure", "130/90", "正常高值", "0", HealthUser.daysAgo(0));
        HealthUser.report("bloodPressure", "140/90", "轻度高血压", "2", HealthUser.daysAgo(20));
        HealthUser.report("bloodPressure", "110/70", "正常血压", "0", HealthUser.daysAgo(200));
        HealthCountActivity stats = openStats(main, R.id.main_health_bloodPressure_item);

        // The week chart has points only on days with readings; today is x = 6 of days 0..6.
        // Reaching 6 means the week page has loaded.
        AppHost.await(() -> lastX(stats, 0) == 6);
        // The labels not selected stand on the switch's own colour, not on the white page.
        TextView month = (TextView) ((ViewGroup) stats.findViewById(R.id.view_group_btn_health_count)).getChildAt(1);
        // The pixel at an eighth of the width and half the height of the unselected "month" label
        // must differ from its text colour, so the label's background is drawn behind it.
        assertNotEquals(month.getCurrentTextColor(), drawnAt(month, month.getWidth() / 8, month.getHeight() / 2));
        List<Line> week = chartLines(stats, 0);
        // One line for systolic and one for diastolic values.
        assertEquals(2, week.size());
        // The two readings of today are averaged: (120 + 130) / 2 = 125 and (80 + 90) / 2 = 85,
        // giving a single point at x = 6.
        assertPoints(week.get(0), 6, 125);
        assertPoints(week.get(1), 6, 85);

        tapGroupButton(stats, 1);
        AppHost.await(() -> lastX(stats, 1) == 29);
        // Month days are x = 0..29 with today at 29, so 20 days ago lands at 29 − 20 = 9. That
        // point is 140, and today's mean is 125.
        assertPoints(chartLines(stats, 1).get(0), 9, 140, 29, 125);
        // FragmentPagerAdapter turns off menu visibility on pages that are not the primary item,
        // so the week page loses it once month is shown.
        assertFalse(tab(stats, 0).isMenuVisible());

        tapGroupButton(stats, 2);
        AppHost.await(() -> lastX(stats, 2) == 11);
        // The year chart's first point is the month of the oldest reading, 110.
        assertEquals(110, chartLines(stats, 2).get(0).getValues().get(0).getY(), 0.01); // 200 days ago
    }

    @Test
    public void aTypeWithoutReadingsShowsTheEmptyViewOfThePeriod() {
        MainActivity main = HealthUser.startSignedIn();
        // Electrocardiogram is reported but not typed in, so its statistics screen hides the input
        // button.
        HealthCountActivity stats = openStats(main, R.id.main_health_ECG_item);
        assertEquals(View.GONE, stats.findViewById(R.id.tv_input_data_health_count).getVisibility());
        // The empty view is added only once the week page's answer comes back empty.
        AppHost.await(() -> tab(stats, 0).getView().findViewById(R.id.tv_no_data) != null);
        View week = tab(stats, 0).getView();
        assertEquals(View.INVISIBLE, week.findViewById(R.id.chart_health_count).getVisibility());
        assertEquals("您已经一周没有体检了", text(week, R.id.tv_no_data));

        // Reopened after a reading, the cached empty answer gives way to the chart.
        HealthUser.report("ECG", "72", "正常", "0", HealthUser.daysAgo(0));
        // A new screen is opened after the report; it shows the chart in place of the earlier
        // empty answer.
        HealthCountActivity again = openStats(main, R.id.main_health_ECG_item);
        AppHost.await(() -> lastX(again, 0) == 6);
        assertEquals(View.VISIBLE, tab(again, 0).getView().findViewById(R.id.chart_health_count).getVisibility());
        ViewGroup holder = tab(again, 0).getView().findViewById(R.id.fl_health_count_container);
        // The page's own holder has no children, so no empty view is left over it.
        assertEquals(0, holder.getChildCount());
    }

    @Test
    public void theHistoryPagesByTenAndANewReadingComesOnTop() {
        MainActivity main = HealthUser.startSignedIn();
        // The loop reports 36.0 up to 37.1 in steps of 0.1, one reading per day. i = 0 (today) is
        // 36.0 and i = 11 is 36 + 11 / 10 = 37.1.
        for (int i = 0; i < 12; i++) {
            HealthUser.report("temperature", String.valueOf(36 + i / 10f), "体温正常", "0", HealthUser.daysAgo(i));
        }
        HealthCountActivity stats = openStats(main, R.id.main_health_temperature_item);
        tapGroupButton(stats, 3);
        ListView list = tab(stats, 3).getView().findViewById(R.id.lv_health_all_count);
        // The history's first page holds 10 readings, and the adapter adds a header and a footer:
        // 1 + 10 + 1 = 12.
        AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12); // header, 10 rows, footer
        // Row 1 follows the header and holds the newest reading, dated today.
        View first = list.getAdapter().getView(1, null, list);
        assertEquals("36.0", text(first, R.id.tv_item_health_all_count_value));
        assertTrue(text(first, R.id.tv_item_health_all_count_date).startsWith(new SimpleDateFormat("MM/dd ").format(new Date())));

        // Clicking the footer loads the next page, which holds the 2 remaining readings, giving 1
        // + 12 + 1 = 14. Row 12 is the oldest, 37.1.
        list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list).performClick();
        AppHost.await(() -> list.getAdapter().getCount() == 14);
        assertEquals("37.1", text(list.getAdapter().getView(12, null, list), R.id.tv_item_health_all_count_value));

        // A reading typed from the history page is put at the top of its list: the count rises to
        // 15 and row 1 shows 38.2 with its judgement.
        tab(stats, 3).getView().findViewById(R.id.tv_input_data_health_all_count).performClick();
        HealthContainerActivity input = (HealthContainerActivity) AppHost.followStartedActivity();
        type(input.findViewById(R.id.view_health_input_data_value), "38.2");
        input.findViewById(R.id.tv_next_btn_health_input_data).performClick();
        AppHost.await(input::isFinishing);
        assertEquals(15, list.getAdapter().getCount());
        assertEquals("38.2", text(list.getAdapter().getView(1, null, list), R.id.tv_item_health_all_count_value));
        assertEquals(CheckDataRange.checkData("temperature", "38.2"),
                text(list.getAdapter().getView(1, null, list), R.id.tv_item_health_all_count_judge));

        // A history whose first page failed (a server error) takes a reading submitted from it.
        Map<String, Object> endpoints = ReflectionHelpers.getField(AppHost.server(), "endpoints");
        // Removing the handler from the server's endpoint map through reflection makes the oxygen
        // history's first request fail with the server's "no such endpoint" toast. The handler is
        // kept so it can be restored before the submit.
        Object records = endpoints.remove("/health/healthRecords");
        HealthCountActivity oxygen = openStats(main, R.id.main_health_oxygen_item);
        tapGroupButton(oxygen, 3);
        AppHost.await(() -> "没有此接口".equals(ShadowToast.getTextOfLatestToast()));
        endpoints.put("/health/healthRecords", records);
        // The submit goes through the restored endpoint, and the history that never loaded still
        // shows the new reading in row 1.
        tab(oxygen, 3).getView().findViewById(R.id.tv_input_data_health_all_count).performClick();
        HealthContainerActivity input2 = (HealthContainerActivity) AppHost.followStartedActivity();
        type(input2.findViewById(R.id.view_health_input_data_value), "97");
        input2.findViewById(R.id.tv_next_btn_health_input_data).performClick();
        AppHost.await(input2::isFinishing);
        ListView list2 = tab(oxygen, 3).getView().findViewById(R.id.lv_health_all_count);
        assertEquals("97", text(list2.getAdapter().getView(1, null, list2), R.id.tv_item_health_all_count_value));
    }

    @Test
    public void thePlusPopupAndTheBuyLinkOpenTheKnowledgePageAndTheProductPage() {
        MainActivity main = HealthUser.startSignedIn();
        HealthCountActivity stats = openStats(main, R.id.main_health_weight_item);
        // The top bar's right icon shows the popup, which is held in the private field read below.
        stats.findViewById(R.id.top_bar_health_count).findViewById(R.id.iv_top_bar_right).performClick();
        PopupWindow popup = ReflectionHelpers.getField(stats, "mRsHealthPopuView");
        assertTrue(popup.isShowing());
        // The description item opens the knowledge page for this type, named by the "health_name"
        // extra.
        popup.getContentView().findViewById(R.id.tv_health_popup_item_desc).performClick();
        Intent knowledge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HealthMedicalExplanationActivity2.class.getName(), knowledge.getComponent().getClassName());
        assertEquals("weight", knowledge.getStringExtra("health_name"));

        // The popup is shown again, and its pay item opens an ACTION_VIEW intent for the scale's
        // product page.
        stats.findViewById(R.id.top_bar_health_count).findViewById(R.id.iv_top_bar_right).performClick();
        popup.getContentView().findViewById(R.id.tv_health_popup_pay).performClick();
        Intent product = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, product.getAction());
        assertTrue(product.getDataString().endsWith("/pages/scale.html"));

        // The device row on the page opens the same URL as the popup's pay item.
        stats.findViewById(R.id.ll_divice_pay_health_count).performClick();
        assertEquals(product.getDataString(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void weightInputWaitsForABodyHeight() {
        MainActivity main = HealthUser.startSignedIn();
        // A saved body height of "0" counts as missing, so weight input stops at a toast asking
        // for height and no activity starts.
        SharedPreUtil.saveBodyHight("0");
        HealthCountActivity stats = openStats(main, R.id.main_health_weight_item);
        stats.findViewById(R.id.tv_input_data_health_count).performClick();
        assertEquals("请完善身高信息", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static List<Line> chartLines(HealthCountActivity stats, int position) {
        // The chart belongs to the fragment's own view; this throws NullPointerException if that
        // page or its view does not exist yet, which lastX guards against.
        LineChartView chart = tab(stats, position).getView().findViewById(R.id.chart_health_count);
        return chart.getLineChartData().getLines();
    }

    /** The x of the first line's last point; -1 before the page has its chart. */
    private static float lastX(HealthCountActivity stats, int position) {
        Fragment f = tab(stats, position);
        // Returning −1 while the page, its view or its points are missing keeps an await polling
        // instead of failing.
        if (f == null || f.getView() == null) {
            return -1;
        }
        List<PointValue> points = chartLines(stats, position).get(0).getValues();
        return points.isEmpty() ? -1 : points.get(points.size() - 1).getX();
    }

    /** The line's points as x, y pairs. */
    private static void assertPoints(Line line, float... xy) {
        List<PointValue> points = line.getValues();
        assertEquals(xy.length / 2, points.size());
        for (int i = 0; i < points.size(); i++) {
            assertEquals(xy[2 * i], points.get(i).getX(), 0.01);
            assertEquals(xy[2 * i + 1], points.get(i).getY(), 0.01);
        }
    }
}
