/*
 * Hosts one login-related fragment, either the user agreement or password recovery, chosen by an
 * enum in the launching intent. startA packs the page type and an argument Bundle into the intent,
 * and initData unpacks them. initListener sets the top-bar title from the type and makes the back
 * button finish, and initFragment adds the matching fragment. The page type must therefore be read
 * before initListener and initFragment run.
 */
package com.quatelix.ihealthkeeper.activitys.rs;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.fragments.ProtocalFragment;
import com.quatelix.ihealthkeeper.fragments.rs.MainRegisterFragment;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

// 这个类专门负责login部分的fragment切换功能。
public class LoginContainerActivity extends RsBaseActivity {
    /**
     * Intent extra key for the page type; the argument Bundle travels separately under
     * "arg_param1".
     */
    private static final String LOGIN_PAGE_TYPE = "login_page_type";
    private static final String TAG = "LOGIN_FLAG_TAG";

    /**
     * Each constant drives both the title in initListener and the fragment in initFragment.
     */
    public static enum LoginPageType {
        REGISTER_USER_PROTOCAL_FRAGMENT, LOGIN_USER_FIND_PWD
    }

    private LoginPageType mLoginPageType;

    private Bundle bundle;

    @ViewInject(R.id.top_bar_login_container)
    RsTopBar mTopBar;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_container_login);
    }

    @Override
    public void initData() {
        mLoginPageType = (LoginPageType) getIntent().getSerializableExtra(
                LOGIN_PAGE_TYPE);
        bundle = getIntent()
                .getBundleExtra("arg_param1");
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {
        // Depends on mLoginPageType having been set by initData.
        switch (mLoginPageType) {
        case REGISTER_USER_PROTOCAL_FRAGMENT:
            mTopBar.setCenterText("用户协议");
            break;
        case LOGIN_USER_FIND_PWD:
            mTopBar.setCenterText("找回密码");
            break;
        }

        mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {

            // The right top-bar button does nothing on these pages.
            @Override
            public void onTopBarRightClick(View v) {

            }

            @Override
            public void onTopBarLeftClick(View v) {
                LoginContainerActivity.this.finish();
            }
        });
    }

    /**
     * @param savedInstanceState
     *            :初始化Fragment,确保横竖屏切换Fragment正常显示。这里传入savedInstanceState，
     *            判断为null的话，说明activity是第一次加载状态。非null的话，说明这个activity是由于横竖屏切换重建的
     */
    @Override
    public void initFragment(Bundle savedInstanceState) {
        super.initFragment(savedInstanceState);
        if (savedInstanceState == null) {
            RsBaseFragment fragment = null;
            switch (mLoginPageType) {
            case REGISTER_USER_PROTOCAL_FRAGMENT:
                // The agreement page takes no arguments; only password recovery receives the
                // launcher's Bundle.
                fragment = ProtocalFragment.instance(null);
                break;
            case LOGIN_USER_FIND_PWD:
                fragment = MainRegisterFragment.instance(bundle);
                break;
            }
            // Added under TAG only on a fresh start; after recreation the fragment manager
            // restores it.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, TAG).commit();
        }
    }

    // 静态方法启动A
    public static void startA(Bundle bundle, LoginPageType loginPageType) {
        Intent intent = new Intent(UiUtil.getContext(),
                LoginContainerActivity.class);
        // May be null for the agreement page, which never reads it.
        intent.putExtra("arg_param1",
                bundle);
        intent.putExtra(LOGIN_PAGE_TYPE, loginPageType);
        UiUtil.startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

}
