/*
 * Tests the feedback page opened from the mine tab by a user who has just logged in. A valid text
 * and contact are appended to the feedback array on that user's server record. Empty text, text
 * over 200 characters or a malformed contact is refused with a toast, and nothing is stored. The
 * last test checks CommonUtils' isMobileNO, isQQ and isEmail rules directly with passing and
 * failing examples.
 */
package com.quatelix.ihealthkeeper.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivityTest;
import com.quatelix.ihealthkeeper.fragments.rs.MineTest;
import com.quatelix.ihealthkeeper.utils.CommonUtils;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.server.StandInServer;

/** Feedback from the mine tab, and the checks of its text and contact. */
@RunWith(RobolectricTestRunner.class)
public class FeedBackTest {

    /**
     * The counter is static so it outlives each test instance, and every setUp takes the next
     * value, so each test logs in with a different number.
     */
    private static int phone = 331; // one phone a test: the server keeps the users of earlier tests
    private StandInServer server;
    private JSONObject user;
    private Activity page;

    @Before
    public void setUp() {
        server = AppHost.newProcess();
        // The test logs in with that number, opens the mine tab and taps the suggestion item, then
        // keeps the server record and the feedback activity that was started.
        MineTest.mineTab(MainLoginActivityTest.loggedIn(server, "13800000" + phone++)).findViewById(R.id.item_user_suggestion).performClick();
        user = server.users.get(SharedPreUtil.getUserId());
        page = AppHost.followStartedActivity();
    }

    private void send(String detail, String contact) {
        ((EditText) page.findViewById(R.id.et_submit)).setText(detail);
        ((EditText) page.findViewById(R.id.et_linkway)).setText(contact);
        page.findViewById(R.id.tv_next_btn_feedback).performClick();
    }

    @Test
    public void feedbackIsSentAndKeptForTheUser() {
        send("计步有时不准", "12345@qq.com");
        AppHost.await(() -> "您的反馈已提交，谢谢您的参与".equals(ShadowToast.getTextOfLatestToast()));
        // kept is the live array in the server record, so the second send can be awaited by
        // watching its size reach 2.
        JSONArray kept = user.getJSONArray("feedback");
        assertEquals(1, kept.size());
        assertEquals("计步有时不准", kept.getJSONObject(0).getString("detail"));
        assertEquals("12345@qq.com", kept.getJSONObject(0).getString("contact"));

        // An empty contact is accepted and stored as an empty string.
        send("希望增加夜间模式", "");
        AppHost.await(() -> kept.size() == 2);
        assertEquals("", kept.getJSONObject(1).getString("contact"));
    }

    @Test
    public void emptyOrOverlongTextAndAMalformedContactAreNotSent() {
        send("", "");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // 201 characters is one more than the 200-character limit named in the toast.
        char[] long201 = new char[201];
        Arrays.fill(long201, '好');
        send(new String(long201), "13800138000");
        assertEquals("内容不能超过200字", ShadowToast.getTextOfLatestToast());
        // A phone number written with dashes fails the contact check.
        send("好", "138-0013-8000");
        assertEquals("联系方式格式不对！", ShadowToast.getTextOfLatestToast());
        // The idle gives any request time to arrive; the feedback array stays null, which shows
        // that none of the refused sends reached the server.
        AppHost.idleFor(200);
        assertNull(user.getJSONArray("feedback"));
    }

    @Test
    public void contactChecks() {
        // Eleven-digit numbers starting 13 and 18 pass, while a number starting 12, ten digits, a
        // +86 prefix and an empty string fail; isQQ accepts 5 to 12 digits with no leading zero in
        // these cases.
        assertTrue(CommonUtils.isMobileNO("13800138000") && CommonUtils.isMobileNO("18912345678"));
        assertFalse(CommonUtils.isMobileNO("12800138000") || CommonUtils.isMobileNO("1380013800")
                || CommonUtils.isMobileNO("+8613800138000") || CommonUtils.isMobileNO(""));
        assertTrue(CommonUtils.isQQ("10000") && CommonUtils.isQQ("123456789012"));
        assertFalse(CommonUtils.isQQ("9999") || CommonUtils.isQQ("01234") || CommonUtils.isQQ("1234567890123"));
        assertTrue(CommonUtils.isEmail("a.b-c@mail.example.com") && CommonUtils.isEmail("x+y@qq.com"));
        assertFalse(CommonUtils.isEmail("a@b") || CommonUtils.isEmail("@qq.com") || CommonUtils.isEmail("a b@qq.com"));
    }
}
