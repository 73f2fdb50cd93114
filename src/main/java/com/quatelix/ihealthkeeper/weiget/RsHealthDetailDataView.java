/*
 * A row that shows a health reading's name, value and unit. The constructor reads these, plus an
 * isShowHealthWeight flag, from XML attributes. It chooses one of two layouts by the flag, injects
 * the three TextViews and copies the values into them. The setters then update both the field and
 * the matching label, and setHealthDataName also hides the name label when the name is empty.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.utils.LogUtil;

public class RsHealthDetailDataView extends LinearLayout {
	
	@ViewInject(R.id.tv_detail_data_name) TextView mDataNameTv;
	@ViewInject(R.id.tv_detail_data_unit) TextView mDataUnitTv;
	@ViewInject(R.id.tv_detail_data_value) TextView mDataValueTv;
	
	private String healthDataName = "";
	private String healthDataValue = "100";
	private String healthDataUnit = "mmHg";
	/**
	 * The flag is read only in the constructor, so the layout chosen then stays for the life of
	 * the view.
	 */
	private boolean isShowHealthWeight = false;
	
	private Context mContext;

	public RsHealthDetailDataView(Context context) {
		this(context, null);
	}

	public RsHealthDetailDataView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public RsHealthDetailDataView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		
		// getString returns null for a missing attribute, which replaces the "100" and "mmHg"
		// defaults.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RsHealthDetailDataView);
		healthDataName = ta.getString(R.styleable.RsHealthDetailDataView_healthDetailDataName);
		healthDataValue = ta.getString(R.styleable.RsHealthDetailDataView_healthDetailDataValue);
		healthDataUnit = ta.getString(R.styleable.RsHealthDetailDataView_healthDetailDataUnit);
		isShowHealthWeight = ta.getBoolean(R.styleable.RsHealthDetailDataView_isShowHealthWeight, false);
		// The TypedArray is recycled only after all four values are read; it must not be used
		// after this.
		ta.recycle();
		
		initView();
		initData();
	}

	private void initView() {
		// Both layouts must contain the name, unit and value ids, because inject fills the same
		// fields from whichever one was inflated.
		if(isShowHealthWeight) {
			View.inflate(mContext, R.layout.view_item_health_detail_weight_data, this);
		} else {
			View.inflate(mContext, R.layout.view_item_health_detail_data, this);
		}
		ViewUtils.inject(this);
	}
	
	private void initData() {
		// With attributes missing these values are null, and TextView.setText shows null as empty
		// text.
		mDataNameTv.setText(healthDataName);
		mDataUnitTv.setText(healthDataUnit);
		mDataValueTv.setText(healthDataValue);
	}
	
	/**
	 * 设置健康数据名称，为空时隐藏
	 * @param healthDataName
	 */
	public void setHealthDataName(String healthDataName) {
		this.healthDataName = healthDataName;
		LogUtil.d("healthDataName : " + healthDataName);
		// An empty name hides the label; a non-empty name shows it again.
		if(TextUtils.isEmpty(healthDataName)) {
			mDataNameTv.setVisibility(View.GONE);
		} else {
			mDataNameTv.setText(healthDataName);
			mDataNameTv.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 设置各项健康数据数值
	 * @param healthDataValue
	 */
	public void setHealthDataValue(String healthDataValue) {
		// Unlike the name setter, this never changes visibility; an empty value just shows empty
		// text.
		this.healthDataValue = healthDataValue;
		mDataValueTv.setText(healthDataValue);
	}
	
	/**
	 * 设置健康数据单位
	 * @param healthDataUnit
	 */
	public void setHealthDataUnit(String healthDataUnit) {
		this.healthDataUnit = healthDataUnit;
		mDataUnitTv.setText(healthDataUnit);
	}
	
	/**
	 * 隐藏健康数据名称
	 */
	public void setHealthNameHint() {
		// setHealthDataName with a non-empty name shows the label again.
		mDataNameTv.setVisibility(View.GONE);
	}
}
