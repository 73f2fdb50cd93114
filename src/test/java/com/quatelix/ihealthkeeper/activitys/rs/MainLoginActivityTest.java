/*
 * Robolectric tests cover the login screen, which a guest reaches by tapping the mine tab. The
 * tests exercise phone login, registration with a code and the agreement, password reset by code,
 * and third-party login driven by system properties. setUp gives each test a new app process and
 * server, whose users and codes the tests read back. The static helpers open the login screen,
 * type, click, wait for toasts and follow the next started page of a given class. loggedIn and
 * registered chain these helpers so other flows can start from a signed-in or just-registered
 * user.
 */
package com.quatelix.ihealthkeeper.activitys.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.MainActivity;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.fragments.ProtocalFragment;
import com.quatelix.ihealthkeeper.utils.EncryptUitl;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.weiget.RsGroupButtonView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.AccountApi;
import standin.server.StandInServer;

/** Phone login, registration, password reset and third-party login, from the login screen. */
@RunWith(RobolectricTestRunner.class)
public class MainLoginActivityTest {

    private StandInServer server;

    @Before
    public void setUp() {
        // The returned server holds the users map that assertions read after each flow.
        server = AppHost.newProcess();
    }

    /** A fresh start: the visitor's main screen, then the mine tab, which sends a guest to login. */
    public static MainLoginActivity openLogin() {
        // Tab index 3 is the mine tab; for a guest its click starts the login screen.
        MainActivity main = AppHost.startMain();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).getTabWidget().getChildTabViewAt(3).performClick();
        AppHost.idleFor(100);
        return (MainLoginActivity) AppHost.followStartedActivity();
    }

    /** Types the phone and the password into the login screen and taps login. */
    public static void tryLogin(MainLoginActivity login, String phone, String password) {
        type(login, R.id.et_login_phonenum, phone);
        type(login, R.id.et_login_password, password);
        click(login, R.id.tv_login_btn);
    }

    /** A user registered on the server with that phone and password "secret1", logged in from the login screen; returns the main screen. */
    public static MainActivity loggedIn(StandInServer server, String phone) {
        // The password is stored encrypted, in the same form the app checks at login.
        AccountApi.newPhoneUser(server, phone, EncryptUitl.encrypt("secret1"));
        tryLogin(openLogin(), phone, "secret1");
        return (MainActivity) startedNext(MainActivity.class);
    }

    /** Registers the phone through the register tab; returns the first profile page. */
    static UserContainerActivity registered(String phone) {
        MainLoginActivity login = openLogin();
        ((RsGroupButtonView) login.findViewById(R.id.view_group_btn_main_login)).getChildAt(1).performClick();
        type(login, R.id.et_register_phonenum, phone);
        click(login, R.id.tv_register_getcode);
        // The server records each sent code under "<phone>/reg"; password reset uses
        // "<phone>/modify" instead.
        AppHost.await(() -> AccountApi.codes.containsKey(phone + "/reg"));
        type(login, R.id.et_register_code, AccountApi.codes.get(phone + "/reg"));
        type(login, R.id.et_register_password, "secret1");
        click(login, R.id.tv_register_btn);
        return (UserContainerActivity) startedNext(UserContainerActivity.class);
    }

    public static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // The short idle lets work posted by the click run before the caller reads the screen.
        AppHost.idleFor(10);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Waits for the app to start an activity of that type and starts it. */
    public static Activity startedNext(Class<? extends Activity> type) {
        // Implicit intents, such as a camera request that names no component, are taken off the
        // queue and polling goes on. An explicit intent for another class is left at the head, so
        // the wait keeps polling until it times out.
        AppHost.await(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                // an intent the system answers (the camera), not one of the app's pages
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return false;
            }
            return next != null && type.getName().equals(next.getComponent().getClassName());
        });
        // Only after a match is the started activity created and followed.
        return AppHost.followStartedActivity();
    }

    public static void awaitToast(String text) {
        AppHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void phoneLoginRefusesEmptyFieldsAndAWrongPasswordThenOpensTheMainScreen() {
        JSONObject user = AccountApi.newPhoneUser(server, "13800000101", EncryptUitl.encrypt("secret1"));
        MainLoginActivity login = openLogin();
        // The visitor's id is kept so the test can show that a failed login does not replace it.
        String visitor = SharedPreUtil.getUserId();
        assertEquals("登录", text(login, R.id.tv_top_bar_title));
        // The login button stays disabled until the phone field has text.
        assertFalse(login.findViewById(R.id.tv_login_btn).isEnabled());

        type(login, R.id.et_login_phonenum, "13800000101");
        assertTrue(login.findViewById(R.id.tv_login_btn).isEnabled());
        // An empty password is refused locally with a toast, and nothing is sent.
        click(login, R.id.tv_login_btn);
        assertEquals("账号或密码不能为空", ShadowToast.getTextOfLatestToast());

        tryLogin(login, "13800000101", "secret2");
        awaitToast("密码错误");
        AppHost.idleFor(100);
        // A wrong password leaves the screen open, the visitor id unchanged and the login flag
        // false.
        assertFalse(login.isFinishing());
        assertEquals(visitor, SharedPreUtil.getUserId());
        assertFalse(SharedPreUtil.getIsLogin());

        tryLogin(login, "13800000101", "secret1");
        startedNext(MainActivity.class);
        assertTrue(login.isFinishing());
        // A good password stores the server user's id and token and closes the login screen.
        assertEquals(user.getString("userid"), SharedPreUtil.getUserId());
        assertEquals(user.getString("token"), SharedPreUtil.getToken());
        assertTrue(SharedPreUtil.getIsLogin());
    }

    @Test
    public void registrationChecksThePhoneTheCodeAndTheAgreement() {
        AccountApi.newPhoneUser(server, "13800000102", EncryptUitl.encrypt("secret1"));
        // A platform type saved by an earlier third-party sign-in lets the test show that a phone
        // registration overwrites it.
        SharedPreUtil.saveThirdPlatformType("SINA"); // left by an earlier third-party sign-in
        MainLoginActivity login = openLogin();
        RsGroupButtonView tabs = login.findViewById(R.id.view_group_btn_main_login);
        // Rebuilding the tabs with the same codes replaces the old buttons; the new button at
        // index 1 still switches to the register page.
        tabs.create(new String[] {"登录", "注册"}, tabs.getCodes()); // built again: the new buttons replace the old
        tabs.getChildAt(1).performClick();
        AppHost.idleFor(10);
        assertEquals("注册", text(login, R.id.tv_top_bar_title));
        // While the register page is shown, the login fields are not in the view tree.
        assertNull(login.findViewById(R.id.et_login_phonenum));

        // A seven-digit number is refused before any request is sent.
        type(login, R.id.et_register_phonenum, "1380000");
        click(login, R.id.tv_register_getcode);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(login, R.id.et_register_phonenum, "13800000102");
        click(login, R.id.tv_register_getcode);
        // A phone that is already registered is refused by the server, and the code button keeps
        // its original label.
        awaitToast("该手机号已被注册");
        assertEquals("获取验证码", text(login, R.id.tv_register_getcode));

        String phone = "13800000103";
        type(login, R.id.et_register_phonenum, phone);
        click(login, R.id.tv_register_getcode);
        // Once a code is sent, the button counts down in seconds and the phone field is locked.
        AppHost.await(() -> text(login, R.id.tv_register_getcode).endsWith("秒"));
        assertFalse(login.findViewById(R.id.et_register_phonenum).isEnabled());
        type(login, R.id.et_register_code, AccountApi.codes.get(phone + "/reg"));
        type(login, R.id.et_register_password, "pass12");

        CheckBox agree = login.findViewById(R.id.cb_register_agree);
        // performClick toggles the agreement box, so it is now unchecked and registration is
        // refused with a toast.
        agree.performClick();
        click(login, R.id.tv_register_btn);
        assertEquals("请仔细阅读并同意用户服务协议", ShadowToast.getTextOfLatestToast());
        // The agreement text opens the protocol page inside the login container.
        click(login, R.id.tv_register_agree);
        LoginContainerActivity protocol = (LoginContainerActivity) AppHost.followStartedActivity();
        assertEquals("用户协议", text(protocol, R.id.tv_top_bar_title));
        assertTrue(protocol.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ProtocalFragment);

        // Checking the box again lets registration go through with the code and password.
        agree.performClick();
        click(login, R.id.tv_register_btn);
        startedNext(UserContainerActivity.class);
        JSONObject user = server.users.get(SharedPreUtil.getUserId());
        assertEquals(phone, user.getString("phone"));
        assertEquals(EncryptUitl.encrypt("pass12"), user.getString("pwd"));
        assertTrue(SharedPreUtil.getIsLogin());
        // A registered phone account stores "DOUBAN" as its platform type, replacing "SINA".
        assertEquals("DOUBAN", SharedPreUtil.getThirdPlatformType()); // a phone account again

        // Idling a full minute runs the countdown to its end, when the button offers to verify
        // again.
        AppHost.idleFor(60000);
        assertEquals("重新验证", text(login, R.id.tv_register_getcode));
        // Back on the login tab, the register page no longer covers it.
        tabs.getChildAt(0).performClick();
        AppHost.idleFor(10);
        assertNull(login.findViewById(R.id.et_register_phonenum));
        assertEquals(View.VISIBLE, login.findViewById(R.id.et_login_phonenum).getVisibility());
    }

    @Test
    public void passwordResetByCodeLeavesOnlyTheNewPasswordWorking() {
        String phone = "13800000104";
        JSONObject user = AccountApi.newPhoneUser(server, phone, EncryptUitl.encrypt("oldpass1"));
        MainLoginActivity login = openLogin();
        // The find-password link opens the register layout as a reset page, with the agreement row
        // hidden and a confirm button.
        click(login, R.id.tv_login_find_pwd);
        LoginContainerActivity reset = (LoginContainerActivity) AppHost.followStartedActivity();
        assertEquals("找回密码", text(reset, R.id.tv_top_bar_title));
        assertEquals(View.INVISIBLE, reset.findViewById(R.id.ll_register_agree).getVisibility());
        assertEquals("确认修改", text(reset, R.id.tv_register_btn));

        type(reset, R.id.et_register_phonenum, phone);
        click(reset, R.id.tv_register_getcode);
        AppHost.await(() -> AccountApi.codes.containsKey(phone + "/modify"));
        type(reset, R.id.et_register_code, AccountApi.codes.get(phone + "/modify"));
        type(reset, R.id.et_register_password, "newpass1");
        click(reset, R.id.tv_register_btn);
        AppHost.await(reset::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        // The user object returned by newPhoneUser is read again here, so the server must have
        // updated that same object in place.
        assertEquals(EncryptUitl.encrypt("newpass1"), user.getString("pwd"));

        tryLogin(login, phone, "oldpass1");
        awaitToast("密码错误");
        AppHost.idleFor(100);
        assertFalse(login.isFinishing());
        // The progress shown meanwhile belonged to the login screen, not to the closed reset screen.
        assertSame(login, ((ContextWrapper) login.mProgress.getContext()).getBaseContext());
        tryLogin(login, phone, "newpass1");
        startedNext(MainActivity.class);
        assertEquals(user.getString("userid"), SharedPreUtil.getUserId());
    }

    @Test
    public void thirdPartyLoginFindsOrCreatesThePlatformUserAndToastsCancelAndErrors() {
        MainLoginActivity login = openLogin();
        // Without the WeChat client installed, the click stops at a toast.
        click(login, R.id.iv_login_wx);
        assertEquals("请先安装微信客户端", ShadowToast.getTextOfLatestToast());
        click(login, R.id.iv_login_wb);
        // With no properties set, the Weibo sign-in ends as cancelled.
        awaitToast("取消授权");
        try {
            // An error property makes the sign-in fail, and the property is cleared before the
            // next step.
            System.setProperty("ihealthkeeper.social.error", "用户拒绝授权");
            click(login, R.id.iv_login_wb);
            awaitToast("授权失败");
            System.clearProperty("ihealthkeeper.social.error");

            // A uid and a name make the sign-in succeed; the first time, the server creates a user
            // with platform type "SINA" and that name.
            System.setProperty("ihealthkeeper.social.uid", "wb-2001");
            System.setProperty("ihealthkeeper.social.name", "微博用户");
            int users = server.users.size();
            click(login, R.id.iv_login_wb);
            startedNext(MainActivity.class);
            assertTrue(login.isFinishing());
            JSONObject user = server.users.get(SharedPreUtil.getUserId());
            assertEquals("SINA", user.getString("third_type"));
            assertEquals("微博用户", user.getString("username"));
            assertTrue(SharedPreUtil.getIsLogin());
            assertEquals(users + 1, server.users.size());

            // A second sign-in with the same uid finds the same user, and the user count is
            // unchanged.
            MainLoginActivity.startA();
            MainLoginActivity again = (MainLoginActivity) AppHost.followStartedActivity();
            click(again, R.id.iv_login_wb);
            startedNext(MainActivity.class);
            assertEquals(user.getString("userid"), SharedPreUtil.getUserId());
            assertEquals(users + 1, server.users.size());
        } finally {
            // The properties are cleared even when an assertion fails, so later tests start
            // without them.
            System.clearProperty("ihealthkeeper.social.error");
            System.clearProperty("ihealthkeeper.social.uid");
            System.clearProperty("ihealthkeeper.social.name");
        }
    }
}
