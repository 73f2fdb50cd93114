package com.quatelix.ihealthkeeper;

import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.fragments.rs.MainHealthFragment;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;

/** A registered user of the health pages: started, signed in, with readings on the stand-in server. */
public final class HealthUser {

    private HealthUser() {
    }

    /** Starts the app as a visitor; returns the main screen. */
    public static MainActivity start() {
        AppHost.newProcess();
        return AppHost.startMain();
    }

    /** Starts the app and leaves what a login as a registered user with a body height leaves. */
    public static MainActivity startSignedIn() {
        MainActivity main = start();
        registered();
        SharedPreUtil.saveBodyHight("175");
        return main;
    }

    /** What a login would leave: the user on this phone is a registered one. */
    public static void registered() {
        AppHost.server().users.get(SharedPreUtil.getUserId()).put("isuser", "0");
        SharedPreUtil.saveIsLogin(true);
    }

    /** Taps the health tab; returns it (its tiles fill in once the server replies). */
    public static MainHealthFragment openHealthTab(MainActivity main) {
        FragmentTabHost tabs = main.findViewById(android.R.id.tabhost);
        tabs.getTabWidget().getChildTabViewAt(1).performClick();
        AppHost.idleFor(500);
        return (MainHealthFragment) main.getSupportFragmentManager().findFragmentByTag("health");
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The server's time format, days before now. */
    public static String daysAgo(int days) {
        return TransfUtil.formatTime(System.currentTimeMillis() - days * 24L * 3600 * 1000);
    }

    /** Submits a reading through the app's report call, as a device page does. */
    public static void report(String name, String value, String judge, String isalarm, String collectTime) {
        HealthReportAllData.HealthReportData data = new HealthReportAllData.HealthReportData();
        data.name = name;
        data.value = value;
        data.judge = judge;
        data.isalarm = isalarm;
        data.collect_time = collectTime;
        final boolean[] done = {false};
        RsHealthApi.reportHealthData(data, new BaseRequestCallBack() {
            @Override
            public void onSuccess(String result) {
                done[0] = true;
            }
        });
        AppHost.await(() -> done[0]);
    }
}
