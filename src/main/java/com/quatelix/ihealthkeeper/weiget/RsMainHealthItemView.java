/*
 * Shows one health reading on the main screen as an icon, a name, a value and a unit, each set
 * from XML attributes and later from setters. The constructor reads the attributes through the
 * theme with the given default style, inflates the layout, binds the children with xUtils and
 * copies the values in. The value's text size follows its content: the "_" placeholder is drawn
 * small and a real reading large. Its colour can be switched between a normal colour and an alarm
 * colour from an alarm flag.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.utils.UiUtil;

/**
 * 主界面下的 血压,血糖  图标view
 * */
public class RsMainHealthItemView extends RelativeLayout {

	private Context mContext;
	@ViewInject(R.id.iv_health_item_icon)ImageView mHealthIconIv;
	@ViewInject(R.id.tv_health_item_name)TextView mHealthNameTv;
	@ViewInject(R.id.tv_health_item_value)TextView mHealthValueTv;
	@ViewInject(R.id.tv_health_item_unit)TextView mHealthUnitTv;
	@ViewInject(R.id.rl_health_item)RelativeLayout mHealthItemRl;
	
	private int healthIconId;
	private String healthName = "Health";
	/**
	 * "_" marks a missing reading; setTextTypeface looks for it to choose the small size.
	 */
	private String healthValue = "_";
	private String healthUnit;
	private int healhtNameColor;
	private int healhtValueColor;
	private int healhtUnitColor;
	
	public RsMainHealthItemView(Context context) {
		this(context,null);
	}
	public RsMainHealthItemView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public RsMainHealthItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		
		TypedArray ta = mContext.getTheme().obtainStyledAttributes(attrs,R.styleable.RsMainHealthItemView, defStyle, 0);
		// Falls back to the launcher icon when no icon attribute is given.
		healthIconId= ta.getResourceId(R.styleable.RsMainHealthItemView_healthIconSrc,R.drawable.ic_launcher);
		healthName = ta.getString(R.styleable.RsMainHealthItemView_healthItemName);
		healthValue = ta.getString(R.styleable.RsMainHealthItemView_healthItemValue);
		healthUnit = ta.getString(R.styleable.RsMainHealthItemView_healthItemUnit);
		// Name and unit fall back to a fixed colour, and the value falls back to the top bar's
		// start colour.
		healhtNameColor = ta.getColor(R.styleable.RsMainHealthItemView_healthItemNameColor,0xff888888);
		healhtValueColor = ta.getColor(R.styleable.RsMainHealthItemView_healthItemValueColor,UiUtil.getColor(R.color.topbar_start_color));
		healhtUnitColor = ta.getColor(R.styleable.RsMainHealthItemView_healthItemUnitColor,0xff888888);
		ta.recycle();
		initView();
		initData();
	}

	private void initView(){
		View.inflate(mContext,R.layout.view_item_health_main, this);
		ViewUtils.inject(this);
	}
	/**设置各项值*/
	private void initData() {
		mHealthIconIv.setImageResource(healthIconId);
		mHealthNameTv.setText(healthName);
		mHealthNameTv.setTextColor(healhtNameColor);
		// The size depends only on healthValue, so it can be chosen before the text is set.
		setTextTypeface();
		mHealthValueTv.setText(healthValue);
		mHealthValueTv.setTextColor(healhtValueColor);
		mHealthUnitTv.setText(healthUnit);
		mHealthUnitTv.setTextColor(healhtUnitColor);
	}
	/**当有值时 , 变大字体*/
	private void setTextTypeface() {
		// A null value, for example when the attribute is missing, leaves the layout's own text
		// size as it is.
		if(healthValue!=null){
			// Any value containing an underscore counts as empty: "_" gets 18dp and "120" gets
			// 40dp.
			if(healthValue.contains("_")){//若是none,则显示小字体
				mHealthValueTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
			}else{//若不是none,则显示大字体
				mHealthValueTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 40);
			}
		}
	}
	/**设置监测值*/
	public void setHealthValue(String healthValue) {
		this.healthValue = healthValue;
		mHealthValueTv.setText(healthValue);
		// The size is recomputed on each update, so switching between the placeholder and a
		// reading resizes the text in place.
		setTextTypeface();
	}
	/**设置监测名的颜色*/
	public void setHealhtNameColor(int healhtNameColor) {
		this.healhtNameColor = healhtNameColor;
		mHealthNameTv.setTextColor(healhtNameColor);
	}
	/**设置监测值的颜色*/
	public void setHealhtValueColor(int healhtValueColor) {
		this.healhtValueColor = healhtValueColor;
		mHealthValueTv.setTextColor(healhtValueColor);
	}
	/**根据报警字段设置 颜色*/
	public void setHealthValueColorByAlarm(String isAlarm) {
		// Null, empty or "0" counts as normal; any other string, such as "1", uses the alarm
		// colour.
		if("0".equals(isAlarm)||TextUtils.isEmpty(isAlarm)){//normal
			// Goes through setHealhtValueColor so the stored colour stays in step with the view.
			setHealhtValueColor(UiUtil.getColor(R.color.topbar_start_color));
		}else{//alarm
			setHealhtValueColor(UiUtil.getColor(R.color.main_health_item_alarm_color));
		}
	}
	/**设置 监测单位颜色*/
	public void setHealhtUnitColor(int healhtUnitColor) {
		this.healhtUnitColor = healhtUnitColor;
		mHealthUnitTv.setTextColor(healhtUnitColor);
	}
}
