/*
 * Signs a user in, opens the step target page from the mine tab and sets a custom target through
 * its edit dialog. The test then checks that the target is saved in preferences, shown on the mine
 * item and used as the maximum and bottom text of the sport tab's arc. The answer helper reopens
 * the custom-target dialog, types the given text and presses the given button, and it returns the
 * dialog so the test can see whether it stayed open.
 */
package com.quatelix.ihealthkeeper.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.FragmentTabHost;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.MainActivity;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.SportTests;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.weiget.EditDialog;
import com.quatelix.ihealthkeeper.weiget.RsMineItemView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The daily step target: from the mine tab, base or custom, shown on the mine and sport tabs. */
@RunWith(RobolectricTestRunner.class)
public class SettingTargetActivityTest {

    private static String text(SettingTargetActivity target, int id) {
        return ((TextView) target.findViewById(id)).getText().toString();
    }

    /** Types the text into the target dialog and taps the button. */
    private static Dialog answer(SettingTargetActivity target, String typed, int button) {
        // Each call taps the custom row again, so the latest dialog recorded is a fresh edit
        // dialog.
        target.findViewById(R.id.rl_custom_steps).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof EditDialog);
        ((EditText) dialog.findViewById(R.id.et_target)).setText(typed);
        dialog.findViewById(button).performClick();
        return dialog;
    }

    @Test
    public void aCustomTargetIsKeptAndShownOnTheMineAndSportTabs() {
        SportTests.signIn(AppHost.newProcess());
        // startMain(true) waits until the report service is running, so today's data is loaded
        // before the tabs are used.
        MainActivity main = SportTests.startMain(true);
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(3).performClick();
        AppHost.idleFor(0);
        main.findViewById(R.id.item_main_mine_sport_target).performClick();
        SettingTargetActivity target = (SettingTargetActivity) AppHost.followStartedActivity();
        // With no custom target set, the page shows 10000 and the base checkbox is checked.
        assertEquals("自定义目标：10000 步", text(target, R.id.tv_custom_steps));
        assertTrue(((CheckBox) target.findViewById(R.id.cb_base_steps)).isChecked());

        // Confirming 8000 saves it and moves the check from base to custom.
        answer(target, "8000", R.id.bt_confirm);
        assertEquals("自定义目标：8000 步", text(target, R.id.tv_custom_steps));
        assertTrue(((CheckBox) target.findViewById(R.id.cb_custom_steps)).isChecked());
        assertFalse(((CheckBox) target.findViewById(R.id.cb_base_steps)).isChecked());
        // A non-number is refused, by either button; so is one digit, which leaves the dialog open.
        Dialog dialog = answer(target, "", R.id.bt_confirm);
        assertTrue(dialog.isShowing());
        assertTrue(answer(target, "5", R.id.bt_confirm).isShowing());
        dialog.findViewById(R.id.bt_cancle).performClick();
        answer(target, "12a", R.id.bt_cancle);
        answer(target, "9000", R.id.bt_cancle); // cancelled: the kept target shows
        assertEquals("自定义目标：8000 步", text(target, R.id.tv_custom_steps));

        // The back arrow finishes the target page, and ending it returns to main, where the mine
        // item and the preference both hold 8000.
        target.findViewById(R.id.top_bar_mine_set_target).findViewById(R.id.iv_top_bar_left).performClick();
        AppHost.endFinished();
        assertEquals(8000, SharedPreUtil.getTargetSteps());
        assertEquals("8000", ((RsMineItemView) main.findViewById(R.id.item_main_mine_sport_target)).getValue());
        tabs.getTabWidget().getChildTabViewAt(0).performClick();
        AppHost.idleFor(0);
        // The arc's maximum and bottom text are private fields, read here by reflection.
        Object arc = main.findViewById(R.id.arc_progress_main_sport);
        assertEquals(8000, (int) ReflectionHelpers.getField(arc, "mMax"));
        assertEquals("目标 8000 步", ReflectionHelpers.getField(arc, "mBottomText"));
    }
}
