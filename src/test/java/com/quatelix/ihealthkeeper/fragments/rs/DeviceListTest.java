/*
 * Checks which devices the device list shows for each health type and from the mine tab, what the
 * mine tab's link page offers, and that the gs20g scale is refused while the profile is
 * incomplete. Before each test, DevicePages starts a signed-in app on the health tab and walks the
 * screens as a person would. shown reads a list back as the names of its visible rows.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The device list of a health type or of the mine tab, and the buy button of the link pages. */
@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * ROWS and NAMES are parallel: NAMES[i] labels the row view ROWS[i], so both must keep the
     * same length and order.
     */
    private static final int[] ROWS = {R.id.view_mine_my_device_pc304, R.id.view_mine_my_device_ef700b4,
            R.id.view_mine_my_device_gs20g, R.id.view_mine_my_device_dt_8861, R.id.view_mine_my_device_bp_88a,
            R.id.view_mine_my_device_pc_80b};
    private static final String[] NAMES = {"pc304", "ef700b4", "gs20g", "dt8861", "bp88a", "pc80b"};

    @Before
    public void setUp() {
        DevicePages.startApp();
    }

    @After
    public void tearDown() {
        AppHost.endAll();
    }

    /**
     * Joins the labels of the visible rows with single spaces, in ROWS order. With only the pc304
     * and bp88a rows visible it returns pc304 bp88a; with none it returns an empty string.
     */
    private static String shown(Activity list) {
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < ROWS.length; i++) {
            if (list.findViewById(ROWS[i]).getVisibility() == View.VISIBLE) {
                rows.append(rows.length() > 0 ? " " : "").append(NAMES[i]);
            }
        }
        return rows.toString();
    }

    @Test
    public void eachHealthTypeListsTheDevicesThatMeasureIt() {
        String[][] cases = {{"bloodGlucose", "pc304"}, {"oxygen", "pc304"}, {"bloodPressure", "pc304 bp88a"},
                {"weight", "gs20g"}, {"temperature", "pc304 dt8861"}, {"ECG", "pc304 pc80b"}};
        for (String[] c : cases) {
            // The health type is the assertion's message, so a failure names the type whose list
            // differed.
            assertEquals(c[0], c[1], shown(DevicePages.openList(c[0])));
        }
    }

    @Test
    public void fromTheMineTabALinkPageOnlySellsTheDeviceThroughItsProductLink() {
        Activity list = DevicePages.openMineList();
        // The mine tab lists every device except ef700b4.
        assertEquals("pc304 gs20g dt8861 bp88a pc80b", shown(list));
        Activity link = DevicePages.tap(list, R.id.view_mine_my_device_bp_88a);
        assertFalse(list.isFinishing());
        // The link page hides its next button, and its pay button opens the product link through
        // an ACTION_VIEW intent.
        assertEquals(View.GONE, link.findViewById(R.id.tv_next_btn_mine_link_device).getVisibility());

        link.findViewById(R.id.tv_pay_mine_link_device).performClick();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // the product link the health tab stored for this user
        assertTrue(browser.getDataString().endsWith("/pages/bp.html"));
    }

    @Test
    public void theGs20gScaleNeedsHeightSexAndBirthdayFirst() {
        UserData user = UserDao.findById(UserData.class, SharedPreUtil.getUserId());
        // The stored birthday is checked first and then blanked in the local UserDao row. Height
        // and sex stay set, yet the scale is refused.
        assertEquals("19900615", user.age);
        user.age = "";
        UserDao.update(user);
        Activity list = DevicePages.openList("weight");
        list.findViewById(R.id.view_mine_my_device_gs20g).performClick();
        assertEquals("请完善身高, 性别, 年龄信息", ShadowToast.getTextOfLatestToast());
        // No screen is started and the list stays open.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertFalse(list.isFinishing());
    }
}
