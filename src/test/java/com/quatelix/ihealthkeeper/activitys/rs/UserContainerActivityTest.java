/*
 * Drives the profile screens of UserContainerActivity under Robolectric, against a server that
 * setUp starts through AppHost.newProcess. One test runs them as the three-page setup that follows
 * registration; the other opens them as single-field editors from the personal data page. Each
 * test types, drags, picks a date or a picture and submits, then reads the result back from three
 * places: the server's user record, the local UserDao row or SharedPreUtil, and the texts on
 * screen. The private helpers carry the shared gestures: drag moves a ruler, pickPicture goes
 * through the camera option of the picture screen, and edit and confirm open and submit one
 * editor.
 */
package com.quatelix.ihealthkeeper.activitys.rs;

import static com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivityTest.click;
import static com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivityTest.startedNext;
import static com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivityTest.text;
import static com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivityTest.type;
import static com.quatelix.ihealthkeeper.fragments.rs.MineTest.value;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.DatePicker;

import com.alibaba.fastjson.JSONObject;
import com.quatelix.ihealthkeeper.AppHost;
import com.quatelix.ihealthkeeper.MainActivity;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.fragments.rs.MineTest;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.weiget.RsUpdateImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;

import standin.server.StandInServer;

/** The profile pages: set up after registration, and each field edited from the mine tab's personal data. */
@RunWith(RobolectricTestRunner.class)
public class UserContainerActivityTest {

    /**
     * Created fresh for each test by setUp. Its users map, read with the signed-in user id, is
     * where the assertions find what the app uploaded.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = AppHost.newProcess();
    }

    /** Drags the ruler by that many pixels to the left (towards larger values), slowly. */
    private static void drag(View ruler, float px) {
        // All three events share the down time t, and the move and the up come one and two seconds
        // later, which keeps the drag slow. The finger starts at x=200 and ends at 200 - px, so a
        // px of 30 ends at x=170. In the tests below, 30 pixels move the height ruler from 170 to
        // 173.
        long t = SystemClock.uptimeMillis();
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_MOVE, 200 - px, 10, 0));
        ruler.dispatchTouchEvent(MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, 200 - px, 10, 0));
    }

    /** Picks a head picture with the camera, as the picture screen offers; returns its bytes. */
    private static byte[] pickPicture(Activity page) throws Exception {
        click(page, R.id.rl_headpic_user);
        RsUpdateImageView picker = (RsUpdateImageView) AppHost.followStartedActivity();
        click(picker, R.id.tv_paizhao_update_image);
        // The camera option starts an activity for result, and its request code is reused below so
        // the reply is matched to that request.
        ShadowActivity.IntentForResult camera = shadowOf(picker).getNextStartedActivityForResult();
        // A 40 by 40 bitmap filled with one colour is passed as the photo, under the data extra
        // where a camera puts its thumbnail.
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF3366CC);
        shadowOf(picker).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Once the result is handled, the picker must be finishing and the page's head image must
        // be visible. The bytes returned are the file the picker wrote at HEAD_IMAGE_PATH, which
        // the tests later compare with what the server serves at the user's pic URL.
        assertTrue(picker.isFinishing());
        assertEquals(View.VISIBLE, page.findViewById(R.id.riv_headpic_user).getVisibility());
        return Files.readAllBytes(Paths.get(RsUpdateImageView.HEAD_IMAGE_PATH));
    }

    private static byte[] fetch(String url) throws Exception {
        // try-with-resources closes the stream even when reading fails, and readAllBytes reads it
        // to the end.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** Taps a row of the personal data page; returns the editor it opens. */
    private static UserContainerActivity edit(Activity data, int row) {
        click(data, row);
        return (UserContainerActivity) AppHost.followStartedActivity();
    }

    /** Confirms the edit; the editor closes and the personal data page comes back. */
    private static void confirm(Activity page) {
        assertEquals("确定", text(page, R.id.tv_next_btn_user_contanier));
        click(page, R.id.tv_next_btn_user_contanier);
        // The editor closing on its own is the sign that the submit went through; only then must
        // the latest toast be the success text.
        AppHost.await(page::isFinishing);
        assertEquals("个人资料修改成功", ShadowToast.getTextOfLatestToast());
        AppHost.endFinished();
    }

    @Test
    public void profileSetupAfterRegistrationUploadsTheFieldsAndThePicture() throws Exception {
        // registered signs up the given number and returns the first setup page, the sex page. Its
        // top-left arrow is hidden, so the page offers no way back.
        UserContainerActivity sex = MainLoginActivityTest.registered("13800000201");
        assertEquals(View.GONE, sex.findViewById(R.id.iv_top_bar_left).getVisibility());
        // performClick goes through the checkbox's own click handling, as a tap would. The gender
        // saved at the end is 2, so the checked box means 2.
        sex.findViewById(R.id.cb_sex_user).performClick();
        assertEquals("女", text(sex, R.id.tv_sex_user));
        assertEquals("160", text(sex, R.id.tv_user_height_value));
        drag(sex.findViewById(R.id.view_weight_user), 30);
        assertEquals("50.3", text(sex, R.id.tv_user_weight_value));
        click(sex, R.id.tv_next_btn_user_contanier);

        // On the birthday page, DatePicker months count from zero, so month 2 is the third month:
        // 1985, 2, 2 is saved as age 19850302.
        UserContainerActivity birthday = (UserContainerActivity) AppHost.followStartedActivity();
        ((DatePicker) birthday.findViewById(R.id.view_birthday_user)).updateDate(1985, 2, 2);
        click(birthday, R.id.tv_next_btn_user_contanier);

        UserContainerActivity name = (UserContainerActivity) AppHost.followStartedActivity();
        // During setup the name page's description line is hidden.
        assertEquals(View.GONE, name.findViewById(R.id.tv_desc_user_container).getVisibility());
        type(name, R.id.et_username_user, "小红");
        byte[] picture = pickPicture(name);
        click(name, R.id.tv_next_btn_user_contanier);
        // The last setup step must start MainActivity, and startedNext checks that it is the
        // screen started next.
        startedNext(MainActivity.class);

        for (Activity page : new Activity[] {sex, birthday, name}) {
            assertTrue(page.isFinishing());
        }
        // The server keeps gender as a number and weight as a float. The picture served at the pic
        // URL must match the picker's file byte for byte, and the local UserDao row must hold the
        // same URL.
        JSONObject user = server.users.get(SharedPreUtil.getUserId());
        assertEquals("小红", user.getString("username"));
        assertEquals(2, user.getIntValue("gender"));
        assertEquals(160, user.getIntValue("height"));
        assertEquals(50.3f, user.getFloatValue("weight"), 0.001f);
        assertEquals("19850302", user.getString("age"));
        assertArrayEquals(picture, fetch(user.getString("pic")));
        assertEquals(user.getString("pic"), UserDao.findById(UserData.class, user.getString("userid")).pic);
    }

    @Test
    public void eachFieldEditedFromPersonalDataIsKeptByTheServerAndLocallyAndShownOnReturn() throws Exception {
        // mineTab opens the mine tab of a session logged in with a new number. The user JSONObject
        // is read from the server once and checked again after every edit, so these assertions
        // rely on the server changing that same object.
        MainActivity main = MineTest.mineTab(MainLoginActivityTest.loggedIn(server, "13800000202"));
        JSONObject user = server.users.get(SharedPreUtil.getUserId());
        String id = user.getString("userid");
        click(main, R.id.rl_main_mine_userinfo);
        Activity data = AppHost.followStartedActivity();
        assertEquals("60.0", value(data, R.id.item_weight_mine_person));

        assertEquals("男", value(data, R.id.item_gender_mine_person));
        UserContainerActivity gender = edit(data, R.id.item_gender_mine_person);
        // An editor opened for gender alone hides the height row.
        assertEquals(View.GONE, gender.findViewById(R.id.ll_high_user).getVisibility());
        gender.findViewById(R.id.cb_sex_user).performClick();
        confirm(gender);
        // Each edit is checked in three places: the server record, the local copy (the UserDao row
        // or SharedPreUtil), and the row of the personal data page once the editor has closed.
        assertEquals(2, user.getIntValue("gender"));
        assertEquals(2, UserDao.findById(UserData.class, id).gender);
        assertEquals("女", value(data, R.id.item_gender_mine_person));

        assertEquals("170", value(data, R.id.item_high_mine_person));
        UserContainerActivity height = edit(data, R.id.item_high_mine_person);
        // From 170, a 30 pixel drag gives 173, so on this ruler 10 pixels make one unit of height.
        drag(height.findViewById(R.id.view_high_user), 30);
        confirm(height);
        assertEquals(173, user.getIntValue("height"));
        assertEquals(173f, SharedPreUtil.getBodyHight(), 0f);
        assertEquals("173", value(data, R.id.item_high_mine_person));

        // A date after today is not kept: the picker and the value go back to today.
        assertEquals("19900615", value(data, R.id.item_birtday_mine_person));
        UserContainerActivity birthday = edit(data, R.id.item_birtday_mine_person);
        // The expected date is built from now with Calendar.MONTH + 1, because Calendar months
        // start at zero. It is formatted by TransfUtil.formatAge into the stored form, the form of
        // 19900615.
        Calendar now = Calendar.getInstance();
        ((DatePicker) birthday.findViewById(R.id.view_birthday_user)).updateDate(now.get(Calendar.YEAR) + 1, 0, 1);
        confirm(birthday);
        String today = TransfUtil.formatAge(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, now.get(Calendar.DAY_OF_MONTH));
        assertEquals(today, user.getString("age"));
        assertEquals(today, value(data, R.id.item_birtday_mine_person));

        UserContainerActivity name = edit(data, R.id.item_username_mine_person);
        // Submitting with the name still empty only shows a toast and leaves the editor open, so
        // the same editor takes the typed name.
        click(name, R.id.tv_next_btn_user_contanier);
        assertEquals("请设置昵称后提交", ShadowToast.getTextOfLatestToast());
        type(name, R.id.et_username_user, "阿明");
        confirm(name);
        assertEquals("阿明", user.getString("username"));
        assertEquals("阿明", value(data, R.id.item_username_mine_person));
        assertEquals("阿明", text(main, R.id.tv_username_main_mine)); // the mine tab follows too

        UserContainerActivity head = edit(data, R.id.iv_headpic_mine_person);
        // As with the name, submitting before a picture is chosen only shows a toast.
        click(head, R.id.tv_next_btn_user_contanier);
        assertEquals("请设置图像后提交", ShadowToast.getTextOfLatestToast());
        byte[] picture = pickPicture(head);
        confirm(head);
        assertArrayEquals(picture, fetch(user.getString("pic")));
        assertEquals(user.getString("pic"), UserDao.findById(UserData.class, id).pic);
    }
}
