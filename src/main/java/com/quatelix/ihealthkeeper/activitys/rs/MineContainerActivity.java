/*
 * Single-fragment host for the "mine" section pages. startA packs a caller Bundle and a
 * MinePageType into the intent, and initData reads both back. initFragment then picks the fragment
 * for that type, hands it the bundle and adds it to the container under a fixed tag. The page type
 * chosen at start decides the one fragment this activity shows.
 */
package com.quatelix.ihealthkeeper.activitys.rs;

import android.content.Intent;
import android.os.Bundle;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.fragments.rs.MineFixPwdFragment;
import com.quatelix.ihealthkeeper.fragments.rs.MineIntegralDescFragment;
import com.quatelix.ihealthkeeper.fragments.rs.MineLatestRankFragment;
import com.quatelix.ihealthkeeper.fragments.rs.MinePersonalDataFragment;
import com.quatelix.ihealthkeeper.fragments.rs.MineSettingFragment;
import com.quatelix.ihealthkeeper.utils.UiUtil;

public class MineContainerActivity extends RsBaseActivity {

    
    private static final String MINE_PAGE_TYPE = "mine_page_type";
    /**
     * Fixed tag for the hosted fragment, so it can be found again in the fragment manager.
     */
    private static final String TAG ="HEALTH_FLAG_TAG"; 
    private MinePageType mMinePageType;
    private Bundle bundle;
    
    @Override
    public void initContentView() {
        setContentView(R.layout.activity_health_intput_data);
    }

    @Override
    public void initData() {
        mMinePageType = (MinePageType) getIntent().getSerializableExtra(MINE_PAGE_TYPE);
        // Null when the caller passed no bundle; it reaches the chosen fragment unchanged.
        bundle = getIntent().getBundleExtra("arg_param1");
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }
    
    @Override
    public void initFragment(Bundle savedInstanceState) {
        super.initFragment(savedInstanceState);
        // After recreation the fragment manager restores the fragment it already holds, so adding
        // another here would stack a duplicate.
        if(savedInstanceState != null)return;
        RsBaseFragment fragment = null;
        // Relies on initData having already read the page type from the intent.
        switch (mMinePageType) {
            case MINE_PERSONAL_DATA_FRAGMENT:
                fragment= MinePersonalDataFragment.instance(bundle);
                break;
            case MINE_SETTING_FRAGMENT:
                fragment = MineSettingFragment.instance(bundle);
                break;
            case MINE_FIX_PWD_FRAGMENT:
                fragment = MineFixPwdFragment.instance(bundle);
                break;
            case MINE_LATEST_RANK_FRAMENT:
                fragment = MineLatestRankFragment.instance(bundle);
                break;
            case MINE_INTEGRAL_DESC_FRAGMENT:
                fragment = MineIntegralDescFragment.instance(bundle);
                break;
        }
        
        getSupportFragmentManager().beginTransaction()
            .add(R.id.container, fragment, TAG)
            .commit();
    } 

    /**
     * Starts this activity showing the given page.
     *
     * @param bundle the bundle
     * @param minePageType the mine page type
     */
    public static void startA(Bundle bundle, MinePageType minePageType) {
        Intent intent= new Intent(UiUtil.getContext(), MineContainerActivity.class);
        intent.putExtra("arg_param1", bundle);
        // Enums are Serializable, which is how the page type travels in this extra and comes back
        // through getSerializableExtra.
        intent.putExtra(MINE_PAGE_TYPE, minePageType);
        UiUtil.startActivity(intent);
    }

    /**
     * Mine container Fragment 标识
     */
    public enum MinePageType {
        MINE_PERSONAL_DATA_FRAGMENT,
        MINE_SETTING_FRAGMENT,
        MINE_FIX_PWD_FRAGMENT,
        MINE_LATEST_RANK_FRAMENT,
        MINE_INTEGRAL_DESC_FRAGMENT;
    }
}
