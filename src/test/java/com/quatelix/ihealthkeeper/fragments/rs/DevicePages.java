package com.quatelix.ihealthkeeper.fragments.rs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.HealthUser;
import com.quatelix.ihealthkeeper.MainActivity;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps the device tests share: a started app, the device list as a person opens it, a page's texts, the submit. */
public final class DevicePages {

    /** The main screen and the statistics page the last device list was opened from. */
    public static MainActivity main;
    public static Activity stats;

    private DevicePages() {
    }

    /** Starts the app signed in, on the health tab; the phone's Bluetooth is on. */
    public static void startApp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        main = HealthUser.startSignedIn();
        HealthUser.openHealthTab(main);
    }

    /**
     * The device list as a person reaches it: the type's tile on the health tab, its statistics
     * page, the device-test button and "确定" of the no-device dialog.
     */
    public static Activity openList(String healthType) {
        stats = tap(main, main.getResources().getIdentifier("main_health_" + healthType + "_item", "id", main.getPackageName()));
        stats.findViewById(R.id.tv_divice_test_health_count).performClick();
        return tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
    }

    /** The device list of the mine tab. */
    public static Activity openMineList() {
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        AppHost.idleFor(100);
        return tap(main, R.id.item_main_mine_device);
    }

    /** Taps the view and follows to the screen it opens. */
    public static Activity tap(Activity page, int id) {
        return tap(page.findViewById(id));
    }

    private static Activity tap(View view) {
        view.performClick();
        AppHost.idleFor(100);
        return AppHost.followStartedActivity();
    }

    /** Sets (or with null clears) a reading of a device stand-in: ihealthkeeper.device.KEY. */
    public static void device(String key, String value) {
        if (value == null) {
            System.clearProperty("ihealthkeeper.device." + key);
        } else {
            System.setProperty("ihealthkeeper.device." + key, value);
        }
    }

    /** Taps the test page's submit button; once the app's toast shows, the report the server stored. */
    public static String submit(Activity page) {
        ShadowToast.reset();
        page.findViewById(R.id.tv_next_btn_health_detail).performClick();
        AppHost.await(() -> UiUtil.getString(R.string.submit_success).equals(ShadowToast.getTextOfLatestToast()));
        JSONArray records = AppHost.server().users.get(SharedPreUtil.getUserId()).getJSONArray("records");
        JSONObject r = records.getJSONObject(records.size() - 1);
        return r.getString("type") + " " + r.getString("value") + " " + r.getString("judge") + " " + r.getString("isalarm");
    }

    /** Waits until the test page shows the value and the judgement. */
    public static void shows(Activity page, String value, String judge) {
        AppHost.await(() -> value.equals(value(page, R.id.view_health_detail_value))
                && judge.equals(text(page, R.id.tv_judge_health_detail)));
    }

    /** The value shown by an RsHealthDetailDataView of the page. */
    public static String value(Activity page, int detailView) {
        return text(page.findViewById(detailView), R.id.tv_detail_data_value);
    }

    public static String text(Activity page, int id) {
        return text(page.getWindow().getDecorView(), id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
