/*
 * Drives the settings page reached from the mine tab on Robolectric, against the server from
 * AppHost.newProcess. It covers the version and about page, logging out a third-party account,
 * changing a phone account's password, and the upgrade check. Login helpers come from
 * MainLoginActivityTest and view readers from MineTest. Each page is reached by a click and then
 * by following the activity that click started. setUp records the release code from
 * MineTest.installedRelease, and tearDown writes it back into the server's release record after
 * every test.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import static com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivityTest.awaitToast;
import static com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivityTest.click;
import static com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivityTest.startedNext;
import static com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivityTest.tryLogin;
import static com.quatelix.ihealthkeeper.fragments.rs.MineTest.text;
import static com.quatelix.ihealthkeeper.fragments.rs.MineTest.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.MainActivity;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivity;
import com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivityTest;
import com.quatelix.ihealthkeeper.utils.EncryptUitl;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.weiget.RsUpgradeDialogView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;

import standin.server.AccountApi;
import standin.server.StandInServer;

/** The settings page of the mine tab: version, about, change password, logout, upgrade. */
@RunWith(RobolectricTestRunner.class)
public class MineSettingTest {

    /**
     * Per-test server whose users map and content JSON the tests read and change directly.
     */
    private StandInServer server;
    /**
     * Release code from MineTest.installedRelease. Once it is written into the release record, the
     * upgrade check offers the dialog.
     */
    private int released;

    @Before
    public void setUp() {
        server = AppHost.newProcess();
        released = MineTest.installedRelease(server);
    }

    @After
    public void tearDown() {
        server.content.getJSONObject("release").put("version_code", released);
    }

    /** Opens the settings from the mine tab of the main screen. */
    private static Activity openSettings(MainActivity main) {
        // The settings row sits in the mine tab's view, found through MineTest.mineTab.
        MineTest.mineTab(main).findViewById(R.id.item_user_setting).performClick();
        return AppHost.followStartedActivity();
    }

    /** Taps the change-password row, which a phone account has. */
    private static Activity openFixPwd(Activity settings) {
        // Checks visibility first because performClick fires even on a hidden view, so a test
        // fails here when the account has no password row.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.item_fix_pwd_mine_setting).getVisibility());
        settings.findViewById(R.id.item_fix_pwd_mine_setting).performClick();
        return AppHost.followStartedActivity();
    }

    /**
     * Fills both fields and submits; the length and old-password checks happen on the click.
     */
    private static void changePassword(Activity page, String oldPwd, String newPwd) {
        ((EditText) page.findViewById(R.id.et_mine_fix_pwd_oldpwd)).setText(oldPwd);
        ((EditText) page.findViewById(R.id.et_mine_fix_pwd_newpwd)).setText(newPwd);
        page.findViewById(R.id.tv_mine_fix_pwd_sure).performClick();
    }

    @Test
    public void settingsShowTheVersionAndOpenAbout() {
        // A phone login, so the settings show version name 1.0.
        Activity settings = openSettings(MainLoginActivityTest.loggedIn(server, "13800000321"));
        assertEquals("1.0", value(settings, R.id.item_check_new_version_mine_setting));

        settings.findViewById(R.id.item_abount_we_mine_setting).performClick();
        Activity about = AppHost.followStartedActivity();
        assertEquals("V1.0 For Android", text(about, R.id.tv_version));
        assertTrue(text(about, R.id.about_health_content).startsWith("应用介绍："));
    }

    @Test
    public void aThirdPartyLogoutThenAPhoneLoginWhosePasswordChangeLeavesOnlyTheNewOneWorking() {
        String phone = "13800000322";
        // Creates a phone account whose stored password is the EncryptUitl form of secret1, for
        // the login later in this test.
        AccountApi.newPhoneUser(server, phone, EncryptUitl.encrypt("secret1"));
        MainLoginActivity login = MainLoginActivityTest.openLogin();
        MainActivity main;
        // The property is set only around the third-party login click and cleared in finally, even
        // when the start fails, so it cannot reach later tests.
        try {
            System.setProperty("ihealthkeeper.social.uid", "wb-3001");
            click(login, R.id.iv_login_wb);
            main = (MainActivity) startedNext(MainActivity.class);
        } finally {
            System.clearProperty("ihealthkeeper.social.uid");
        }
        Activity settings = openSettings(main);
        // A third-party account has no password to change, so its row is gone.
        assertEquals(View.GONE, settings.findViewById(R.id.item_fix_pwd_mine_setting).getVisibility());

        settings.findViewById(R.id.tv_exit_btn_mine_setting).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("\r\n是否确认退出登录\r\n", shadowOf(confirm).getMessage().toString());
        // Confirming logs out: both screens finish, and the stored login flag, user id and token
        // are cleared.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.idleFor(100);
        assertEquals("解除授权成功", ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing() && settings.isFinishing());
        assertFalse(SharedPreUtil.getIsLogin());
        assertEquals("", SharedPreUtil.getUserId());
        assertEquals("", SharedPreUtil.getToken());

        // The next start: a phone login is a phone account again, with its password row.
        login = MainLoginActivityTest.openLogin();
        // The same phone number now shows the password row again, so the account type follows this
        // login, not the earlier one.
        tryLogin(login, phone, "secret1");
        main = (MainActivity) startedNext(MainActivity.class);
        Activity page = openFixPwd(openSettings(main));
        // A successful change logs out and returns to the login screen.
        changePassword(page, "secret1", "xyz789");
        login = (MainLoginActivity) startedNext(MainLoginActivity.class);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertTrue(page.isFinishing() && main.isFinishing());
        assertFalse(SharedPreUtil.getIsLogin());

        // The server refuses the old password and accepts the new one, which starts the main
        // screen.
        tryLogin(login, phone, "secret1");
        awaitToast("密码错误");
        tryLogin(login, phone, "xyz789");
        startedNext(MainActivity.class);
    }

    @Test
    public void aPasswordChangeIsRefusedForALengthOutside6To14OrAWrongOldPassword() {
        Activity page = openFixPwd(openSettings(MainLoginActivityTest.loggedIn(server, "13800000323")));
        JSONObject user = server.users.get(SharedPreUtil.getUserId());
        String stored = user.getString("pwd");
        // "abc12" has 5 characters, below 6, so it is refused on the spot with no wait.
        changePassword(page, "abc12", "xyz789");
        assertEquals("请输入6--14位的原密码", ShadowToast.getTextOfLatestToast());
        // "xyz789012345678" has 15 characters, above 14.
        changePassword(page, "secret1", "xyz789012345678");
        assertEquals("请输入6--14位的新密码", ShadowToast.getTextOfLatestToast());
        // Both passwords pass the length check (8 and 6 characters), so the refusal comes from the
        // server later, hence the wait.
        changePassword(page, "wrong123", "xyz789");
        AppHost.await(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Lets any follow-up run before checking that the stored password, the page and the login
        // state are all unchanged.
        AppHost.idleFor(100);

        assertEquals(stored, user.getString("pwd"));
        assertFalse(page.isFinishing());
        assertTrue(SharedPreUtil.getIsLogin());
    }

    @Test
    public void theUpgradeCheckSaysLatestVersionOrDownloadsTheNewerPackageAndHandsItToTheInstaller() throws Exception {
        Activity settings = openSettings(MainLoginActivityTest.loggedIn(server, "13800000324"));
        // With the release record as setUp left it, the check reports the current version as the
        // latest and shows no dialog.
        settings.findViewById(R.id.item_check_new_version_mine_setting).performClick();
        AppHost.await(() -> "当前是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof RsUpgradeDialogView);

        // Writing the code from installedRelease makes the check find a newer release.
        server.content.getJSONObject("release").put("version_code", released);
        settings.findViewById(R.id.item_check_new_version_mine_setting).performClick();
        AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof RsUpgradeDialogView);
        Dialog dialog = ShadowDialog.getLatestDialog();
        JSONObject release = server.content.getJSONObject("release");
        assertEquals(release.getString("up_description"), dialogText(dialog, R.id.tv_msg_upgrade_view));

        // Confirming downloads the package; the dialog closes when done, with the bar at 100.
        dialog.findViewById(R.id.btn_pos_upgrade_view).performClick();
        AppHost.await(() -> !dialog.isShowing());
        assertEquals(100, ((ProgressBar) dialog.findViewById(R.id.pb_progress_upgrade_view)).getProgress());
        assertEquals("正在下载：下载完成", dialogText(dialog, R.id.tv_title_upgrade_view));
        // The download ends by handing the file to the installer through an ACTION_VIEW intent
        // with the package archive type.
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        assertEquals(release.getString("file"), apk.getName());
        // Compares the saved file byte for byte with what the store host serves under that name.
        try (InputStream served = new URL(System.getProperty("ihealthkeeper.store.host") + "/release/" + apk.getName()).openStream()) {
            assertArrayEquals(served.readAllBytes(), Files.readAllBytes(apk.toPath()));
        }
    }

    private static String dialogText(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }
}
