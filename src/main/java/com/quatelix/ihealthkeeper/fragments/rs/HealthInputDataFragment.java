/*
 * Provides a manual entry form for one health measurement, whose type comes from the "arg_param1"
 * argument. initView relabels the form for that type and shows a second input only for blood
 * pressure. The next button gathers the entered values and the test time, turns them into a
 * HealthReportData through the value view and sends it to the presenter. When the presenter calls
 * handleData, the fragment opens the detail page with the type and the report, then closes itself.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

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
import com.quatelix.ihealthkeeper.presenter.view.HealthInputDataView;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.RsHealthInputDataView;
import com.quatelix.ihealthkeeper.weiget.RsHealthInputDateView;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

public class HealthInputDataFragment extends RsBaseFragment<HealthInputDataPresenter> implements HealthInputDataView{

    @ViewInject(R.id.top_bar_health_input_data)
    RsTopBar mTopBar;
    @ViewInject(R.id.tv_next_btn_health_input_data)
    TextView mNextBtn;
    @ViewInject(R.id.view_health_input_data_time)
    RsHealthInputDateView mHealthTimeView;
    @ViewInject(R.id.view_health_input_data_value)
    RsHealthInputDataView mHealthValueView;
    @ViewInject(R.id.view_health_input_data_value2)
    RsHealthInputDataView mHealthValue2View;

    private String mHealthType;

    public static HealthInputDataFragment instance(Bundle bundle){
        HealthInputDataFragment fragment = new HealthInputDataFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @OnClick({R.id.tv_next_btn_health_input_data})
    void operate(View view) {
        switch (view.getId()) {
            case R.id.tv_next_btn_health_input_data:
                String healthValue = mHealthValueView.getHealthDataValue();
                String healthValue2 = mHealthValue2View.getHealthDataValue();
                // The server-format time feeds the assessment. Afterwards rs_time is replaced with
                // the time from getTestTime.
                String healthTestTime = mHealthTimeView.getSeverNeedFormatTime();
                HealthReportAllData.HealthReportData healthReportData = mHealthValueView.assessHealthDataValue(mHealthType, healthTestTime, healthValue, healthValue2);
                LogUtil.d("gyw :: " + healthReportData);
                // A null result from assessHealthDataValue means nothing is reported and the form
                // stays as it is.
                if (healthReportData != null) {
                    healthReportData.rs_time = mHealthTimeView.getTestTime();
                    p.reportHealthData(healthReportData);
                }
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
        view = inflater.inflate(R.layout.fragment_health_input_data, null);
        return view;
    }

    @Override
    public void initView() {
        // The defaults are the blood-pressure strings. A type that matches no case keeps the
        // blood-pressure title and the high-pressure label, with the second input left as the
        // layout sets it.
        String healthTitleName, healthItemName, healthItemName2;
        healthTitleName = healthItemName = UiUtil.getString(R.string.rs_main_health_input_high_bloodPressure);
        healthItemName2 = UiUtil.getString(R.string.rs_main_health_input_low_bloodPressure);
        healthTitleName = UiUtil.getString(R.string.rs_main_health_bloodPressure);
        // mHealthType must not be null here, because a switch on a null String throws
        // NullPointerException.
        switch (mHealthType) {
            case "weight":
                healthTitleName = UiUtil.getString(R.string.rs_main_health_weight);
                healthItemName = UiUtil.getString(R.string.rs_main_health_input_weight);
                break;
            case "oxygen":
                healthTitleName = UiUtil.getString(R.string.rs_main_health_oxygen);
                healthItemName = UiUtil.getString(R.string.rs_main_health_input_oxygen);
                break;
            case "bloodPressure":
                // Only blood pressure uses the second input, for the low reading; both inputs
                // switch to the blood-pressure input type.
                mHealthValue2View.setVisibility(View.VISIBLE);
                healthTitleName = UiUtil.getString(R.string.rs_main_health_bloodPressure);
                healthItemName = UiUtil.getString(R.string.rs_main_health_input_high_bloodPressure);
                healthItemName2 = UiUtil.getString(R.string.rs_main_health_input_low_bloodPressure);
                mHealthValue2View.setHealthDataHintValue(healthItemName2);
                mHealthValueView.setinputType("bloodPressure");
                mHealthValue2View.setinputType("bloodPressure");
                break;
            case "bloodGlucose":
                healthTitleName = UiUtil.getString(R.string.rs_main_health_bloodGlucose);
                healthItemName = UiUtil.getString(R.string.rs_main_health_input_bloodGlucose);
                break;
            case "ECG":
                healthTitleName = UiUtil.getString(R.string.rs_main_health_ECG);
                healthItemName = UiUtil.getString(R.string.rs_main_health_input_ECG);
                break;
            case "temperature":
                healthTitleName = UiUtil.getString(R.string.rs_main_health_temperature);
                healthItemName = UiUtil.getString(R.string.rs_main_health_input_temperature);
                break;
        }

        mTopBar.setCenterText(healthTitleName);
        // The first input's hint is always set here, after the switch, from whichever label was
        // chosen.
        mHealthValueView.setHealthDataHintValue(healthItemName);
    }

    @Override
    public void initData() {
        p = new HealthInputDataPresenter(mContext, this);
    }

    @Override
    public void initListener() {
        mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
            @Override
            public void onTopBarRightClick(View v) {
            }

            @Override
            public void onTopBarLeftClick(View v) {
                ((HealthContainerActivity)mContext).finish();
            }
        });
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
        // The type and the reported data go to the detail page as "arg_param1" and a serializable
        // "arg_param2".
        Bundle bundle = new Bundle();
        bundle.putString("arg_param1", mHealthType);
        bundle.putSerializable("arg_param2", healthReportData);
        // The form is finished after the detail page starts, so going back does not return to the
        // submitted form.
        HealthContainerActivity.startA(bundle, HealthContainerActivity.HealthPageType.HEALTH_DETAIL_FRAGMENT);
        ((HealthContainerActivity)mContext).finish();
    }
}
