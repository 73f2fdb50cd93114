/*
 * Displays body-composition readings from a weighing device and lets the user submit them. Device
 * events arrive through EventBus, which is registered only between onResume and onPause: String
 * events report connection status and a HealthReportData event carries a measurement. Two flags
 * hold the page state. isCanFinish stays true until a measurement arrives, and while it is true a
 * lost connection or a missing device closes the page. isModify becomes true once a measurement is
 * shown, which makes leaving ask for confirmation, and both flags are reset in handleData after
 * the presenter call started by the next button.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.HealthContainerActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData;
import com.quatelix.ihealthkeeper.presenter.HealthInputDataPresenter;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.weiget.RsHealthDetailDataView;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

import de.greenrobot.event.EventBus;

public class HealthDeviceTestWeightFragment extends BaseDeviceFragment {

    private String mHealthType;
    @ViewInject(R.id.top_bar_health_device_test_weight)
    RsTopBar mTopBar;
    @ViewInject(R.id.view_health_detail_value_bmi)
    RsHealthDetailDataView mHealthBmiView;
    @ViewInject(R.id.view_health_detail_value_bmr)
    RsHealthDetailDataView mHealthBmrView;
    @ViewInject(R.id.view_health_detail_value2_guliang)
    RsHealthDetailDataView mHealthGuliangView;
    @ViewInject(R.id.view_health_detail_value2_jirou)
    RsHealthDetailDataView mHealthJirouView;
    @ViewInject(R.id.view_health_detail_value2_neizang)
    RsHealthDetailDataView mHealthNeizangView;
    @ViewInject(R.id.view_health_detail_value_shuifen)
    RsHealthDetailDataView mHealthShuifenView;
    @ViewInject(R.id.view_health_detail_value_weight)
    RsHealthDetailDataView mHealthWeightView;
    @ViewInject(R.id.view_health_detail_value_zhifang)
    RsHealthDetailDataView mHealthZhifangView;
    @ViewInject(R.id.tv_time_health_detail)
    TextView mHealthTimeTv;
    @ViewInject(R.id.tv_judge_health_detail)
    TextView mHealthJudgeTv;
    @ViewInject(R.id.tv_next_btn_health_detail)
    TextView mNextBtn;

    /**
     * Latest measurement from the event bus; the next button submits it, and it may be null if a
     * null payload was posted.
     */
    private HealthReportAllData.HealthReportData mHealthData;
    /**
     * True while no measurement has arrived, or again after handleData; it lets status events hide
     * the next button and close the page.
     */
    private boolean isCanFinish = true;
    /**
     * True from the moment a measurement is displayed until handleData runs; it decides whether
     * leaving needs confirmation.
     */
    private boolean isModify = false;

    /**
     * Status values recognised by the String event handler; any other string only hides the next
     * button.
     */
    public static final String TYPE_SUCCESS_CONNECTION = "success";
    public static final String TYPE_FAILED_CONNECTION = "failed";
    public static final String TYPE_DATA_ERROR_CONNECTION = "dataError";
    public static final String TYPE_FIND_NOT_DEVICE_CONNECTION = "findNotDevice";

    @OnClick({R.id.tv_next_btn_health_detail})
    void operate(View view) {
        switch (view.getId()) {
            case R.id.tv_next_btn_health_detail:
                // A null measurement is not sent; a toast tells the user there is no checkup data
                // yet.
                if (mHealthData != null) {
                    p.reportHealthData(mHealthData);
                } else {
                    ToastUtil.showShortToast(mContext, "您还没有体检数据, 快去体检吧");
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mHealthType = getArguments().getString("arg_param1");
        }
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        view = inflater.inflate(R.layout.fragment_health_device_test_weight, null);
        return view;
    }

    @Override
    protected void initView() {
    }

    @Override
    protected void initData() {
        p = new HealthInputDataPresenter(mContext, this);
    }

    @Override
    protected void initListener() {
        // Mirrors the system back key, so both exits go through the same confirmation check.
        mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
            @Override
            public void onTopBarRightClick(View v) {
            }

            @Override
            public void onTopBarLeftClick(View v) {
                finishCrrentPage();
            }
        });

        ((HealthContainerActivity) mContext).setOnRsBackPressedListener(this);
    }

    private void finishCrrentPage() {
        // With unsubmitted data a dialog asks before closing; the cancel button has no listener,
        // so it only dismisses the dialog.
        if (isModify) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("\r\n您的测量数据还没提交, 确定退出?\r\n");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((HealthContainerActivity) mContext).finish();
                }
            });
            builder.setNegativeButton("取消", null);
            builder.show();
        } else {
            ((HealthContainerActivity) mContext).finish();
        }
    }

    private void handleHealthReportData(HealthReportAllData.HealthReportData healthData) {
        if (healthData != null) {
            LogUtil.d(" healthData >>>>>>>>>>>>>>>>>>>>>>>>>>   " + healthData.toString());
            // The value must hold at least eight slash-separated fields, in the order weight, BMI,
            // fat, muscle, water, bone, BMR and visceral; fewer fields throw
            // ArrayIndexOutOfBoundsException.
            String[] value = healthData.value.split("/");
            mHealthWeightView.setHealthDataValue(value[0]);
            mHealthBmiView.setHealthDataValue(value[1]);
            mHealthZhifangView.setHealthDataValue(value[2]);
            mHealthJirouView.setHealthDataValue(value[3]);
            mHealthShuifenView.setHealthDataValue(value[4]);
            mHealthGuliangView.setHealthDataValue(value[5]);
            mHealthBmrView.setHealthDataValue(value[6]);
            mHealthNeizangView.setHealthDataValue(value[7]);
            mHealthJudgeTv.setText(healthData.judge);
            mHealthTimeTv.setText(healthData.rs_time);
            // Marks the shown data as unsubmitted until handleData clears it.
            isModify = true;
        } else {
            ToastUtil.showShortToast(mContext, "没有产生测量数据");
        }
    }

    public static RsBaseFragment instance(Bundle bundle) {
        HealthDeviceTestWeightFragment fragment = new HealthDeviceTestWeightFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Before any measurement, each status event hides the next button. A failure or a missing
     * device then closes the page. After a measurement, isCanFinish is false, so the page stays
     * open and the data can still be submitted.
     */
    public void onEventMainThread(String param) {
        if (isCanFinish) {
            mNextBtn.setVisibility(View.GONE);
        }
        switch (param) {
            case TYPE_SUCCESS_CONNECTION:
                mHealthJudgeTv.setText("连接成功");
                break;
            case TYPE_FAILED_CONNECTION:
                mHealthJudgeTv.setText("连接断开");
                ToastUtil.showShortToast(mContext, "连接断开");
                if (isCanFinish) {
                    ((HealthContainerActivity) mContext).finish();
                }
                break;
            case TYPE_DATA_ERROR_CONNECTION:
                mHealthJudgeTv.setText("数据错误");
                break;
            case TYPE_FIND_NOT_DEVICE_CONNECTION:
                mHealthJudgeTv.setText("未搜索到设备");
                ToastUtil.showShortToast(mContext, "未搜索到设备");
                if (isCanFinish) {
                    ((HealthContainerActivity) mContext).finish();
                }
                break;
        }

    }

    /**
     * Even a null payload makes the button visible and stops the automatic close. In that case
     * handleHealthReportData only shows a toast, and pressing next shows the no-data toast.
     */
    public void onEventMainThread(HealthReportAllData.HealthReportData healthData) {
        mHealthData = healthData;
        mNextBtn.setVisibility(View.VISIBLE);
        isCanFinish = false;
        handleHealthReportData(healthData);
    }

    @Override
    public void showProgress() {
        showRsProgress();
    }

    @Override
    public void hideProgress() {
        dismissRsProgress();
    }

    @Override
    public void handleData(HealthReportAllData.HealthReportData healthReportData) {
        // Returns the page to the state it had before any measurement: no next button, no exit
        // prompt, and auto-close on disconnect enabled again.
        mNextBtn.setVisibility(View.GONE);
        isModify = false;
        isCanFinish = true;
    }

    @Override
    public void onRsBackPrressed() {
        finishCrrentPage();
    }
}
