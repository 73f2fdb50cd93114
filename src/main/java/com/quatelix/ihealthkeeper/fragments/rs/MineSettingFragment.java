/*
 * Settings page offering password change, a version check, an about page and logout. initData
 * creates the MineSettingPresenter held in p, and the version check asks it to upgrade. As the
 * MineSettingView, the fragment receives the presenter's progress callbacks and shows or hides the
 * base progress indicator. Logout is confirmed in a dialog; it then signs out of the third-party
 * platform when that applies and closes the app's activity stack.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.AboutIhealthActivity;
import com.quatelix.ihealthkeeper.activitys.rs.MineContainerActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.model.AppUpgradeBean;
import com.quatelix.ihealthkeeper.presenter.MineSettingPresenter;
import com.quatelix.ihealthkeeper.presenter.view.MineSettingView;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.NetWorkUtil;
import com.quatelix.ihealthkeeper.utils.PackageUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsAppStackManager;
import com.quatelix.ihealthkeeper.utils.helper.RsThirdLoginManager;
import com.quatelix.ihealthkeeper.weiget.RsMineItemView;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 设置界面
 *
 */
public class MineSettingFragment extends RsBaseFragment<MineSettingPresenter> implements MineSettingView {
    @ViewInject(R.id.top_bar_mine_setting)
    RsTopBar mTopBar;
    @ViewInject(R.id.item_fix_pwd_mine_setting)
    RsMineItemView mFixPwdView;
    @ViewInject(R.id.item_check_new_version_mine_setting)
    RsMineItemView mCheckNewVersionView;
    @ViewInject(R.id.item_abount_we_mine_setting)
    RsMineItemView mAboutWeView;
    @ViewInject(R.id.tv_exit_btn_mine_setting)
    TextView mExitBtn;

    @OnClick({R.id.item_fix_pwd_mine_setting, R.id.item_abount_we_mine_setting, R.id.item_check_new_version_mine_setting, R.id.tv_exit_btn_mine_setting})
    void operate(View view) {
        // Password change opens the container page with no arguments; the about page is started
        // through UiUtil.
        switch (view.getId()) {
            case R.id.item_fix_pwd_mine_setting:
                MineContainerActivity.startA(null, MineContainerActivity.MinePageType.MINE_FIX_PWD_FRAGMENT);
                break;
            case R.id.item_abount_we_mine_setting:
                Intent aboutIntent = new Intent(mContext, AboutIhealthActivity.class);
                UiUtil.startActivity(aboutIntent);
                break;
            case R.id.item_check_new_version_mine_setting:
                // With no connection only a toast is shown and the presenter is not called.
                // Otherwise autoUpgrade runs on the p created in initData, and showProgress and
                // hideProgress below serve as its callbacks.
                if (!NetWorkUtil.isNetworkConnected(mContext)) {
                    ToastUtil.showLongToast(mContext, "请检查网络是否连接!");
                } else {
                    p.autoUpgrade(true);
                }

                break;
            case R.id.tv_exit_btn_mine_setting:
                // Logout runs only from the positive button; the negative button has no listener,
                // so it just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage("\r\n是否确认退出登录\r\n");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        exitApp();
                    }
                });
                builder.setNegativeButton("取消", null);
                builder.show();
                break;
        }
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_mine_setting, null);
        return view;
    }

    @Override
    protected void initView() {
        // The check-version item shows the installed version name.
        mCheckNewVersionView.setValue(PackageUtil.getVersionName(UiUtil.getContext()));
        // Password change is offered only when the saved platform type equals the upper-cased
        // SHARE_MEDIA.DOUBAN name. The saved type must be non-null, since equals is called on it.
        if (!SharedPreUtil.getThirdPlatformType().equals(SHARE_MEDIA.DOUBAN.toString().toUpperCase())) {
            mFixPwdView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void initData() {
        p = new MineSettingPresenter(mContext, this);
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

    private void exitApp() {
        // Same comparison as in initView. Any other platform type is logged out through
        // RsThirdLoginManager, which needs the host as an Activity, so it runs before the stack
        // manager exits.
        if (!SharedPreUtil.getThirdPlatformType().equals(SHARE_MEDIA.DOUBAN.toString().toUpperCase())) {
            LogUtil.d("SharedPreUtil.getThirdPlatformType() : " + SharedPreUtil.getThirdPlatformType());
            RsThirdLoginManager.getInstance().logoutThirdPlatform((Activity) mContext, SharedPreUtil.getThirdPlatformType());
        }
        RsAppStackManager.getInstance().exit();
    }

    /**
     * The given bundle is not attached as arguments.
     */
    public static RsBaseFragment instance(Bundle bundle) {
        RsBaseFragment fragment = new MineSettingFragment();
        return fragment;
    }

    /**
     * Presenter callbacks mapped onto the base fragment's progress indicator.
     */
    @Override
    public void showProgress() {
        showRsProgress();
    }

    @Override
    public void hideProgress() {
        dismissRsProgress();
    }

    @Override
    public void handleData(AppUpgradeBean appUpgradeBean) {

    }
}
