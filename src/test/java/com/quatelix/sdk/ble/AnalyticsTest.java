package com.quatelix.sdk.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quatelix.analytics.db.RecordDatabase;
import com.quatelix.analytics.health.RsHealthBloodSugarAgent;
import com.quatelix.analytics.health.RsHealthBloodSugarEntity;
import com.quatelix.analytics.trap.RsAppInstallReceiver;
import com.quatelix.analytics.trap.RsAppUninstallReceiver;
import com.quatelix.analytics.util.DateUtil2;
import com.quatelix.analytics.util.WakeLockUtil;
import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.sdk.ble.service.AnalyticsService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import standin.server.SdkApi;
import standin.server.StandInServer;

/** The analytics SDK as AnalyticsService starts it: the install traps and the blood sugar agent. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    private static final String GAME = "com.example.game";
    private static final String INSTALL = "urn:rs:at:diagmon:trap:install:app";
    private static final String REMOVE = "urn:rs:at:diagmon:trap:rm:app";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private SdkApi api;
    private int before;
    private ServiceController<AnalyticsService> service;

    @Before
    public void setUp() {
        server = AppHost.newProcess();
        api = SdkApi.of(server);
        before = api.reports.size();
        service = Robolectric.buildService(AnalyticsService.class).create();
    }

    @After
    public void tearDown() {
        service.destroy();
        // the process ends with its database and wake lock; the next one makes them anew
        RecordDatabase.getInstance().close();
        ReflectionHelpers.setStaticField(RecordDatabase.class, "mInstance", null);
        ReflectionHelpers.setStaticField(WakeLockUtil.class, "mWakeLock", null);
    }

    private static Intent packageIntent(String action) {
        return new Intent(action, Uri.parse("package:" + GAME));
    }

    private void install() {
        PackageInfo info = new PackageInfo();
        info.packageName = GAME;
        info.versionName = "2.1";
        info.firstInstallTime = 1780000000000L;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = GAME;
        info.applicationInfo.nonLocalizedLabel = "小游戏";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    private static int saved() {
        return RecordDatabase.getInstance().getReports().size();
    }

    /** The items of a report's first block, item name to data. */
    private static Map<String, String> items(JSONObject report) {
        JSONArray data = report.getJSONArray("data");
        JSONArray block = data.get(0) instanceof JSONArray ? data.getJSONArray(0) : data;
        Map<String, String> items = new HashMap<String, String>();
        for (int i = 0; i < block.size(); i++) {
            items.put(block.getJSONObject(i).getString("item"), block.getJSONObject(i).getString("data"));
        }
        return items;
    }

    private JSONObject report(int n) {
        return api.reports.get(before + n);
    }

    @Test
    public void theServiceSetsTheTrapsAndTheAgentUpAndItsEndTakesThemDown() {
        assertTrue(shadowOf(app).getReceiversForIntent(packageIntent(Intent.ACTION_PACKAGE_ADDED))
                .contains(RsAppInstallReceiver.getInstance()));
        assertTrue(shadowOf(app).getReceiversForIntent(packageIntent(Intent.ACTION_PACKAGE_REMOVED))
                .contains(RsAppUninstallReceiver.getInstance()));
        assertTrue(Analytics.getBsuAgent() instanceof RsHealthBloodSugarAgent);

        service.destroy();
        assertFalse(shadowOf(app).getReceiversForIntent(packageIntent(Intent.ACTION_PACKAGE_ADDED))
                .contains(RsAppInstallReceiver.getInstance()));
        assertFalse(shadowOf(app).getReceiversForIntent(packageIntent(Intent.ACTION_PACKAGE_REMOVED))
                .contains(RsAppUninstallReceiver.getInstance()));
        assertNull(Analytics.getBsuAgent());
    }

    @Test
    public void anInstalledAppIsReportedToTheAnalyticsServer() {
        install();
        app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED));
        AppHost.await(() -> api.reports.size() == before + 1);

        JSONObject report = report(0);
        assertEquals(INSTALL, report.getString("category"));
        assertEquals("healthsdk", report.getString("channel"));
        Map<String, String> items = items(report);
        assertEquals(GAME, items.get("trap.app.pkgname"));
        assertEquals("小游戏", items.get("trap.install.app.name"));
        assertEquals("2.1", items.get("trap.install.app.ver"));
        assertEquals(DateUtil2.formatDate(1780000000000L),
                items.get("trap.install.app.date"));
    }

    @Test
    public void aReportTheServerDidNotGetIsKeptAndGoesWhenTheNextOneIsTaken() throws IOException {
        install();
        int port = server.port();
        server.stop();
        try {
            app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_ADDED));
            AppHost.await(() -> saved() == 1);
        } finally {
            server.start(port);
        }
        shadowOf(app.getPackageManager()).removePackage(GAME);
        app.sendBroadcast(packageIntent(Intent.ACTION_PACKAGE_REMOVED));
        AppHost.await(() -> api.reports.size() == before + 2 && saved() == 0);

        assertEquals(REMOVE, report(0).getString("category"));
        assertEquals(GAME, items(report(0)).get("trap.rm.app.name"));
        assertEquals("", items(report(0)).get("trap.rm.app.ver"));
        assertEquals(INSTALL, report(1).getString("category"));
        assertEquals("小游戏", items(report(1)).get("trap.install.app.name"));
    }

    private static RsHealthBloodSugarEntity sugar(float level, String time) {
        RsHealthBloodSugarEntity e = new RsHealthBloodSugarEntity();
        e.setLevel(level);
        e.setCollectionTime(time);
        e.setCollectionType("空腹");
        e.setCollectionLocation("家中");
        e.setUnit("mmol/L");
        return e;
    }

    @Test
    public void bloodSugarGoesAtOnceOrIsKeptForTheNextReportThatGoes() {
        RsHealthBloodSugarAgent agent = Analytics.getBsuAgent();
        assertTrue(agent.report(sugar(5.6f, "2026-12-01 07:30:00"), true));
        // the send holds the device awake until it is over
        AppHost.await(() -> api.reports.size() == before + 1 && !ShadowPowerManager.getLatestWakeLock().isHeld());
        Map<String, String> first = items(report(0));
        assertEquals("urn:rs:at:diagmon:health:bsu", report(0).getString("category"));
        assertEquals("5.6", first.get("health.bsu.level"));
        assertEquals("2026-12-01 07:30:00", first.get("health.bsu.date"));
        assertEquals("mmol/L", first.get("health.bsu.unit"));
        assertEquals("空腹", first.get("health.bsu.type"));
        assertEquals("家中", first.get("health.bsu.loc"));

        assertTrue(agent.report(sugar(7.8f, "2026-12-01 09:30:00"), false));
        assertEquals(1, saved());
        assertEquals(before + 1, api.reports.size());

        assertTrue(agent.report(sugar(6.1f, "2026-12-02 07:30:00"), true));
        AppHost.await(() -> api.reports.size() == before + 3 && saved() == 0);
        assertEquals("6.1", items(report(1)).get("health.bsu.level"));
        assertEquals("7.8", items(report(2)).get("health.bsu.level"));
    }
}
