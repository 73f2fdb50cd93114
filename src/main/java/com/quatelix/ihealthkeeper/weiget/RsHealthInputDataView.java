/*
 * Wraps one numeric entry field, with a name label and a unit label, and turns typed readings into
 * a HealthReportAllData.HealthReportData record. The constructor reads the name, value, hint and
 * unit from XML attributes, inflates the layout, binds the children with xUtils, then pushes the
 * name, unit and hint into them with both labels hidden. Callers pick the keyboard with
 * setinputType, read the trimmed text with getHealthDataValue, and pass the strings to
 * assessHealthDataValue. That method checks range and form, shows a toast and returns null when a
 * check fails, and otherwise fills in value, judge, isalarm and type.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData;
import com.quatelix.ihealthkeeper.utils.CheckDataRange;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import java.util.regex.Pattern;

/**
 * 输入页面  数据输入的 view
 * */
public class RsHealthInputDataView extends LinearLayout {

	private Context mContext;
	@ViewInject(R.id.tv_input_data_name)TextView mDataNameTv;
	@ViewInject(R.id.tv_input_data_unit)TextView mDataUnitTv;
	@ViewInject(R.id.et_input_data_value)EditText mDataValueEt;
	
	private String healthDataName = "Health";
	/**
	 * Copies of what was pushed into the child views; getHealthDataValue reads the EditText
	 * itself, not this field.
	 */
	private String healthDataValue = "100";
	private String healthDataHintValue = "请输入";
	private String healthDataUnit;
	
	public RsHealthInputDataView(Context context) {
		this(context,null);
	}
	public RsHealthInputDataView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public RsHealthInputDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		// A missing attribute yields null and replaces the field default.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RsHealthInputDataView);
		healthDataName= ta.getString(R.styleable.RsHealthInputDataView_healthInputDataName);
		healthDataValue = ta.getString(R.styleable.RsHealthInputDataView_healthInputDataValue);
		healthDataHintValue = ta.getString(R.styleable.RsHealthInputDataView_healthInputDataHintValue);
		healthDataUnit = ta.getString(R.styleable.RsHealthInputDataView_healthInputDataUnit);
		ta.recycle();
		// initView must run before initData, because the injected view fields stay null until
		// ViewUtils.inject binds them.
		initView();
		initData();
	}

	private void initView(){
		View.inflate(mContext,R.layout.view_item_health_input_data, this);
		// Binds the @ViewInject fields to children of the layout just inflated into this view.
		ViewUtils.inject(this);
	}
	/**设置各项值*/
	private void initData(){
		mDataNameTv.setText(healthDataName);
		mDataUnitTv.setText(healthDataUnit);
		// Both labels start hidden; setHealthDataName shows the name label again, and no method
		// here shows the unit label.
		mDataNameTv.setVisibility(View.GONE);
		mDataUnitTv.setVisibility(View.GONE);
		mDataValueEt.setHint(healthDataHintValue);
	}
	
	
	public void setHealthDataValue(String healthDataValue) {
		this.healthDataValue = healthDataValue;
		mDataValueEt.setText(healthDataValue);
	}
	public void setHealthDataHintValue(String healthDataHintValue) {
		this.healthDataHintValue = healthDataHintValue;
		mDataValueEt.setHint(healthDataHintValue);
	}
	public void setHealthDataName(String healthDataName) {
		this.healthDataName = healthDataName;
		mDataNameTv.setVisibility(View.VISIBLE);
		mDataNameTv.setText(healthDataName);
	}
	public void setHealthDataUnit(String healthDataUnit){
		this.healthDataUnit = healthDataUnit;
		mDataUnitTv.setText(healthDataName);
		mDataUnitTv.setText(healthDataUnit);
	}
	/**获取输入的内容*/
	public String getHealthDataValue() {
		// Trimmed, so input made only of spaces comes back as an empty string.
		return mDataValueEt.getText().toString().trim();
	}
	/**获取输入的内容,确保是正确数据形式,若错误,弹吐司提示*/
	public HealthReportAllData.HealthReportData assessHealthDataValue(String healthType,String time,String... values){
		// values[0] is the main reading; for bloodPressure, values[1] is the second reading and
		// must exist in the array.
		HealthReportAllData.HealthReportData healthReportData = new HealthReportAllData.HealthReportData();
		healthReportData.name = healthType;
		healthReportData.collect_time = time;//这个时间是输入界面传进来的
		String healthValue =values[0];
		String health2Value ="";
		// If either blood pressure reading is empty, value stays unset and the empty check further
		// down reports incomplete data.
		if("bloodPressure".equals(healthType)){
			health2Value =values[1];
			if(!TextUtils.isEmpty(healthValue)&&!TextUtils.isEmpty(health2Value)){
				// checkDataRange returns an empty string for an accepted number and a message
				// otherwise; here the message is shown with the marker for the high reading.
				if(!"".equals(CheckDataRange.checkDataRange(healthType, Float.parseFloat(healthValue)))){
					ToastUtil.showLongToast(mContext,"高"+CheckDataRange.checkDataRange(healthType, Float.parseFloat(healthValue)));
					return null;
				}
				if(!"".equals(CheckDataRange.checkDataRange(healthType, Float.parseFloat(health2Value)))){
					ToastUtil.showLongToast(mContext,"低"+CheckDataRange.checkDataRange(healthType, Float.parseFloat(health2Value)));
					return null;
				}
				// Equal readings pass; 120 and 80 pass, while 80 and 120 are rejected.
				if(Float.parseFloat(healthValue)<Float.parseFloat(health2Value)){
					ToastUtil.showLongToast(mContext,"高压值应该大于低压值，请重新输入。");
					return null;
				}
				// A second reading without a decimal point must not start with 0; "80" matches the
				// pattern, while "080" fails on its first character.
				if(!health2Value.contains(".")&&!Pattern.matches("^[^0]+\\d*$", health2Value)){
					ToastUtil.showShortToast(UiUtil.getContext(), "整数不能以0开头，请重新输入。");
					return null;
				}
				// Stored as high and low joined by a slash, for example "120/80".
				healthReportData.value=healthValue+"/"+health2Value;
			}
		}else{
			if(!TextUtils.isEmpty(healthValue)){
				// A leading or trailing point, as in ".5" or "5.", is rejected before any parsing.
				if(healthValue.endsWith(".")||healthValue.startsWith(".")){
					ToastUtil.showLongToast(mContext,"不能以小数点开头或结尾!");
					return null;
				}else if(!"".equals(CheckDataRange.checkDataRange(healthType, Float.parseFloat(healthValue)))){
					ToastUtil.showLongToast(mContext,CheckDataRange.checkDataRange(healthType, Float.parseFloat(healthValue)));
					return null;
				}
				
			}
			// An empty reading is copied unchanged, so the check below catches it.
			healthReportData.value=healthValue;
		}
		// An empty value here covers both a missing single reading and a blood pressure pair with
		// either part empty.
		if(TextUtils.isEmpty(healthReportData.value)){
			ToastUtil.showShortToast(mContext, "请输入完整数据");
			healthReportData = null;
		}else{
			if(healthType.equals("bloodPressure")){
				// Judgement and alarm use both readings, parsed straight from values.
				healthReportData.judge = CheckDataRange.CheckBloodPressure(Float.parseFloat(values[0]), Float.parseFloat(values[1]));
				healthReportData.isalarm = CheckDataRange.CheckBloodPressureAlarm(Float.parseFloat(values[0]), Float.parseFloat(values[1]));
			} else if("weight".equals(healthType)){
				float tempWeight;
				float tempHeight;
				float tempBmi;
				tempWeight = Float.parseFloat(healthValue);
				tempHeight = SharedPreUtil.getBodyHight();
				// The factor 10000 turns a height in centimetres into the usual BMI: a weight of
				// 70 and a height of 175 give 70/30625*10000 ≈ 22.9.
				tempBmi = tempWeight/(tempHeight*tempHeight)*10000;
				LogUtil.d("dbg :  tempWeight : "+tempWeight+" tempHeight :  "+tempHeight+" tempBmi: "+tempBmi);
				healthReportData.judge = CheckDataRange.CheckBmi(tempBmi);
				healthReportData.isalarm = CheckDataRange.CheckBmiAlarm(tempBmi);
			}else{
				healthReportData.judge = CheckDataRange.checkData(healthType, healthValue);
				healthReportData.isalarm = CheckDataRange.checkDataAlarm(healthType, healthValue);
			}
			// Passes when the first character is not 0, or when a point sits in the second
			// position, as in "0.5". "05" and "0" fail and return null after judge and isalarm
			// were already set. For blood pressure this tests the first reading.
			if(Pattern.matches("^[^0]+.*$", healthValue)||(healthValue.contains(".")&&1==healthValue.indexOf("."))){
				// Marks the record as entered by hand.
				healthReportData.type = "manual";
			}else{
				ToastUtil.showShortToast(UiUtil.getContext(), "整数不能以0开头，请重新输入。");
				healthReportData = null;
			}
		}
		return healthReportData;
	}
	
	/**设置输入的类型*/
	public void setinputType(String healthType){
		// Decimal keyboard by default; blood pressure readings are whole numbers, so that type
		// drops the decimal flag.
		int inputType=InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_DECIMAL;
		if("bloodPressure".equals(healthType)){
			inputType=InputType.TYPE_CLASS_NUMBER;
		}
		mDataValueEt.setInputType(inputType);
	}
	
}
