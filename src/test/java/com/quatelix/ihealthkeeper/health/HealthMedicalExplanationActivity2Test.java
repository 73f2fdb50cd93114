/*
 * Robolectric test of the judgement-standard page for each of the six health types and of the high
 * and low knowledge pages it opens. Each page is built with the type in the "health_name" extra.
 * The test checks the page's title, that its scale has one more label than boundaries, that the
 * second bar appears only for blood pressure, and that each knowledge page lists the items that
 * HealthyReasonsUtil2.checkReasons gives for that type and level.
 */
package com.quatelix.ihealthkeeper.health;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Canvas;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.HealthContainerActivity;
import com.quatelix.ihealthkeeper.utils.HealthyReasonsUtil2;
import com.quatelix.ihealthkeeper.weiget.PercentInfoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The judgement standard of each type and its high and low knowledge pages. */
@RunWith(RobolectricTestRunner.class)
public class HealthMedicalExplanationActivity2Test {

    /**
     * TYPES and TITLES are parallel: index t of one belongs to index t of the other.
     */
    private static final String[] TYPES = {"bloodPressure", "oxygen", "weight", "bloodGlucose", "temperature", "ECG"};
    private static final String[] TITLES = {"血压判定标准", "血氧判定标准", "体重判定标准", "血糖判定标准", "体温判定标准", "心电判定标准"};

    /** Opens the standard of the type as the statistics page's popup does. */
    private static HealthMedicalExplanationActivity2 open(String type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HealthMedicalExplanationActivity2.class);
        intent.putExtra("health_name", type);
        // setup() takes the activity through create, start and resume, so its views are laid out
        // before the checks.
        return Robolectric.buildActivity(HealthMedicalExplanationActivity2.class, intent).setup().get();
    }

    private static String title(View page, int topBar) {
        // Each top bar is an included layout, so the title is looked up inside that bar.
        return ((TextView) page.findViewById(topBar).findViewById(R.id.tv_top_bar_title)).getText().toString();
    }

    @Test
    public void eachTypeShowsItsScaleAndItsHighAndLowKnowledge() {
        // One process serves the whole loop, because all six types run in this single test.
        AppHost.newProcess();
        for (int t = 0; t < TYPES.length; t++) {
            HealthMedicalExplanationActivity2 page = open(TYPES[t]);
            assertEquals(TITLES[t], title(page.getWindow().getDecorView(), R.id.top_bar_health_explanation));
            String[] labels = ReflectionHelpers.getField(page.findViewById(R.id.f_health_per), "datas");
            String[] bounds = ReflectionHelpers.getField(page.findViewById(R.id.f_health_per), "values");
            // A scale of n labels has n − 1 boundaries between them, e.g. 偏低/正常/偏高 with 2 values.
            assertEquals(labels.length, bounds.length + 1);
            if (t == 1) { // named as CheckDataRange judges oxygen
                assertArrayEquals(new String[] {"偏低", "正常", "偏高"}, labels);
            }
            // Only bloodPressure, at index 0, shows the second bar.
            assertEquals(t == 0 ? View.VISIBLE : View.GONE, page.findViewById(R.id.second_perlay).getVisibility());
            if (t == 3) { // a scale of one boundary has no bar image, yet draws
                PercentInfoView bar = page.findViewById(R.id.f_health_per);
                bar.initViewParam(new String[] {"偏低", "正常"}, new String[] {"3.9"}, "血糖");
                // A Canvas with no bitmap behind it; the check is only that drawing with one
                // boundary does not throw.
                bar.draw(new Canvas());
            }

            // levels and rows are parallel: high_lay opens the "high" page, titled 偏高.
            String[] levels = {"high", "low"};
            int[] rows = {R.id.high_lay, R.id.low_lay};
            for (int l = 0; l < 2; l++) {
                page.findViewById(rows[l]).performClick();
                HealthContainerActivity detail = (HealthContainerActivity) AppHost.followStartedActivity();
                View root = detail.getWindow().getDecorView();
                assertEquals(l == 0 ? "偏高" : "偏低", title(root, R.id.top_bar_health_knowledge_detail));
                // checkReasons returns the reasons in element 0 and the results in element 1.
                String[] texts = HealthyReasonsUtil2.checkReasons(TYPES[t], levels[l]);
                assertItems(texts[0], root.findViewById(R.id.ll_health_knowledge_detail_reason));
                assertItems(texts[1], root.findViewById(R.id.ll_health_knowledge_detail_result));
            }
        }
    }

    /** One item a paragraph, "title####content"; only the last hides its line. */
    private static void assertItems(String text, LinearLayout list) {
        // String.split drops trailing empty strings, so a closing "</p>" adds no empty item, e.g.
        // "a####b</p>c####d</p>" gives 2 items.
        String[] items = text.split("</p>");
        assertEquals(items.length, list.getChildCount());
        for (int i = 0; i < items.length; i++) {
            View item = list.getChildAt(i);
            // An item without "####" has no parts[1], and the lookup then fails the test.
            String[] parts = items[i].split("####");
            assertEquals(parts[0], ((TextView) item.findViewById(R.id.tv_title_knowledge_detail_item)).getText().toString());
            assertEquals(parts[1], ((TextView) item.findViewById(R.id.tv_content_knowledge_detail_item)).getText().toString());
            assertEquals(i == items.length - 1 ? View.GONE : View.VISIBLE,
                    item.findViewById(R.id.view_line_knowledge_detail_item).getVisibility());
        }
    }
}
