/*
 * Shows the logged-in user's profile (avatar, name, gender, height, weight, birthday) and opens an
 * edit page for each field. initView loads the user record by the id in SharedPreUtil, reconciles
 * its weight with the body weight saved in preferences, and fills the items. initData builds the
 * shared bundle that every click sends to UserContainerActivity. The fragment stays registered
 * with EventBus for its lifetime, and String events posted after an edit make it reload the record
 * and redraw.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.MineContainerActivity;
import com.quatelix.ihealthkeeper.activitys.rs.UserContainerActivity;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.presenter.MainMinePresenter;
import com.quatelix.ihealthkeeper.utils.ImageLoaderUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.weiget.RsMineItemView;
import com.quatelix.ihealthkeeper.weiget.RsRoundedImageView;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

import de.greenrobot.event.EventBus;

/**
 * 个人资料
 */

public class MinePersonalDataFragment extends BaseUserFragment {
    @ViewInject(R.id.top_bar_mine_person)
    RsTopBar mTopBar;
    @ViewInject(R.id.iv_headpic_mine_person)
    RsRoundedImageView mHeadpicIv;
    @ViewInject(R.id.item_username_mine_person)
    RsMineItemView mUserNameView;
    @ViewInject(R.id.item_gender_mine_person)
    RsMineItemView mGenderView;
    @ViewInject(R.id.item_high_mine_person)
    RsMineItemView mHighView;
    @ViewInject(R.id.item_weight_mine_person)
    RsMineItemView mWeightView;
    @ViewInject(R.id.item_birtday_mine_person)
    RsMineItemView mBirthdayView;

    /**
     * Shared across clicks. arg_param1 is fixed to FROM_MINE in initData and arg_param2 is
     * overwritten with the field type on each click, so the bundle must exist before any item is
     * tapped.
     */
    private Bundle bundle;

    /**
     * Reloaded from the database on every initView; when it is null, all items keep their layout
     * defaults.
     */
    private UserData user;

    MainMinePresenter mainMinePresenter;
    private ImageLoaderUtil imageLoaderUtil;

    @OnClick({R.id.iv_headpic_mine_person, R.id.item_username_mine_person
            , R.id.item_gender_mine_person, R.id.item_high_mine_person,
            R.id.item_weight_mine_person, R.id.item_birtday_mine_person
    })
    void openActivity(View v) {
        // Avatar and username share one edit page, as do gender, height and weight; arg_param2
        // tells that page which field to edit.
        switch (v.getId()) {
            case R.id.iv_headpic_mine_person:
                bundle.putString("arg_param2", UPDATE_TYPE_HEADPIC);
                UserContainerActivity.startA(bundle, UserContainerActivity.UserPageType.USER_NAME_FRAGMENT);
                break;
            case R.id.item_username_mine_person:
                bundle.putString("arg_param2", UPDATE_TYPE_USENAME);
                UserContainerActivity.startA(bundle, UserContainerActivity.UserPageType.USER_NAME_FRAGMENT);
                break;
            case R.id.item_gender_mine_person:
                bundle.putString("arg_param2", UPDATE_TYPE_GENDER);
                UserContainerActivity.startA(bundle, UserContainerActivity.UserPageType.USER_SEX_HIGH_WEIGHT_FRAGMENT);
                break;
            case R.id.item_high_mine_person:
                bundle.putString("arg_param2", UPDATE_TYPE_HIGH);
                UserContainerActivity.startA(bundle, UserContainerActivity.UserPageType.USER_SEX_HIGH_WEIGHT_FRAGMENT);
                break;
            case R.id.item_weight_mine_person:
                bundle.putString("arg_param2", UPDATE_TYPE_WEIGHT);
                UserContainerActivity.startA(bundle, UserContainerActivity.UserPageType.USER_SEX_HIGH_WEIGHT_FRAGMENT);
                break;
            case R.id.item_birtday_mine_person:
                bundle.putString("arg_param2", UPDATE_TYPE_BIRTDAY);
                UserContainerActivity.startA(bundle, UserContainerActivity.UserPageType.USER_BIRTHDAY_FRAGMENT);
                break;
        }
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_mine_personal_data, null);
        return view;
    }

    @Override
    protected void initView() {
        // Reading the database again on each call lets an event-triggered refresh pick up edits
        // saved by the edit pages.
        user = UserDao.findById(UserData.class, SharedPreUtil.getUserId());
        imageLoaderUtil = new ImageLoaderUtil();

        LogUtil.d("  dev 前 : " + user);

        if (user != null) {
            //用户名
            mUserNameView.setValue(user.username);

            // Gender 1 shows 男 and 2 shows 女; any other value, including 0, leaves the item
            // unchanged.
            if (1 == user.gender) {
                mGenderView.setValue("男");
            } else if (2 == user.gender) {
                mGenderView.setValue("女");
            }

            // A height of 0 is treated as unset and is not shown.
            if (user.height != 0) {
                mHighView.setValue(String.valueOf(user.height));
            }

            // A stored body weight of 0 means none was recorded; otherwise it overrides the user
            // record, which is written back only when the two differ. Example: preferences 65.5
            // and record 60 sets the record to 65.5 and updates it; preferences 0 keeps the
            // record's 60.
            if (SharedPreUtil.getBodyWeight() != 0f) {
                if (user.weight != SharedPreUtil.getBodyWeight()) {
                    user.weight = SharedPreUtil.getBodyWeight();
                    UserDao.update(user);
                }
            }

            LogUtil.d("  dev getBodyWeight : " + SharedPreUtil.getBodyWeight());

            // Weight 0 counts as unset; after the sync above, the item shows the preference value
            // whenever one exists.
            if (0 != user.weight) {
                mWeightView.setValue(String.valueOf(user.weight));
            }

            if (!TextUtils.isEmpty(user.age)) {
                mBirthdayView.setValue(user.age);
            }

            LogUtil.d("  dev default : " + user);

            // An empty picture path falls back to the bundled default avatar.
            if (!TextUtils.isEmpty(user.pic)) {
                imageLoaderUtil.display(mHeadpicIv, user.pic);
            } else {
                mHeadpicIv.setImageResource(R.drawable.wd_06_01_icon_toxiang);
            }
        }
    }

    @Override
    protected void initData() {
        bundle = new Bundle();
        bundle.putString("arg_param1", FROM_MINE);
    }

    @Override
    protected void initListener() {
        mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
            @Override
            public void onTopBarRightClick(View view) {

            }

            @Override
            public void onTopBarLeftClick(View view) {
                ((MineContainerActivity) mContext).finish();
            }
        });
    }

    public static BaseUserFragment instance(Bundle bundle) {
        BaseUserFragment baseUserFragment = new MinePersonalDataFragment();
        baseUserFragment.setArguments(bundle);
        return baseUserFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering here and unregistering in onDestroy limits event delivery to the fragment's
        // lifetime; without unregistering, the bus would keep a reference to the destroyed
        // fragment.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 根据收到的事件类型刷新界面
     */
    public void onEventMainThread(String fromMine) {
        // FROM_MINE reloads the profile. FROM_MINE_HEADIMG also reloads it, then shows any bitmap
        // cached in ImageLoaderUtil over the one initView loaded. Other strings are ignored.
        // Delivery on the main thread allows the view updates.
        if (FROM_MINE.equals(fromMine)) {
            initView();
        } else if (FROM_MINE_HEADIMG.equals(fromMine)) {
            initView();

            if (ImageLoaderUtil.getHeadViewBitmap() != null) {
                mHeadpicIv.setImageBitmap(ImageLoaderUtil.getHeadViewBitmap());
            }
        }
    }
}
