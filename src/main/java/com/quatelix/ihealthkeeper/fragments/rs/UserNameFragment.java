/*
 * Edits either the nickname or the head picture, chosen by mUpdateType, during registration or
 * from the profile page. A picture picked in RsUpdateImageView returns as the EventBus string
 * FROM_UPDATE_IMG_VIEW. onEventMainThread then shows the ImageLoaderUtil bitmap and sets
 * isContainsImg. In the register flow, the next button saves the nickname locally and calls
 * reportUserInfo. From the profile page, a nickname goes through updateUserInfo and completes in
 * handleData, while a picture goes through reportUserInfo and completes in enterNextActivity.
 * EventBus registration in onCreate is paired with unregistering in onDestroy.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quatelix.ihealthkeeper.MainActivity;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.presenter.MainLoginPresenter;
import com.quatelix.ihealthkeeper.presenter.MainMinePresenter;
import com.quatelix.ihealthkeeper.presenter.view.MainLoginView;
import com.quatelix.ihealthkeeper.utils.ImageLoaderUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.weiget.RsRoundedImageView;
import com.quatelix.ihealthkeeper.weiget.RsUpdateImageView;

import de.greenrobot.event.EventBus;

/**
 * 用户昵称UI
 * 
 */
public class UserNameFragment extends BaseUserFragment implements MainLoginView {

    @ViewInject(R.id.et_username_user)
    EditText mUserNameEt;

    @ViewInject(R.id.tv_next_btn_user_contanier)
    TextView mNextTv;
    @ViewInject(R.id.rl_headpic_user)
    RelativeLayout mHeadpicRl;

    @ViewInject(R.id.iv_default_pic_user)
    ImageView mDefaultIv;
    @ViewInject(R.id.riv_headpic_user)
    RsRoundedImageView mHeadpicIv;

    private String userName;
    private UserData user;

    /**
     * Handles both the next button and the head-picture area.
     */
    @OnClick({ R.id.tv_next_btn_user_contanier, R.id.rl_headpic_user })
    void openA(View view) {
        switch (view.getId()) {
        case R.id.rl_headpic_user:
            // Opens the picture picker; the chosen image comes back through onEventMainThread.
            RsUpdateImageView.startA();
            break;
        case R.id.tv_next_btn_user_contanier:
            if (FROM_REGISTER.equals(mFromWhereType)) {
                saveUserInfo();
                // Register flow: the nickname is stored first, then user info is reported with the
                // picture flag; enterNextActivity then opens the main screen.
                this.p.reportUserInfo(isContainsImg);
            } else if (FROM_MINE.equals(mFromWhereType)) {
                if (UPDATE_TYPE_USENAME.equals(mUpdateType)) {
                    userName = mUserNameEt.getText().toString().trim();
                    // A blank nickname stops the request with a toast.
                    if (TextUtils.isEmpty(userName)) {
                        Toast.makeText(mContext, "请设置昵称后提交", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    this.p.updateUserInfo(mUpdateType, userName);
                } else if (UPDATE_TYPE_HEADPIC.equals(mUpdateType)) {
                    // A picture must have been chosen on this page before uploading.
                    if (!isContainsImg) {
                        Toast.makeText(mContext, "请设置图像后提交", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    this.p.reportUserInfo(isContainsImg);
                }
            }
            break;
        }
    }

    /**
     * The nickname falls back from the typed text, to the stored username, to the placeholder
     * "请设置昵称"; for example, blank input with a stored "abc" keeps "abc".
     */
    private void saveUserInfo() {
        userName = mUserNameEt.getText().toString().trim();
        if (TextUtils.isEmpty(userName)) {
            if (user != null && !TextUtils.isEmpty(user.username)) {
                userName = user.username;
            } else {
                userName = "请设置昵称";
            }
        }
        if (user != null) {
            user.username = this.userName;
            UserDao.update(user);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mFromWhereType = getArguments().getString("arg_param1");
            mUpdateType = getArguments().getString("arg_param2");
        }
        // Registration is needed for onEventMainThread to receive the picture event.
        EventBus.getDefault().register(this);
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_user_name, null);
        return view;
    }

    @Override
    protected void initView() {
        // The stored user may be null; every later use checks for that.
        user = UserDao.findById(UserData.class, SharedPreUtil.getUserId());
        if (FROM_MINE.equals(mFromWhereType)) {
            mNextTv.setText("确定");
        }
        // Only the input for the field being updated is shown.
        if (UPDATE_TYPE_USENAME.equals(mUpdateType)) {
            mUserNameEt.setVisibility(View.VISIBLE);
            mHeadpicRl.setVisibility(View.GONE);
        } else if (UPDATE_TYPE_HEADPIC.equals(mUpdateType)) {
            mUserNameEt.setVisibility(View.GONE);
            mHeadpicRl.setVisibility(View.VISIBLE);

            // A stored picture is loaded into the round view; otherwise, the default image stays
            // visible.
            if (user != null && !TextUtils.isEmpty(user.pic)) {
                mDefaultIv.setVisibility(View.INVISIBLE);
                mHeadpicIv.setVisibility(View.VISIBLE);
                new ImageLoaderUtil().display(mHeadpicIv, user.pic);
            } else {
                mDefaultIv.setVisibility(View.VISIBLE);
                mHeadpicIv.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    protected void initData() {
        p = new MainLoginPresenter(mContext, this);
    }

    @Override
    protected void initListener() {
    }

    /**
     * Becomes true only after a picture is chosen here, and is reset in enterNextActivity.
     */
    private boolean isContainsImg = false;

    @Override
    public void onPause() {
        super.onPause();
    }

    public static BaseUserFragment instance(Bundle bundle) {
        BaseUserFragment fragment = new UserNameFragment();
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
    public void handleData(UserData user) {
        // Acts only for nickname updates, saving the userName read at click time rather than the
        // returned user.
        if (UPDATE_TYPE_USENAME.equals(mUpdateType)) {
            if (this.user != null) {
                this.user.username = this.userName;
                UserDao.update(this.user);
            }
            EventBus.getDefault().post(FROM_MINE);
            // Pushes the new nickname to MainMinePresenter's static state so the profile page
            // shows it.
            MainMinePresenter.updateUserNameInfo(this.userName);
            ToastUtil.showShortToast(mContext, "个人资料修改成功");
            finish();
        }
    }

    @Override
    public void enterNextActivity() {
        // Called after reportUserInfo: a profile picture update announces itself and closes, and
        // registration moves on to the main screen.
        if (FROM_MINE.equals(mFromWhereType)) {
            if (UPDATE_TYPE_HEADPIC.equals(mUpdateType)) {

                EventBus.getDefault().post(FROM_MINE_HEADIMG);

                MainMinePresenter.updateUserHeadImgInfo();

                ToastUtil.showShortToast(mContext, "个人资料修改成功");

                finish();
            }
        } else if (FROM_REGISTER.equals(mFromWhereType)) {
            // Starts the main screen and closes the container; this assumes mContext is an
            // RsBaseActivity.
            MainActivity.startA();
            ((RsBaseActivity) mContext).finishContainer();
        }

        // Clearing the flag means a later upload needs a newly picked picture.
        isContainsImg = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * Receives EventBus string events on the main thread; strings other than FROM_UPDATE_IMG_VIEW
     * are ignored.
     */
    public void onEventMainThread(String type) {
        if (FROM_UPDATE_IMG_VIEW.equals(type)) {

            mDefaultIv.setVisibility(View.INVISIBLE);
            mHeadpicIv.setVisibility(View.VISIBLE);

            mHeadpicIv.setImageBitmap(ImageLoaderUtil.getHeadViewBitmap());
            isContainsImg = true;

        }
    }
}
