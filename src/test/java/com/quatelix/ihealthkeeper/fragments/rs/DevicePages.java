package com.quatelix.ihealthkeeper.fragments.rs;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.MineDevContainerActivity;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import org.robolectric.RuntimeEnvironment;

import standin.server.StandInServer;

/** Steps the device tests share: a started app with its visitor, the device list, a page's texts. */
public final class DevicePages {

    private DevicePages() {
    }

    /** Starts the app (visitor login, main screen); the phone's Bluetooth is on. */
    public static void startApp() {
        AppHost.newProcess();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        AppHost.launch();
        AppHost.await(() -> !SharedPreUtil.getUserId().isEmpty());
        AppHost.idleFor(3000);
        AppHost.followStartedActivity();
    }

    /** The device list as the health page ("确定" of its no-device dialog) or the mine tab opens it. */
    public static Activity openList(String healthType, String from) {
        Bundle bundle = new Bundle();
        bundle.putString("arg_param1", healthType);
        bundle.putString("arg_param3", from);
        MineDevContainerActivity.startA(bundle, MineDevContainerActivity.MineDevPageType.MINE_MY_DIVECE_FRAGMENT);
        return AppHost.followStartedActivity();
    }

    /** Taps the view and follows to the screen it opens. */
    public static Activity tap(Activity page, int id) {
        page.findViewById(id).performClick();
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

    /** Taps the test page's submit button; returns the report as the server received it. */
    public static StandInServer.Request submit(Activity page) {
        StandInServer server = AppHost.server();
        server.lastRequest.remove("/health/dataReport");
        page.findViewById(R.id.tv_next_btn_health_detail).performClick();
        AppHost.await(() -> server.lastRequest.containsKey("/health/dataReport"));
        return server.lastRequest.get("/health/dataReport");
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
