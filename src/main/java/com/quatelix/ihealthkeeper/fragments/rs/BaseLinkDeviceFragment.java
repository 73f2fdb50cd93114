/*
 * Shows a device's picture next to two actions: go on to connecting the device, or open a page to
 * buy it. The arguments give the health type, the device type and the screen it was opened from.
 * Opened from the "mine" screen, it hides the next button and styles the buy text as a full
 * button. The next button calls nextBtnClick, an empty hook that subclasses override to do the
 * connection step.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.MineDevContainerActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.dao.MainHealthAllDataDao;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

/**
 * Package : com.quatelix.ihealthkeeper.fragments.rs
 * 连接设备的页面
 */
public class BaseLinkDeviceFragment extends RsBaseFragment {
    protected static final int DEVICE_CONNECT_SUCCESS = 0x100;
    protected RsTopBar mTopBar;
    protected TextView mDeviceNextBtn;
    protected String mDeviceType;
    protected String mHealthType;
    /**
     * Set from "arg_param3"; only "type_from_main_mine" changes the layout.
     */
    protected String mFrowWhereType;
    protected ImageView mDevImgIv;
    protected TextView mDevicePayTv;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // The argument order differs from the count fragments here: "arg_param1" is the health
            // type and "arg_param2" the device type.
            mHealthType = getArguments().getString("arg_param1");
            mDeviceType = getArguments().getString("arg_param2");
            mFrowWhereType = getArguments().getString("arg_param3");
        }
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_mine_bind_device, null);
        return view;
    }

    @Override
    protected void initView() {
        mTopBar = (RsTopBar) view.findViewById(R.id.top_bar_mine_link_device);
        mDeviceNextBtn = (TextView) view.findViewById(R.id.tv_next_btn_mine_link_device);
        mDevImgIv = (ImageView) view.findViewById(R.id.iv_dev_img_mine_link_device);
        mDevicePayTv = (TextView) view.findViewById(R.id.tv_pay_mine_link_device);
        // 根据设备的类型,显示设备的图片
        if ("device_pc304".equals(mDeviceType)) {
            // A device type that matches none of these branches keeps whatever image the layout
            // sets.
            mDevImgIv.setImageResource(R.drawable.sbcl_xy_0502004_dev_image);
        } else if ("device_ef700b4".equals(mDeviceType)) {
            mDevImgIv.setImageResource(R.drawable.sbcl_pttzc_0502004_dev_image);
        } else if ("device_gs20g".equals(mDeviceType)) {
            mDevImgIv.setImageResource(R.drawable.sbcl_ykb_image);
        } else if ("device_dt_8861".equals(mDeviceType)) {
            mDevImgIv.setImageResource(R.drawable.sbcl_gmtwj_image);
        } else if ("device_bp_88a".equals(mDeviceType)) {
            mDevImgIv.setImageResource(R.drawable.sbcl_mbb_image);
        } else if ("device_pc_80b".equals(mDeviceType)) {
            mDevImgIv.setImageResource(R.drawable.sbcl_krk_image);
        }
        // A missing argument (null) takes the else branch and shows the next button.
        if ("type_from_main_mine".equals(mFrowWhereType)) {
            // 我的界面下方的请连接设备界面
            mDeviceNextBtn.setVisibility(View.GONE);
            // 显示购买按钮
            mDevicePayTv.setBackgroundResource(R.drawable.dl_02_01_tj_button_selector);
            // Text size is given in dip, so it scales with screen density but not with the user's
            // font-size setting.
            mDevicePayTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 22);
            mDevicePayTv.setTextColor(UiUtil.getColor(R.color.white));
            mDevicePayTv.setGravity(Gravity.CENTER);
        } else {
            mDeviceNextBtn.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void initListener() {
        // The left button finishes the host, which must be a MineDevContainerActivity or the cast
        // throws ClassCastException.
        mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
            @Override
            public void onTopBarLeftClick(View v) {
                ((MineDevContainerActivity) mContext).finish();
            }

            @Override
            public void onTopBarRightClick(View v) {

            }
        });
        // Both clicks go to this fragment's onClick, which tells them apart by view id.
        mDeviceNextBtn.setOnClickListener(this);
        mDevicePayTv.setOnClickListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next_btn_mine_link_device:
                // 点击下一步的操作
                nextBtnClick(mDeviceType);
                break;
            case R.id.tv_pay_mine_link_device:
                // Looks up a purchase link for the current user and health type.
                String productUrl = MainHealthAllDataDao.findProductUrl(SharedPreUtil.getUserId(), mHealthType);
                if(productUrl == null){
                    // If the lookup finds no link, a fixed vendor address is used so the button
                    // still opens a page.
                    productUrl = "http://www.vendor.example/";
                }
                // 点击购买
                Intent intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(productUrl));
                // ACTION_VIEW hands the URL to whatever app on the device handles web links.
                UiUtil.startActivity(intent);
                break;
        }
    }

    /**
     * Empty in this class. Subclasses override it to act on the device type when the user taps
     * next.
     */
    public void nextBtnClick(String mDeviceType) {

    }
}
