/*
 * Shows the judgment scale for one health measurement, chosen by the "health_name" string extra,
 * and lets the user open detail pages for it. initData reads the extra into mHealthType, fills one
 * PercentInfoView (two for blood pressure) with labels and boundary values, and sets the top-bar
 * title. onClick reuses mHealthType when it opens a detail page. The views looked up in initView
 * are used by initData and initListener, so both must run after it.
 */
package com.quatelix.ihealthkeeper.health;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.HealthContainerActivity;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.weiget.PercentInfoView;
import com.quatelix.ihealthkeeper.weiget.RsMineItemView;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

public class HealthMedicalExplanationActivity2 extends RsBaseActivity {


    private LinearLayout secondLayout;
    private PercentInfoView infoView;
    private RsTopBar mTopBar;
    private PercentInfoView secondInfoView;
    private String mHealthType; //判定的类型 health_name bloodPressure

    private RsMineItemView mHighView;
    private RsMineItemView mLowView;

    @Override
    public void onClick(View v) {
        // Both cases send the measurement type as arg_param1 and which of the two rows was tapped
        // ("high" or "low") as arg_param2. An id matching neither case still opens the detail
        // page, but with an empty bundle.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.high_lay:
                bundle.putString("arg_param1",mHealthType);
                bundle.putString("arg_param2","high");
                break;
            case R.id.low_lay:
                bundle.putString("arg_param1",mHealthType);
                bundle.putString("arg_param2","low");
                break;
        }
        HealthContainerActivity.startA(bundle, HealthContainerActivity.HealthPageType.HEALTH_KNOWLEDGE_DETAIL_FRAGMENT);
    }

    @Override
    public void initContentView() {
        setContentView(R.layout.activity_health_explanation2);
    }

    @Override
    public void initView() {
        mTopBar = (RsTopBar) findViewById(R.id.top_bar_health_explanation);
        infoView = (PercentInfoView) findViewById(R.id.f_health_per);
        secondInfoView = (PercentInfoView) findViewById(R.id.s_health_per);
        secondLayout = (LinearLayout) findViewById(R.id.second_perlay);
        mHighView = (RsMineItemView) findViewById(R.id.high_lay);
        mLowView = (RsMineItemView) findViewById(R.id.low_lay);
    }

    @Override
    public void initData() {
        // The string read here keys every branch below and the detail page opened from onClick.
        if (getIntent() != null) {
            mHealthType = getIntent().getStringExtra("health_name");
        }
        // Generic title, kept when the type matches none of the branches below; in that case no
        // bar is initialised.
        String titleName = "指标判定详情";

        // Only this branch makes secondLayout visible. Both bars share the same four labels: the
        // first gets boundaries 90/120/139 and the second 60/80/89.
        if (mHealthType.equals("bloodPressure")) {
            secondLayout.setVisibility(View.VISIBLE);
            String[] datas = {"偏低", "正常", "正常高值", "偏高"};
            String[] pres = {"90", "120", "139"};
            infoView.initViewParam(datas, pres, "高压");
            String[] lowPres = {"60", "80", "89"};
            secondInfoView.initViewParam(datas, lowPres, "低压");
            titleName = "血压判定标准";

        } else if (mHealthType.equals("temperature")) {
            // Each branch passes one fewer boundary than labels. For example, the five temperature
            // labels come with four boundaries: 36, 37.2, 38 and 39.
            String[] datas = {"偏低", "正常", "低热", "中度发热", "高热"};
            String[] pres = {"36", "37.2", "38", "39"};
            infoView.initViewParam(datas, pres, "体温");
            titleName = "体温判定标准";

        } else if (mHealthType.equals("bloodGlucose")) {
            String[] datas = {"偏低", "正常", "偏高"};
            String[] pres = {"3.9", "6.1"};
            infoView.initViewParam(datas, pres, "血糖");
            titleName = "血糖判定标准";

        } else if (mHealthType.equals("oxygen")) {
            String[] datas = {"偏低", "正常", "偏高"};
            String[] pres = {"95", "98"};
            infoView.initViewParam(datas, pres, "血氧");
            titleName = "血氧判定标准";

        } else if (mHealthType.equals("ECG")) {
            String[] datas = {"过慢", "稍慢", "正常", "稍快", "过快"};
            String[] pres = {"50", "59", "100", "120"};
            infoView.initViewParam(datas, pres, "心电");
            titleName = "心电判定标准";

        } else if (mHealthType.equals("weight")) {
            String[] datas = {"偏轻", "正常", "偏重", "肥胖", "非常肥胖"};
            String[] pres = {"18.5", "25", "28", "32"};
            infoView.initViewParam(datas, pres, "BMI");
            titleName = "体重判定标准";

        }
        mTopBar.setCenterText(titleName);
    }

    @Override
    public void initListener() {
        // Both rows route taps to this activity's onClick, which tells them apart by view id.
        mLowView.setOnClickListener(this);
        mHighView.setOnClickListener(this);
        // A tap on the right side of the top bar does nothing; a tap on the left closes the page.
        mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
            @Override
            public void onTopBarRightClick(View v) {

            }

            @Override
            public void onTopBarLeftClick(View v) {
                finish();
            }
        });
    }
}
