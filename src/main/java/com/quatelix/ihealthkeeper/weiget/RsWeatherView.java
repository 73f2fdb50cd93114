/*
 * Shows current weather: a description, an icon loaded from an address, a temperature, an
 * air-quality label and a PM2.5 reading with its band label. The layout is inflated into the view
 * and bound by xUtils injection at construction. Each setter writes its value straight to a bound
 * view.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;

public class RsWeatherView extends RelativeLayout {

	private Context mContext;

	/**
	 * 天气描述 和天气图标
	 */
	@ViewInject(R.id.tv_weather_desc)
	TextView mWeatherDescTv;

	@ViewInject(R.id.iv_weather_icon)
	ImageView mWeatherIv;

	@ViewInject(R.id.tv_temp_value)
	TextView mTempValueTv;

	@ViewInject(R.id.tv_quality_desc)
	TextView mQualityDescTv;

	@ViewInject(R.id.tv_pm25_value)
	TextView mPm25ValueTv;
	
	@ViewInject(R.id.tv_pm25_desc)
	TextView mPm25DescTv;

	private String weatherDesc;
	private String weatherIconUrl;
	private String tempValue;
	private String qualityDesc;
	private int pm25Value;
	public RsWeatherView(Context context) {
		this(context, null);
	}

	public RsWeatherView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RsWeatherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;

		initView();

	}

	private void initView() {
		View.inflate(mContext, R.layout.view_rs_weather, this);
		ViewUtils.inject(this);
	}

	private void initData() {

	}

	/**
	 * @param weatherDesc the weatherDesc to set
	 */
	public void setWeatherDesc(String weatherDesc) {
		this.weatherDesc = weatherDesc;
		mWeatherDescTv.setText(weatherDesc);
	}

	/**
	 * @param weatherIconUrl the weatherIconUrl to set
	 */
	public void setWeatherIconId(String weatherIconUrl) {
		this.weatherIconUrl = weatherIconUrl;
		// A new BitmapUtils is built on every call; it loads the image at weatherIconUrl and puts
		// it in the icon view.
		new BitmapUtils(mContext).display(mWeatherIv, weatherIconUrl);
	}

	/**
	 * @param tempValue the tempValue to set
	 */
	public void setTempValue(String tempValue) {
		this.tempValue = tempValue;
		mTempValueTv.setText(this.tempValue);
	}

	/**
	 * @param qualityDesc the qualityDesc to set
	 */
	public void setQualityDesc(String qualityDesc) {
		this.qualityDesc = qualityDesc;
		mQualityDescTv.setText(this.qualityDesc);
	}

	/**
	 * @param pm25Value the pm25Value to set
	 */
	public void setPm25Value(int pm25Value) {
		this.pm25Value = pm25Value;
		
		 String pm = "";
		 
		// Bands include their upper bound: 50 gives "优", 51 gives "良" and 120 gives "轻度". Anything
		// above 250, and any negative value, falls to the last branch.
		if(pm25Value >= 0 && pm25Value <= 50){
			pm = "优";
		}else if(pm25Value > 50 && pm25Value <= 100){
			pm = "良";
		}else if(pm25Value > 100 && pm25Value <= 150){
			pm = "轻度";
		}else if(pm25Value > 150 && pm25Value <= 200){
			pm = "中度";
		}else if(pm25Value > 200 && pm25Value <= 250){
			pm = "严重";
		}else {
			pm = "危险";
		}
		
		// The raw number is shown beside its band label, e.g. 120 next to "轻度".
		mPm25ValueTv.setText(String.valueOf(pm25Value));
		mPm25DescTv.setText(pm);
	}
}
