/*
 * Shows three sport figures, calories, distance and active time, in text views that are inflated
 * from one layout and bound by xUtils injection. Each setter stores the string and writes it to
 * its view, and each getter returns the stored string.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;

/**
 * 运动页面底部 显示运动里程等相关信息
 */
public class RsSportValueBottomView extends LinearLayout {

	private Context mContext;

	@ViewInject(R.id.tv_calories_value)
	TextView mCaloriesTv;

	@ViewInject(R.id.tv_distance_value)
	TextView mDistanceTv;

	@ViewInject(R.id.tv_acttime_value)
	TextView mActTimeTv;

	/**
	 * Getters return "0" until the matching setter runs; the views keep their inflated text until
	 * then.
	 */
	private String caloriesValue = "0";
	private String distanceValue = "0";
	private String acttimeValue = "0";

	public RsSportValueBottomView(Context context) {
		this(context, null);
	}

	public RsSportValueBottomView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RsSportValueBottomView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;

		initView();
		initData();
	}

	private void initView() {
		View.inflate(mContext, R.layout.view_bottom_sport_value, this);
		// Must run before any setter, since the setters write straight to the injected views.
		ViewUtils.inject(this);
	}

	private void initData() {

	}

	/**
	 * @return the caloriesValue
	 */
	public String getCaloriesValue() {
		return caloriesValue;
	}

	/**
	 * @param caloriesValue
	 *            the caloriesValue to set
	 */
	public void setCaloriesValue(String caloriesValue) {
		// The string is shown as given, with no unit or number formatting added here.
		this.caloriesValue = caloriesValue;
		mCaloriesTv.setText(this.caloriesValue);
	}

	/**
	 * @return the distanceValue
	 */
	public String getDistanceValue() {
		return distanceValue;
	}

	/**
	 * @param distanceValue
	 *            the distanceValue to set
	 */
	public void setDistanceValue(String distanceValue) {
		this.distanceValue = distanceValue;
		mDistanceTv.setText(this.distanceValue);
	}

	/**
	 * @return the acttimeValue
	 */
	public String getActtimeValue() {
		return acttimeValue;
	}

	/**
	 * @param acttimeValue
	 *            the acttimeValue to set
	 */
	public void setActtimeValue(String acttimeValue) {
		this.acttimeValue = acttimeValue;
		mActTimeTv.setText(this.acttimeValue);
	}
}
