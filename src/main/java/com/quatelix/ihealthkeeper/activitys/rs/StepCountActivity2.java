/*
 * Shows step counts for one of four periods (week, month, year or all) in a single FrameLayout. A
 * group button sends its code to changeFragment to switch the period. A FragmentPagerAdapter with
 * no ViewPager serves as a fragment cache: selectTab instantiates the chosen position, marks it
 * primary and commits. The screen opens on the week tab.
 */
package com.quatelix.ihealthkeeper.activitys.rs;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.FrameLayout;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.fragments.rs.BaseStepCountFragment;
import com.quatelix.ihealthkeeper.fragments.rs.SportStepAllCountFragment;
import com.quatelix.ihealthkeeper.fragments.rs.SportStepCountFragment;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.RsGroupButtonView;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

public class StepCountActivity2 extends RsBaseActivity {

    @ViewInject(R.id.top_bar_step_count)
    RsTopBar mTopBar;

    @ViewInject(R.id.view_group_btn_step_count)
    RsGroupButtonView mGroupBtn;

    @ViewInject(R.id.fl_step_count_container)
    FrameLayout mContainerFl;

    /**
     * Positions 0 to 2 are SportStepCountFragment for "week", "mon" and "year"; 3 is
     * SportStepAllCountFragment. getItem runs only the first time a position is shown; later
     * selections reuse the fragment found by tag.
     */
    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public Fragment getItem(int position) {
            BaseStepCountFragment mFragment = null;
            switch (position) {
                case 0:
                    mFragment = SportStepCountFragment.instance("week");
                    break;
                case 1:
                    mFragment = SportStepCountFragment.instance("mon");
                    break;
                case 2:
                    mFragment = SportStepCountFragment.instance("year");
                    break;
                case 3:
                    mFragment = SportStepAllCountFragment.instance("all");
                    break;
            }
            return mFragment;
        }

        @Override
        public int getCount() {
            return 4;
        }
    };

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_step_count2);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        changeFragment("week");
    }

    @Override
    public void initListener() {
        mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
            @Override
            public void onTopBarLeftClick(View v) {
                finish();
            }

            @Override
            public void onTopBarRightClick(View v) {

            }
        });
        mGroupBtn.setOnGroupBtnClickListener(new RsGroupButtonView.OnGroupBtnClickListener() {
            @Override
            public void groupBtnClick(String code) {
                changeFragment(code);
            }
        });
    }

    /**
     * Maps codes to positions: "week" 0, "mon" 1, "year" 2, "all" 3; any other code is ignored.
     */
    public void changeFragment(String type) {
        switch (type) {
            case "all":
                selectTab(3);
                break;
            case "mon":
                selectTab(1);
                break;
            case "week":
                selectTab(0);
                break;
            case "year":
                selectTab(2);
                break;
        }
    }


    private void selectTab(int position) {
        // Adds the fragment for this position, or re-attaches the cached one, in a pending
        // transaction; no earlier tab is detached here.
        Fragment mFragment = (Fragment) mFragmentPagerAdapter.instantiateItem(mContainerFl, position);
        // Turns on menu visibility and the user-visible hint for this fragment and off for the
        // prior primary; this adapter ignores the position argument.
        mFragmentPagerAdapter.setPrimaryItem(mContainerFl, 0, mFragment);
        // Commits the pending transaction; until then the tab change is not applied.
        mFragmentPagerAdapter.finishUpdate(mContainerFl);
    }

    public static void startA() {
        Intent intent = new Intent(UiUtil.getContext(), StepCountActivity2.class);
        UiUtil.startActivity(intent);
    }
}
