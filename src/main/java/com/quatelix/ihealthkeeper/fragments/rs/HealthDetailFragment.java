/*
 * Shows the details of one health report taken from the fragment arguments. onCreate reads the
 * health type and the serialized report. initView splits the report value on "/" and fills the
 * main value view, the judgement and the time; for blood pressure it also fills and shows a second
 * value view. The top bar's left button finishes the hosting activity.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.HealthContainerActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.RsHealthDetailDataView;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

public class HealthDetailFragment extends RsBaseFragment {
	@ViewInject(R.id.top_bar_health_detail)
	RsTopBar mTopBar ;
	@ViewInject(R.id.tv_device_desc_health_detail)
	TextView mDeviceDescTv ;
	@ViewInject(R.id.tv_judge_health_detail)
	TextView mHealthJudgeTv ;
	@ViewInject(R.id.tv_time_health_detail)
	TextView mHealthTimeTv ;
	@ViewInject(R.id.view_health_detail_value)
	RsHealthDetailDataView mHealthDetailView ;
	@ViewInject(R.id.view_health_detail_value2)
	RsHealthDetailDataView mHealthDetail2View ;
	
	private String mHealthType;
	private HealthReportAllData.HealthReportData mHealthReportData ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments both fields stay null, and initView fills nothing.
		if(getArguments() != null){
			mHealthType = getArguments().getString("arg_param1");
			mHealthReportData = (HealthReportAllData.HealthReportData) getArguments().getSerializable("arg_param2") ;
		}
	}
	
	@Override
	protected View initContentView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_health_detail, null);
		return view;
	}

	@Override
	protected void initView() {
		if(mHealthReportData !=null){
			// For blood pressure "130/85", the main view shows 130 as high and the second view
			// shows 85 as low, both in the blood pressure unit. Other types use only the first
			// part and keep the blank name " ".
			String[] valueArr = mHealthReportData.value.split("/");
			String name = " ";
			String value = valueArr[0];
			String unit = "" ;
			switch (mHealthType) {
			case  "bloodPressure":
				value = valueArr[0];
				unit = UiUtil.getString(R.string.rs_main_health_bloodPressure_unit);
				name = UiUtil.getString(R.string.rs_main_health_detail_high_bloodPressure);
				
				// The second view is made visible only here. Other types leave it as the layout
				// sets it.
				mHealthDetail2View.setVisibility(View.VISIBLE);
				mHealthDetail2View.setHealthDataName(UiUtil.getString(R.string.rs_main_health_detail_low_bloodPressure));
				mHealthDetail2View.setHealthDataValue(valueArr[1]);
				mHealthDetail2View.setHealthDataUnit(UiUtil.getString(R.string.rs_main_health_bloodPressure_unit));
				break;
			case  "oxygen":
				value = valueArr[0];
				unit = UiUtil.getString(R.string.rs_main_health_oxygen_unit);
				break;
			case  "weight":
				value = valueArr[0];
				unit = UiUtil.getString(R.string.rs_main_health_weight_unit);
				break;
			case  "bloodGlucose":
				value = valueArr[0];
				unit = UiUtil.getString(R.string.rs_main_health_bloodGlucose_unit);
				break;
			case  "ECG":
				value = valueArr[0];
				unit = UiUtil.getString(R.string.rs_main_health_ECG_unit);
				break;
			case  "temperature":
				value = valueArr[0];
				unit = UiUtil.getString(R.string.rs_main_health_temperature_unit);
				break;
			}
			LogUtil.d("  name : "+name+"  value : "+value+"  unit  :"+unit);
			mHealthDetailView.setHealthDataName(name);
			mHealthDetailView.setHealthDataValue(value);
			mHealthDetailView.setHealthDataUnit(unit);
			mHealthJudgeTv.setText(mHealthReportData.judge);
			// rs_time is shown exactly as stored, with no formatting.
			mHealthTimeTv.setText(mHealthReportData.rs_time);
		}
		
	}
	
	@Override
	protected void initListener() {
		mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
			
			@Override
			public void onTopBarRightClick(View v) {
				
			}
			
			// Casts the context to HealthContainerActivity, so this fragment must be hosted there
			// or the click throws ClassCastException.
			@Override
			public void onTopBarLeftClick(View v) {
				((HealthContainerActivity)mContext).finish() ;
				
			}
		});
		
	}
	
	/**
	 * Nothing is loaded here, because all the data comes from the arguments.
	 */
	@Override
	protected void initData() {
		
	}
	
	/**
	 * The bundle must carry the health type under arg_param1 and a serializable HealthReportData
	 * under arg_param2, the keys onCreate reads.
	 */
	public static HealthDetailFragment instance(Bundle bundle){
		HealthDetailFragment  fragment = new HealthDetailFragment() ;
		fragment.setArguments(bundle);
		return fragment ;
	}
}
