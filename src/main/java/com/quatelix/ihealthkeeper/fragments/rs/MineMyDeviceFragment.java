/*
 * Lists the supported measuring devices and opens the page for the one tapped. onCreate reads the
 * health type (arg_param1) and the origin (arg_param3) from the arguments, and initView uses the
 * origin to pick a mode. Opened from the main "mine" screen, every device except EF700B4 stays
 * visible and the health type defaults to "bloodPressure". Otherwise only the devices that match
 * the health type are shown. openActivity forwards health type, device type and origin in a bundle
 * to MineDevContainerActivity, overwriting mHealthType for most devices, and outside main-mine
 * mode it closes the host activity afterwards.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.MineDevContainerActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.health.Weight2RsActivity;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.RsMineItemView;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

/**
 * 我的设备 fragment
 *
 */
public class MineMyDeviceFragment extends RsBaseFragment {
    /**
     * Origin marker compared with arg_param3. When it matches, the fragment runs in main-mine
     * mode: devices are shown unfiltered, the stored profile is not checked and the host is not
     * finished after a device is chosen.
     */
    public static final String TYPE_FROM_MAIN_MINE = "type_from_main_mine";
    /**
     * Device identifiers sent to the device page as arg_param2, one per list item.
     */
    public static final String TYPE_DEVICE_PC304 = "device_pc304";
    public static final String TYPE_DEVICE_EF700B4 = "device_ef700b4";
    public static final String TYPE_DEVICE_GS20G = "device_gs20g";
    public static final String TYPE_DEVICE_DT_8861 = "device_dt_8861";
    public static final String TYPE_DEVICE_BP_88A = "device_bp_88a";
    public static final String TYPE_DEVICE_PC_80B = "device_pc_80b";

    @ViewInject(R.id.top_bar_mine_my_device)
    RsTopBar mTopBar;

    @ViewInject(R.id.view_mine_my_device_pc304)
    RsMineItemView mDevicePC304View;
    @ViewInject(R.id.view_mine_my_device_ef700b4)
    RsMineItemView mDeviceEF700B4View;
    @ViewInject(R.id.view_mine_my_device_gs20g)
    RsMineItemView mDeviceGS20GView;
    @ViewInject(R.id.view_mine_my_device_dt_8861)
    RsMineItemView mDeviceDT8861View;
    @ViewInject(R.id.view_mine_my_device_bp_88a)
    RsMineItemView mDevicBP88AView;
    @ViewInject(R.id.view_mine_my_device_pc_80b)
    RsMineItemView mDevicePC80BView;

    //血氧,血糖,心电，体温
    private String mHealthType;

    /**
     * Origin taken from arg_param3. It stays null without arguments, which counts as filtered mode
     * because every check calls equals on the constant, not on this field.
     */
    private String mFrowWhereType;

    /**
     * 初始化fragment
     */
    public static MineMyDeviceFragment instance(Bundle bundle) {
        MineMyDeviceFragment mineMyDeviceFragment = new MineMyDeviceFragment();
        // The bundle is expected to carry arg_param1 (health type) and arg_param3 (origin), which
        // onCreate reads back.
        mineMyDeviceFragment.setArguments(bundle);
        return mineMyDeviceFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside main-mine mode callers must supply arg_param1, because initView switches on it
        // and a String switch on null throws NullPointerException.
        if (getArguments() != null) {
            mHealthType = getArguments().getString("arg_param1");
            mFrowWhereType = getArguments().getString("arg_param3");
        }
    }

    @OnClick({R.id.view_mine_my_device_pc304, R.id.view_mine_my_device_ef700b4, R.id.view_mine_my_device_gs20g, R.id.view_mine_my_device_dt_8861,
            R.id.view_mine_my_device_bp_88a, R.id.view_mine_my_device_pc_80b})
    void openActivity(View view) {
        String deviceType;
        Bundle bundle = new Bundle();
        // Each branch fills the bundle with the same three keys (arg_param1 health type,
        // arg_param2 device type, arg_param3 origin) and picks a container page; only the EF700B4
        // branch bypasses the container.
        switch (view.getId()) {
            case R.id.view_mine_my_device_pc304:
                deviceType = TYPE_DEVICE_PC304;
                // PC304 forwards whatever health type the fragment holds: the filter value,
                // "bloodPressure" in main-mine mode, or the type written by an earlier tap on
                // another device in this fragment, for example "temperature" after DT8861.
                bundle.putString("arg_param1", mHealthType);
                bundle.putString("arg_param2", deviceType);
                bundle.putString("arg_param3", mFrowWhereType);
                MineDevContainerActivity.startA(bundle, MineDevContainerActivity.MineDevPageType.MINE_LINK_DIVECE_FRAGMENT);

                break;
            case R.id.view_mine_my_device_gs20g:
                // Outside main-mine mode the scale needs the stored user's height, gender and age.
                // If any is 0 or empty, a toast asks for them, and the early return also skips
                // finishing the host. A missing user record passes the check.
                if (!TYPE_FROM_MAIN_MINE.equals(mFrowWhereType)) {
                    UserData user = UserDao.findById(UserData.class, SharedPreUtil.getUserId());
                    if (user != null && (user.height == 0 || user.gender == 0 || TextUtils.isEmpty(user.age))) {
                        ToastUtil.showLongToast(UiUtil.getContext(), "请完善身高, 性别, 年龄信息");
                        return;
                    }
                }
                deviceType = TYPE_DEVICE_GS20G;
                mHealthType = "weight";
                bundle.putString("arg_param1", mHealthType);
                bundle.putString("arg_param2", deviceType);
                bundle.putString("arg_param3", mFrowWhereType);
                MineDevContainerActivity.startA(bundle, MineDevContainerActivity.MineDevPageType.MINE_LINK_WEIGHT_YKB_DIVECE_FRAGMENT);
                break;
            case R.id.view_mine_my_device_ef700b4:

                mHealthType = "weight";

                // EF700B4 opens its own weight activity directly and receives only the origin;
                // mHealthType is changed but not passed on.
                Intent intent = new Intent(mContext, Weight2RsActivity.class);
                intent.putExtra("arg_param3", mFrowWhereType);
                startActivity(intent);
                break;
            case R.id.view_mine_my_device_dt_8861:
                deviceType = TYPE_DEVICE_DT_8861;
                mHealthType = "temperature";
                LogUtil.d("mHealthType :  " + mHealthType + "  deviceType :" + deviceType);
                bundle.putString("arg_param1", mHealthType);
                bundle.putString("arg_param2", deviceType);
                bundle.putString("arg_param3", mFrowWhereType);
                MineDevContainerActivity.startA(bundle, MineDevContainerActivity.MineDevPageType.MINE_LINK_TEMPERATURE_GM_DIVECE_FRAGMENT);

                break;
            case R.id.view_mine_my_device_bp_88a:
                deviceType = TYPE_DEVICE_BP_88A;
                mHealthType = "bloodPressure";
                bundle.putString("arg_param1", mHealthType);
                bundle.putString("arg_param2", deviceType);
                bundle.putString("arg_param3", mFrowWhereType);
                MineDevContainerActivity.startA(bundle, MineDevContainerActivity.MineDevPageType.MINE_LINK_BLOODPRESSURE_TT_DIVECE_FRAGMENT);
                break;
            case R.id.view_mine_my_device_pc_80b:
                deviceType = TYPE_DEVICE_PC_80B;
                mHealthType = "ECG";
                bundle.putString("arg_param1", mHealthType);
                bundle.putString("arg_param2", deviceType);
                bundle.putString("arg_param3", mFrowWhereType);
                MineDevContainerActivity.startA(bundle, MineDevContainerActivity.MineDevPageType.MINE_LINK_DIVECE_FRAGMENT);
                break;
        }
        // Outside main-mine mode the host is closed after a device page is launched, so going back
        // skips this list. The cast requires the host to be MineDevContainerActivity.
        if (!TYPE_FROM_MAIN_MINE.equals(mFrowWhereType)) {
            ((MineDevContainerActivity) mContext).finish();
        }
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_mine_my_device, null);
        return view;
    }

    @Override
    protected void initView() {

        // Filtered mode hides all six items first, then shows again only those that match the
        // health type; a type with no case leaves the list empty. Example: "temperature" shows
        // PC304 and DT8861.
        if (!TYPE_FROM_MAIN_MINE.equals(mFrowWhereType)) {
            mDeviceGS20GView.setVisibility(View.GONE);
            mDeviceEF700B4View.setVisibility(View.GONE);
            mDevicePC304View.setVisibility(View.GONE);
            mDeviceDT8861View.setVisibility(View.GONE);
            mDevicBP88AView.setVisibility(View.GONE);
            mDevicePC80BView.setVisibility(View.GONE);

            switch (mHealthType) {
                case "bloodGlucose":
                    mDevicePC304View.setVisibility(View.VISIBLE);
                    break;
                case "oxygen":
                    mDevicePC304View.setVisibility(View.VISIBLE);
                    break;
                case "bloodPressure":
                    mDevicePC304View.setVisibility(View.VISIBLE);
                    mDevicBP88AView.setVisibility(View.VISIBLE);
                    break;
                case "weight":
                    mDeviceGS20GView.setVisibility(View.VISIBLE);
                    break;
                case "temperature":
                    mDevicePC304View.setVisibility(View.VISIBLE);
                    mDeviceDT8861View.setVisibility(View.VISIBLE);
                    break;
                case "ECG":
                    mDevicePC304View.setVisibility(View.VISIBLE);
                    mDevicePC80BView.setVisibility(View.VISIBLE);
                    break;
            }
        } else {
            // Main-mine mode keeps the full list but hides EF700B4, and sets the health type that
            // a PC304 tap forwards to "bloodPressure".
            mDeviceEF700B4View.setVisibility(View.GONE);
            mHealthType = "bloodPressure";
        }
    }

    @Override
    protected void initListener() {
        // The left button closes the host, cast to MineDevContainerActivity; the right button does
        // nothing.
        mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
            @Override
            public void onTopBarRightClick(View view) {
            }

            @Override
            public void onTopBarLeftClick(View view) {
                ((MineDevContainerActivity) mContext).finish();
            }
        });
    }

    @Override
    protected void initData() {

    }
}
