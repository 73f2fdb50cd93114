/*
 * Checks how BaseRequestCallBack treats a reply's status before passing the reply on. JSON bodies
 * are fed to the ResponseInfo overload of onSuccess. A flag set by the overridden string overload
 * shows whether a body reached the caller, and Robolectric's toast shadow shows what the user was
 * told.
 */
package com.quatelix.ihealthkeeper.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The status rules every server reply passes before its caller sees it. */
@RunWith(RobolectricTestRunner.class)
public class BaseRequestCallBackTest {

    /**
     * Set only by the overridden onSuccess(String). reaches clears it before every reply, so each
     * result stands alone.
     */
    private boolean reached;

    private final BaseRequestCallBack callBack = new BaseRequestCallBack() {
        @Override
        public void onSuccess(String result) {
            reached = true;
        }
    };

    /** Whether the reply reached the caller; the toast it left, if any, is the latest. */
    private boolean reaches(String body) {
        reached = false;
        ShadowToast.reset();
        callBack.onSuccess(new ResponseInfo<String>(body));
        return reached;
    }

    @Test
    public void successIsSilentOtherStatusesToastTheMessageAndStillReachTheCaller() {
        // A status of 200 or 0, or no status at all, reaches the caller. The && chain stops at the
        // first reply that does not.
        assertTrue(reaches("{\"status\":\"200\"}") && reaches("{\"status\":\"0\"}") && reaches("{}"));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertTrue(reaches("{\"status\":\"106\",\"res\":\"该手机号已被注册\"}"));
        assertEquals("该手机号已被注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void status118EndsTheSessionWithoutReachingTheCaller() {
        // A fresh app state gets a signed-in session here, so that status 118 can be seen clearing
        // it: the user id becomes empty and the login flag false.
        AppHost.newProcess();
        SharedPreUtil.saveUserId("100001");
        SharedPreUtil.saveIsLogin(true);
        assertFalse(reaches("{\"status\":\"118\",\"res\":\"登录已失效，请重新登录\"}"));
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("", SharedPreUtil.getUserId());
        assertFalse(SharedPreUtil.getIsLogin());
    }

    @Test
    public void aFailedRequestToastsTheTimeout() {
        // The toast shows the fixed timeout text, not the exception's own message.
        callBack.onFailure(new HttpException(0, "refused"), "refused");
        assertEquals("网络连接超时，请稍后重试", ShadowToast.getTextOfLatestToast());
    }
}
