/*
 * Shows statistics for one health measurement type, given as the health_type extra, in four
 * switchable views: week, month, year and all. Each view is a fragment in one container. The type
 * sets the title, which bottom buttons appear and a default device type. The group buttons call
 * changeFragment, which drives a FragmentPagerAdapter by hand instead of through a ViewPager. The
 * bottom buttons lead to manual data entry, to a device measurement screen when a matching device
 * reports connected, or to a product page in the browser.
 */
package com.quatelix.ihealthkeeper.activitys.rs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.dao.MainHealthAllDataDao;
import com.quatelix.ihealthkeeper.fragments.rs.BaseHealthCountFragment;
import com.quatelix.ihealthkeeper.fragments.rs.HealthAllCountFragment;
import com.quatelix.ihealthkeeper.fragments.rs.HealthCountFragment;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthBloodpressureTTDeviceManager;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthDeviceManager;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthTempGMDeviceManager;
import com.quatelix.ihealthkeeper.weiget.RsGroupButtonView;
import com.quatelix.ihealthkeeper.weiget.RsHealthPopupView;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

/**
 * 数据统计
 * 
 */
public class HealthCountActivity extends RsBaseActivity {

    /**
     * Extra key written by startA and read in initView; it carries type strings such as
     * "bloodPressure", "weight" or "ECG".
     */
    public static final String HEALTH_TYPE = "health_type";

    @ViewInject(R.id.top_bar_health_count)
    RsTopBar mTopBar;
    @ViewInject(R.id.view_group_btn_health_count)
    RsGroupButtonView mGroupBtn;
    @ViewInject(R.id.fl_health_count_container)
    FrameLayout mContainerFl;
    @ViewInject(R.id.ll_bottom_btn_health_count)
    LinearLayout mBottomLl;
    @ViewInject(R.id.tv_input_data_health_count)
    TextView mInputDataTv;
    @ViewInject(R.id.tv_divice_test_health_count)
    TextView mDeviceTestTv;
    @ViewInject(R.id.ll_divice_pay_health_count)
    LinearLayout mPayLl;

    private RsHealthPopupView mRsHealthPopuView; // 标题栏上+号的界面

    private String mHealthType;
    /**
     * Starts at a default set in initView and is reassigned in diviceTest before each connection
     * check.
     */
    private String mDeviceType;

    @OnClick({ R.id.tv_input_data_health_count,
            R.id.tv_divice_test_health_count, R.id.ll_divice_pay_health_count })
    void openActivity(View v) {
        switch (v.getId()) {
        case R.id.tv_input_data_health_count:
            // Only weight entry depends on the stored height; a height of 0 counts as not filled
            // in and stops navigation.
            if ("weight".equals(mHealthType)) {
                if (SharedPreUtil.getBodyHight() == 0) {
                    ToastUtil.showShortToast(UiUtil.getContext(), "请完善身高信息");
                    return;
                }
            }
            // HealthContainerActivity wraps this whole Bundle under its own "arg_param1" extra and
            // hands it to the input-data fragment, which finds the health type inside under
            // "arg_param1".
            Bundle bundle = new Bundle();
            bundle.putString("arg_param1",
                    mHealthType);
            HealthContainerActivity.startA(bundle,
                    HealthContainerActivity.HealthPageType.HEALTH_INPUT_DATA_FRAGMENT);
            break;
        case R.id.tv_divice_test_health_count:
            diviceTest();
            break;
        case R.id.ll_divice_pay_health_count: // 跳转商城
            String productUrl = MainHealthAllDataDao.findProductUrl(
                    SharedPreUtil.getUserId(), mHealthType);
            LogUtil.d("  dev 购买产品 : " + mHealthType + "  >>>>> productUrl : "
                    + productUrl);
            // With no product link stored for this user and type, a fixed default page is opened
            // instead.
            if (productUrl == null) {
                productUrl = "http://www.vendor.example/";
            }
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(productUrl));
            UiUtil.startActivity(intent);
            break;
        }
    }

    /**
     * No ViewPager is involved: selectTab calls instantiateItem, setPrimaryItem and finishUpdate
     * itself, so the adapter acts as a per-position fragment cache inside mContainerFl.
     */
    private FragmentPagerAdapter mFragmentPagerAdapter = new FragmentPagerAdapter(
            getSupportFragmentManager()) {

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Fragment getItem(int position) {
            // getItem runs only the first time a position is requested; later requests reuse the
            // fragment the adapter already added.
            BaseHealthCountFragment mFragment = null;
            switch (position) {
            case 0: // week
                mFragment = HealthCountFragment.instance("week",
                        mHealthType);
                break;
            case 1: // month
                // The period code is "mon", the same string changeFragment matches for the month
                // tab.
                mFragment = HealthCountFragment.instance("mon", mHealthType);
                break;
            case 2: // year
                mFragment = HealthCountFragment.instance("year", mHealthType);
                break;
            case 3: // all
                mFragment = HealthAllCountFragment.instance("all",
                        mHealthType);
                break;
            }
            return mFragment;
        }
    };

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_health_count);
    }

    @Override
    public void initView() {
        // The switch below and the fragments created through initData's changeFragment both read
        // this, so it must be set before either of them runs.
        mHealthType = getIntent().getStringExtra(HEALTH_TYPE);
        // device_pc304 is the default for every type except weight, which switches to
        // device_ef700b4 below.
        mDeviceType = "device_pc304";
        // If the type matches no case, the blood pressure title stays.
        String healthTitle = UiUtil
                .getString(R.string.rs_main_health_bloodPressure);
        switch (mHealthType) {
        case "bloodPressure": // 血压
            healthTitle = UiUtil.getString(R.string.rs_main_health_bloodPressure);
            break;
        case "oxygen":
            healthTitle = UiUtil.getString(R.string.rs_main_health_oxygen);
            break;
        case "weight": // 体重
            healthTitle = UiUtil.getString(R.string.rs_main_health_weight);
            mDeviceType = "device_ef700b4";
            break;
        case "bloodGlucose": // 血糖
            healthTitle = UiUtil
                    .getString(R.string.rs_main_health_bloodGlucose);
            break;
        case "ECG": // 心电
            healthTitle = UiUtil.getString(R.string.rs_main_health_ECG);
            // ECG has no manual entry, so the input button is hidden and only the measurement
            // button remains in its style.
            mInputDataTv.setVisibility(View.GONE);
            mDeviceTestTv.setBackgroundResource(R.drawable.xy_05_02_button_selector_dl);
            break;
        case "temperature":
            healthTitle = UiUtil.getString(R.string.rs_main_health_temperature);
            break;
        default:
            break;
        }
        mTopBar.setCenterText(healthTitle);
    }

    @Override
    public void initData() {
        changeFragment("week");
        LogUtil.d("dev : " + mHealthType);
    }

    @Override
    public void initListener() {
        mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {

            @Override
            public void onTopBarRightClick(View v) {

                // Built once on the first click and reused; the current type is passed before
                // every show.
                if (mRsHealthPopuView == null) {
                    mRsHealthPopuView = new RsHealthPopupView(
                            HealthCountActivity.this);
                }
                mRsHealthPopuView.setHelathType(mHealthType);
                mRsHealthPopuView.show();
            }

            @Override
            public void onTopBarLeftClick(View v) {
                HealthCountActivity.this.finish();
            }
        });
        mGroupBtn.setOnGroupBtnClickListener(new RsGroupButtonView.OnGroupBtnClickListener() {

            @Override
            public void groupBtnClick(String code) {
                // The group buttons report "week", "mon", "year" or "all", which changeFragment
                // maps to adapter positions 0 to 3.
                changeFragment(code);
            }
        });
    }

    /**
     * 设备连接
     */
    private void diviceTest() {
        // Checks run in order. Blood pressure first tries device_bp_88a and temperature first
        // tries device_dt_8861, then every non-weight type tries the shared device_pc304. A miss
        // on the specific device is not final: bloodPressure with no bp_88a connected falls
        // through to the pc304 check. Weight never opens the measurement screen here and always
        // reaches the dialog.
        if ("bloodPressure".equals(mHealthType)) {
            mDeviceType = "device_bp_88a";
            if (RsHealthBloodpressureTTDeviceManager.getInstance()
                    .isConnectDevices(mDeviceType)) {
                Bundle bundle = new Bundle();
                bundle.putString("arg_param1",
                        mHealthType);
                bundle.putString("arg_param2",
                        mDeviceType);
                HealthContainerActivity.startA(bundle,
                        HealthContainerActivity.HealthPageType.HEALTH_DEVICE_TEST_FRAGMENT);
                // Only this path starts its device manager after launching the screen; the
                // temperature and pc304 paths launch it without a start call.
                RsHealthBloodpressureTTDeviceManager.getInstance().start();
                return;
            }
        }  if ("temperature".equals(mHealthType)) {
        	mDeviceType = "device_dt_8861";
            if (RsHealthTempGMDeviceManager.getInstance()
                    .isConnectDevices(mDeviceType)) {
                Bundle bundle = new Bundle();
                bundle.putString("arg_param1",
                        mHealthType);
                bundle.putString("arg_param2",
                        mDeviceType);
                HealthContainerActivity.startA(bundle,
                        HealthContainerActivity.HealthPageType.HEALTH_DEVICE_TEST_FRAGMENT);
                return;
            }
        }
        // Reached by every non-weight type whose specific check failed or did not apply; "oxygen"
        // and "ECG" come straight here.
        if (!"weight".equals(mHealthType)) {
            mDeviceType = "device_pc304";
            if (RsHealthDeviceManager.isConnectDevices(mDeviceType)) {
                Bundle bundle = new Bundle();
                bundle.putString("arg_param1",
                        mHealthType);
                bundle.putString("arg_param2",
                        mDeviceType);
                HealthContainerActivity.startA(bundle,
                        HealthContainerActivity.HealthPageType.HEALTH_DEVICE_TEST_FRAGMENT);
                return;
            }
        }
        // Confirming opens the device list page with the health type; cancelling only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(HealthCountActivity.this);
        builder.setMessage("\r\n没有连接设备，点击\"确定\"去连接设备\r\n");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                Bundle bundle = new Bundle();
                bundle.putString("arg_param1",
                        mHealthType);
                MineDevContainerActivity.startA(bundle,
                        MineDevContainerActivity.MineDevPageType.MINE_MY_DIVECE_FRAGMENT);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * 根据标识改变fragmnet
     * 
     * @param code
     */
    public void changeFragment(String code) {
        // An unknown code leaves the current view and the bottom bar unchanged.
        switch (code) {
        case "week":
            mBottomLl.setVisibility(View.VISIBLE);
            selectTab(0);
            break;
        case "mon":
            mBottomLl.setVisibility(View.VISIBLE);
            selectTab(1);
            break;
        case "year":
            mBottomLl.setVisibility(View.VISIBLE);
            selectTab(2);
            break;
        case "all":
            mBottomLl.setVisibility(View.GONE);
            selectTab(3);
            break;
        }
    }

    private void selectTab(int position) {
        // Returns the fragment already added for this position if there is one; otherwise it gets
        // a new one from getItem and queues adding it to the container.
        Fragment mFragment = (Fragment) mFragmentPagerAdapter
                .instantiateItem(mContainerFl, position);
        // Marks this fragment as primary, which sets its menu visibility and user-visible hint,
        // and clears both on the previous primary fragment.
        mFragmentPagerAdapter.setPrimaryItem(mContainerFl, 0, mFragment);
        // Commits the transaction instantiateItem queued; without this a newly created fragment is
        // never added.
        mFragmentPagerAdapter.finishUpdate(mContainerFl);
    }

    // 静态方法启动A
    public static void startA(String health_type) {
        // Sets no intent flags, unlike HealthContainerActivity.startA.
        Intent intent = new Intent(UiUtil.getContext(),
                HealthCountActivity.class);
        intent.putExtra(HEALTH_TYPE, health_type);
        UiUtil.startActivity(intent);
    }
}
