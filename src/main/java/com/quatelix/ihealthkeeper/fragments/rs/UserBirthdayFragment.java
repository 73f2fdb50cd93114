/*
 * Lets the user pick a birth date with a DatePicker, either during registration (FROM_REGISTER) or
 * when editing the profile (FROM_MINE). initData loads the stored user and today's date, then
 * seeds the picker with the stored date or a default. The age field holds the chosen date as a
 * digit string and is kept current by the picker listener. In the register flow, the next button
 * saves it locally and opens the name page. In the mine flow, it sends the date through the
 * presenter, and handleData saves it, posts FROM_MINE on EventBus, toasts and finishes.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.UserContainerActivity;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.presenter.MainLoginPresenter;
import com.quatelix.ihealthkeeper.presenter.view.MainLoginView;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

/**
 * 用户出生日期UI
 * 
 */
public class UserBirthdayFragment extends BaseUserFragment implements MainLoginView {

    @ViewInject(R.id.view_birthday_user)
    DatePicker mBirthdayView;
    @ViewInject(R.id.tv_next_btn_user_contanier)
    TextView mNextTv;

    /**
     * mYear/mMonth/mDay hold today and cYear/cMonth/cDay the picker's starting date, with months
     * zero-based as Calendar and DatePicker use them.
     */
    private Calendar calendar;
    private int mYear, mMonth, mDay;
    private int cYear, cMonth, cDay;
    private String currentDate;
    /**
     * Holds the birth date as the digit string from TransfUtil.formatAge, not a count of years;
     * initData reads it back as four year, two month and two day digits.
     */
    private String age;
    private UserData user;

    @OnClick(R.id.tv_next_btn_user_contanier)
    void openA(View view) {
        if (FROM_REGISTER.equals(mFromWhereType)) {
            saveUserInfo();
            Bundle bundle = new Bundle();
            bundle.putString("arg_param1", FROM_REGISTER);
            UserContainerActivity.startA(bundle, UserContainerActivity.UserPageType.USER_NAME_FRAGMENT);
        } else if (FROM_MINE.equals(mFromWhereType)) {
            // In this flow nothing is saved locally yet; handleData stores age only after the
            // presenter reports success.
            this.p.updateUserInfo(mUpdateType, age);
        }
    }

    private void saveUserInfo() {
        if (user != null) {
            user.age = age;
            UserDao.update(user);
        }
        LogUtil.d("userdata : " + UserDao.findById(UserData.class, SharedPreUtil.getUserId()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // arg_param1 says which flow opened the page, and arg_param2 names the profile field
            // being updated.
            mFromWhereType = getArguments().getString("arg_param1");
            mUpdateType = getArguments().getString("arg_param2");
        }
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_user_birthday, null);
        return view;
    }

    @Override
    protected void initView() {
        if (FROM_MINE.equals(mFromWhereType)) {
            mNextTv.setText("确定");
        }
    }

    @Override
    protected void initData() {
        p = new MainLoginPresenter(mContext, this);

        user = UserDao.findById(UserData.class, SharedPreUtil.getUserId());
        calendar = Calendar.getInstance();

        /**
         * 当前日期
         */
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        // With no stored date, the default is 1990, month index 5 (June), day 15.
        if (user == null || TextUtils.isEmpty(user.age)) {
            cYear = 1990;
            cMonth = 5;
            cDay = 15;
        } else {
            String age = user.age;
            cYear = Integer.parseInt(age.substring(0, 4));
            // The stored month is one-based, so 1 is subtracted; for example, "19900615" gives
            // 1990, 5, 15.
            cMonth = Integer.parseInt(age.substring(4, 6)) - 1;
            cDay = Integer.parseInt(age.substring(6, 8));
        }
        currentDate = TransfUtil.formatAge(mYear, mMonth + 1, mDay);
        // age is seeded from the starting date, so pressing next without touching the picker still
        // submits a value.
        this.age = TransfUtil.formatAge(cYear, cMonth + 1, cDay);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initListener() {
        mBirthdayView.init(cYear, cMonth, cDay, new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                age = TransfUtil.formatAge(year, monthOfYear + 1, dayOfMonth);
                // Dates compare as plain numbers in year-month-day order; a date later than today
                // resets the picker to today, keeping this same listener.
                if (Long.parseLong(age) > Long.parseLong(currentDate)) {
                    view.init(mYear, mMonth, mDay, this);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public static BaseUserFragment instance(Bundle bundle) {
        BaseUserFragment fragment = new UserBirthdayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void showProgress() {
        showRsProgress();
    }

    @Override
    public void hideProgress() {
        dismissRsProgress();
    }

    @Override
    public void enterNextActivity() {

    }

    /**
     * The returned user is not used; the locally held record takes the age that was submitted.
     */
    @Override
    public void handleData(UserData user) {
        if (this.user != null) {
            this.user.age = this.age;
            UserDao.update(this.user);
        }

        // Posting FROM_MINE lets EventBus subscribers refresh the profile display.
        EventBus.getDefault().post(FROM_MINE);

        ToastUtil.showShortToast(mContext, "个人资料修改成功");

        finish();
    }

}
