/*
 * Hosts one device-related "mine" page chosen by a MineDevPageType passed through startA, together
 * with a caller Bundle. initData reads the type and bundle and opens a fragment transaction, which
 * initFragment fills with the matching fragment and commits. The activity also joins the shared
 * containerActivityList unless the bundle's arg_param3 marks the main "mine" page as its origin.
 * So the order initData, then initFragment, is required.
 */
package com.quatelix.ihealthkeeper.activitys.rs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.fragments.rs.MineLinkBloodpressureTTDeviceFragment;
import com.quatelix.ihealthkeeper.fragments.rs.MineLinkDeviceFragment;
import com.quatelix.ihealthkeeper.fragments.rs.MineLinkTemperatureGMDeviceFragment;
import com.quatelix.ihealthkeeper.fragments.rs.MineLinkWeightYKBDeviceFragment;
import com.quatelix.ihealthkeeper.fragments.rs.MineMyDeviceFragment;
import com.quatelix.ihealthkeeper.utils.UiUtil;

public class MineDevContainerActivity extends RsBaseActivity {
    
    private static final String MINE_DEV_PAGE_TYPE = "mine_page_type";
    private static final String TAG ="MINE_DEV_FLAG_TAG";
    private MineDevPageType mMineDevPageType;
    private Bundle bundle;
    private RsBaseFragment fragment = null;
    /**
     * Opened in initData and committed in initFragment, so initData must run first.
     */
    private FragmentTransaction trans;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_health_intput_data);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initData() {
        mMineDevPageType = (MineDevPageType) getIntent().getSerializableExtra(MINE_DEV_PAGE_TYPE);
        // Must not be null: its arg_param3 entry is read just below, so every startA caller has to
        // pass a bundle.
        bundle = getIntent().getBundleExtra("arg_param1");
        trans = getSupportFragmentManager().beginTransaction();
        String mFrowWhereType = bundle.getString("arg_param3");
        // Only tracked in the container list when not opened from the main "mine" page
        if (!("type_from_main_mine".equals(mFrowWhereType))) {
            containerActivityList.add(this);
        }
    }

    @Override
    public void initListener() {
        
    }
    
    @Override
    public void initFragment(Bundle savedInstanceState) {
        super.initFragment(savedInstanceState);
        // A restored activity already has its fragment back from the fragment manager; returning
        // keeps it from being added twice.
        if(savedInstanceState != null)return;
        
        // Each type maps to exactly one fragment class, all built from the same bundle.
        switch (mMineDevPageType) {
            case MINE_MY_DIVECE_FRAGMENT:
                fragment= MineMyDeviceFragment.instance(bundle);
                break;
            case MINE_LINK_DIVECE_FRAGMENT:
                fragment= MineLinkDeviceFragment.instance(bundle);
                break;
            case MINE_LINK_WEIGHT_YKB_DIVECE_FRAGMENT:
                fragment= MineLinkWeightYKBDeviceFragment.instance(bundle);
                break;
            case MINE_LINK_TEMPERATURE_GM_DIVECE_FRAGMENT:
                fragment= MineLinkTemperatureGMDeviceFragment.instance(bundle);
                break;
            case MINE_LINK_BLOODPRESSURE_TT_DIVECE_FRAGMENT:
                fragment= MineLinkBloodpressureTTDeviceFragment.instance(bundle);
                break;
        }
        
        // Added under a fixed tag so the hosted fragment can be looked up again later.
        trans.add(R.id.container, fragment, TAG).commit();   
    } 

    /**
     * Starts this activity showing the given device page.
     *
     * @param bundle the bundle
     * @param mineDevPageType the mine device page type
     */
    public static void startA(Bundle bundle, MineDevPageType mineDevPageType) {
        Intent intent= new Intent(UiUtil.getContext(), MineDevContainerActivity.class);
        intent.putExtra("arg_param1", bundle);
        // The enum travels as a Serializable extra and is read back in initData.
        intent.putExtra(MINE_DEV_PAGE_TYPE, mineDevPageType);
        UiUtil.startActivity(intent);
    }

    /**
     * Mine container Fragment 标识
     */
    public enum MineDevPageType {
        MINE_MY_DIVECE_FRAGMENT,
        MINE_LINK_DIVECE_FRAGMENT,
        MINE_LINK_WEIGHT_YKB_DIVECE_FRAGMENT,
        MINE_LINK_TEMPERATURE_GM_DIVECE_FRAGMENT,
        MINE_LINK_BLOODPRESSURE_TT_DIVECE_FRAGMENT;
    }
}
