/*
 * Drives the login presenter's three callbacks directly with hand-built JSON replies and counts
 * what reaches a stub view. setUp resets the process through AppHost.newProcess and then builds
 * the presenter on the Robolectric application. The two counters record how many replies led on to
 * the next screen and how many were handed to the view.
 */
package com.quatelix.ihealthkeeper.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.presenter.view.MainLoginView;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** How the login presenter's callbacks act on the reply's status. */
@RunWith(RobolectricTestRunner.class)
public class MainLoginPresenterTest {

    /**
     * Counts handleData calls. JUnit builds a new test instance for each test, so it starts at
     * zero every time.
     */
    private int handled;
    /**
     * Counts enterNextActivity calls. It is the only sign the login path moved on.
     */
    private int entered;
    private MainLoginPresenter presenter;

    @Before
    public void setUp() {
        // Runs before the presenter is built, so the presenter starts in the fresh process state
        // this helper sets up.
        AppHost.newProcess();
        presenter = new MainLoginPresenter(RuntimeEnvironment.getApplication(), new MainLoginView() {
            public void enterNextActivity() {
                entered++;
            }

            // Progress calls are ignored, because only the two counters are asserted.
            public void showProgress() {
            }

            public void hideProgress() {
            }

            public void handleData(UserData data) {
                handled++;
            }
        });
    }

    /**
     * Wraps a raw JSON body in the response type the callbacks take.
     */
    private static ResponseInfo<String> reply(String body) {
        return new ResponseInfo<String>(body);
    }

    /** (A refused and a successful phone login are MainLoginActivityTest's.) */
    @Test
    public void aVisitorReplyLogsOutAndUpdatesTheSameUsersRow() {
        // Status "200" with isuser "0" enters the next screen once and leaves the login flag set.
        presenter.mainLoginCallBack.onSuccess(reply(
                "{\"status\":\"200\",\"res\":\"成功\",\"userid\":\"100002\",\"token\":\"t2\",\"isuser\":\"0\",\"height\":172}"));
        assertEquals(1, entered);
        assertTrue(SharedPreUtil.getIsLogin());

        // A visitor reply ("1") logs out; an update of the same user keeps one row.
        presenter.mainLoginCallBack.onSuccess(reply("{\"status\":\"0\",\"userid\":\"100002\",\"isuser\":\"1\",\"height\":180}"));
        // A status "0" reply still enters, so the count goes from 1 to 2. Height 180 is then read
        // back under id 100002, which shows the stored row took the new value.
        assertEquals(2, entered);
        assertFalse(SharedPreUtil.getIsLogin());
        assertEquals(180, UserDao.findById(UserData.class, "100002").height);
    }

    @Test
    public void statusOnlyRepliesAreHandledOn200Alone() {
        // Three replies share one res text but differ in status. Only the "200" one reaches
        // handleData, so "0" and "105" are both dropped and handled ends at 1.
        presenter.statusCallBack.onSuccess(reply("{\"status\":\"200\",\"res\":\"成功\"}"));
        presenter.statusCallBack.onSuccess(reply("{\"status\":\"0\",\"res\":\"成功\"}"));
        presenter.statusCallBack.onSuccess(reply("{\"status\":\"105\",\"res\":\"验证码错误\"}"));
        assertEquals(1, handled);
    }

    @Test
    public void theVisitorLoginGoesOnWhenTheServerCannotBeReached() {
        // A failure with code 0 still enters the next screen exactly once.
        presenter.firstLoginCallBack.onFailure(new HttpException(0, "refused"), "refused");
        assertEquals(1, entered);
    }
}
