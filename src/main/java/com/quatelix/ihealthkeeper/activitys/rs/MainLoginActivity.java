/*
 * Hosts the login and register fragments in one FrameLayout and switches between them from a group
 * button. A two-page FragmentPagerAdapter is driven by hand, with no ViewPager, as a fragment
 * cache and transaction builder. selectTab instantiates the chosen page, detaches the one tracked
 * in mCurrentFragment, marks the new one primary and commits. Activity results are forwarded to
 * the Umeng share SDK. Two helpers scroll a root view so a given view stays above the soft
 * keyboard.
 */
package com.quatelix.ihealthkeeper.activitys.rs;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.fragments.rs.BaseLoginFragment;
import com.quatelix.ihealthkeeper.fragments.rs.MainLoginFragment;
import com.quatelix.ihealthkeeper.fragments.rs.MainRegisterFragment;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.RsGroupButtonView;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;
import com.umeng.socialize.UMShareAPI;

public class MainLoginActivity extends RsBaseActivity {

    @ViewInject(R.id.top_bar_main_login)
    RsTopBar mTopBar;

    @ViewInject(R.id.view_group_btn_main_login)
    RsGroupButtonView mGroupBtn;

    @ViewInject(R.id.fl_main_login_container)
    FrameLayout mContainerFl;

    @ViewInject(R.id.ll_root_view)
    LinearLayout mRootViewLl;

    public static final String TYPE_KEY = "type_key";
    private static final String TYPE_LOGIN = "type_login";
    public static final String TYPE_REGISTER = "type_register";
    public static final String TYPE_FIND_PWD = "type_find_pwd";
    /**
     * Tab fragment attached now; selectTab compares against it to decide whether the old tab must
     * be detached. It is null until the first selectTab call.
     */
    private Fragment mCurrentFragment;
    /**
     * getItem runs only the first time a position is instantiated; later calls find the fragment
     * by its tag in the fragment manager and reuse it.
     */
    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            BaseLoginFragment mFragment = null;
            switch (position) {
                case 0:
                    mFragment = MainLoginFragment.instance();
                    break;
                case 1:
                    mFragment = MainRegisterFragment.instance(null);
                    break;
            }
            return mFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }
    };

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_main_login);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        changeFragment(TYPE_LOGIN);
        containerActivityList.add(this);
    }

    @Override
    public void initListener() {
        mGroupBtn.setOnGroupBtnClickListener(new RsGroupButtonView.OnGroupBtnClickListener() {
            @Override
            public void groupBtnClick(String code) {
                changeFragment(code);
            }
        });
        mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
            @Override
            public void onTopBarLeftClick(View v) {
                finish();
            }

            @Override
            public void onTopBarRightClick(View v) {

            }
        });

    }

    private void changeFragment(String code) {
        // Codes come straight from the group button; only the login and register codes match here,
        // and any other code changes nothing.
        switch (code) {
            case TYPE_LOGIN:
                selectTab(0);
                mTopBar.setCenterText("登录");
                break;
            case TYPE_REGISTER:
                selectTab(1);
                mTopBar.setCenterText("注册");
                break;
        }
    }

    private void selectTab(int position) {
        // Returns the cached fragment for this position if one exists. Otherwise it adds the
        // fragment from getItem to a pending transaction. The tab shown before is detached.
        Fragment mFragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainerFl, position);
        if (mCurrentFragment != null && mCurrentFragment != mFragment) {
            // With exactly two pages the previous position is always 1 - position; detaching
            // rather than removing keeps that fragment for switching back.
            mFragmentPagerAdapter.destroyItem(mContainerFl, 1 - position, mCurrentFragment);
        }
        mCurrentFragment = mFragment;
        // Turns on menu visibility and the user-visible hint for the new fragment and turns them
        // off on the prior primary; this adapter does not use the position argument.
        mFragmentPagerAdapter.setPrimaryItem(mContainerFl, 0, mFragment);
        // Commits the pending attach, add and detach together; without it the screen does not
        // change.
        mFragmentPagerAdapter.finishUpdate(mContainerFl);
    }

    public static void startA() {
        Intent intent = new Intent(UiUtil.getContext(), MainLoginActivity.class);
        UiUtil.startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the result on so the Umeng SDK can complete third-party login or share callbacks
        // started from this screen.
        UMShareAPI.get( this ).onActivityResult(requestCode, resultCode, data);
        LogUtil.d("gyw :   MainLoginActivity   >>>   onActivityResult ");
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * While the keyboard covers the window, scrolls root up so scrollToView's bottom meets the
     * keyboard top; resets to 0 when it closes.
     */
    public void controlKeyboardLayout(final View root, final View scrollToView) {
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect rect = new Rect();
                root.getWindowVisibleDisplayFrame(rect);

                // More than 100 px hidden below the visible frame counts as an open keyboard.
                // Example: root height 1920 and visible bottom 1200 give 720, so scroll.
                int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;

                if (rootInvisibleHeight > 100) {
                    int[] location = new int[2];
                    scrollToView.getLocationInWindow(location);

                    // Example: view top at 1100, height 200 and visible bottom 1200 give 1300 -
                    // 1200 = 100, scrolling the root up by 100 px.
                    int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
                    root.scrollTo(0, srollHeight);
                } else {
                    root.scrollTo(0, 0);
                }
            }
        });
    }

    /**
     * Same scrolling rule as the two-argument form, with the layout's root LinearLayout as the
     * view that scrolls.
     */
    public void controlKeyboardLayout(final View scrollToView) {
        mRootViewLl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {

                Rect rect = new Rect();
                mRootViewLl.getWindowVisibleDisplayFrame(rect);

                int rootInvisibleHeight = mRootViewLl.getRootView().getHeight() - rect.bottom;

                if (rootInvisibleHeight > 100) {
                    int[] location = new int[2];
                    scrollToView.getLocationInWindow(location);

                    int srollHeight = (location[1] + scrollToView.getHeight()) - rect.bottom;
                    mRootViewLl.scrollTo(0, srollHeight);
                } else {
                    mRootViewLl.scrollTo(0, 0);
                }
            }
        });
    }
}
