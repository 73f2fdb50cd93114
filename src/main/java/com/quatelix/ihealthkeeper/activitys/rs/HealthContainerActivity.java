/*
 * Hosts one health screen as a single fragment picked by an enum in the launching intent. startA
 * packs the page type and an argument Bundle into the intent. initData unpacks both, and
 * initFragment builds the matching fragment from that Bundle and adds it to the container. When a
 * listener is registered, back presses go to it instead of the default handling, so a hosted
 * fragment can take over back navigation.
 */
package com.quatelix.ihealthkeeper.activitys.rs;

import android.content.Intent;
import android.os.Bundle;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.fragments.rs.HealthDetailFragment;
import com.quatelix.ihealthkeeper.fragments.rs.HealthDeviceTestFragment;
import com.quatelix.ihealthkeeper.fragments.rs.HealthDeviceTestWeightFragment;
import com.quatelix.ihealthkeeper.fragments.rs.HealthInputDataFragment;
import com.quatelix.ihealthkeeper.fragments.rs.HealthKnowledgeDetailFragment;
import com.quatelix.ihealthkeeper.utils.UiUtil;

public class HealthContainerActivity extends RsBaseActivity {
    /**
     * Intent extra key for the page type; the fragment argument Bundle travels separately under
     * "arg_param1".
     */
    private static final String HEALTH_PAGE_TYPE = "health_page_type";
    /**
     * Tag the single hosted fragment is added under, so it can be found again through the fragment
     * manager.
     */
    private static final String TAG = "HEALTH_FLAG_TAG";

    public interface OnRsBackPressedListener {
        void onRsBackPrressed();
    }

    /**
     * @param :
     *            传入的目标界面的类型，用于区分使用哪种类型的Fragment，如输入数据或者如设备测量等
     */
    public enum HealthPageType {
        /**
         * Each constant selects exactly one fragment class in initFragment, so a new constant
         * needs a matching case there.
         */
        HEALTH_INPUT_DATA_FRAGMENT, HEALTH_DETAIL_FRAGMENT, HEALTH_DEVICE_TEST_FRAGMENT, HEALTH_DEVICE_TEST_WEIGHT_FRAGMENT, HEALTH_KNOWLEDGE_DETAIL_FRAGMENT
    }

    private HealthPageType mHealthPageType;

    private Bundle bundle;

    /**
     * Holds only one listener: registering another replaces it, and setting null restores the
     * default back behaviour.
     */
    public OnRsBackPressedListener listener;

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_health_intput_data);
    }

    @Override
    public void initData() {
        // The enum goes through the intent as a Serializable extra, so this cast yields the
        // constant startA put in.
        mHealthPageType = (HealthPageType) getIntent().getSerializableExtra(
                HEALTH_PAGE_TYPE);
        bundle = getIntent().getBundleExtra("arg_param1");
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    /**
     * @param savedInstanceState
     *            :初始化Fragment,确保横竖屏切换Fragment正常显示。这里传入savedInstanceState，
     *            判断为null的话，说明activity是第一次加载状态。非null的话，说明这个activity是由于横竖屏切换重建的
     */
    @Override
    public void initFragment(Bundle savedInstanceState) {
        super.initFragment(savedInstanceState);
        // After recreation the fragment manager restores the fragment it added under TAG, so
        // adding here again would stack a second copy.
        if (savedInstanceState == null) {
            RsBaseFragment fragment = null;
            switch (mHealthPageType) {
            case HEALTH_INPUT_DATA_FRAGMENT:
                fragment = HealthInputDataFragment.instance(bundle);
                break;
            case HEALTH_DETAIL_FRAGMENT:
                fragment = HealthDetailFragment.instance(bundle);
                break;
            case HEALTH_DEVICE_TEST_FRAGMENT:
                fragment = HealthDeviceTestFragment.instance(bundle);
                break;
            case HEALTH_DEVICE_TEST_WEIGHT_FRAGMENT:
                fragment = HealthDeviceTestWeightFragment.instance(bundle);
                break;
            case HEALTH_KNOWLEDGE_DETAIL_FRAGMENT:
                fragment = HealthKnowledgeDetailFragment.instance(bundle);
                break;
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment, TAG).commit();
        }
    }

    // 静态方法启动A
    public static void startA(Bundle bundle, HealthPageType healthPageType) {
        Intent intent = new Intent(UiUtil.getContext(),
                HealthContainerActivity.class);
        // If this activity is already in the task, the activities above it are cleared rather than
        // stacking another one on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("arg_param1", bundle);
        intent.putExtra(HEALTH_PAGE_TYPE, healthPageType);
        UiUtil.startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        // A set listener fully replaces the default, so the activity is not finished unless the
        // listener does that itself.
        if (listener != null) {
            listener.onRsBackPrressed();
        } else {
            super.onBackPressed();
        }

    }

    public void setOnRsBackPressedListener(OnRsBackPressedListener listener) {
        this.listener = listener;
    }
}
