/*
 * Builds one settings-style row: an optional icon, a content label and a value label, all taken
 * from XML attributes when inflated. The constructor reads the attributes into fields, inflates
 * one of two layouts into itself and binds the child views by xUtils injection. It then copies the
 * fields into those views. Setters update both the field and its bound view, and switching the
 * layout style rebuilds the children from the stored fields.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;

public class RsMineItemView extends RelativeLayout {

	private Context mContext;

	@ViewInject(R.id.iv_item_icon)
	ImageView mIconIv;

	@ViewInject(R.id.tv_item_content)
	TextView mContentTv;

	@ViewInject(R.id.tv_item_value)
	TextView mValueTv;

	private int iconId;
	private String content;
	/**
	 * Starts empty so getValue can trim it even when the valueText attribute is absent.
	 */
	private String value = "";
	private int contentColor;

	private boolean isShowIcon = true;
	private boolean isMyDeviceShow = false;

	public RsMineItemView(Context context) {
		this(context, null);
	}

	public RsMineItemView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RsMineItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		mContext = context;

		// With the one- and two-argument constructors attrs may be null, and every read below then
		// falls back to its default.
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RsMineItemView);
		iconId = ta.getResourceId(R.styleable.RsMineItemView_iconSrc, R.drawable.wd_06_01_icon_default_ydmb);
		isShowIcon = ta.getBoolean(R.styleable.RsMineItemView_isShowIcon, true);
		content = ta.getString(R.styleable.RsMineItemView_contentText);
		contentColor = ta.getColor(R.styleable.RsMineItemView_contentTextColor, Color.BLACK);
		value = ta.hasValue(R.styleable.RsMineItemView_valueText) ? ta.getString(R.styleable.RsMineItemView_valueText) : value;
		isMyDeviceShow = ta.getBoolean(R.styleable.RsMineItemView_isMyDeviceShow, false);

		ta.recycle();

		initContentView();
		initData();
	}

	private void initContentView() {
		if (isMyDeviceShow) {
			View.inflate(mContext, R.layout.view_item_mine_my_devices, this);
		} else {
			View.inflate(mContext, R.layout.view_item_mine, this);
		}
		// Binds the @ViewInject fields to children of the layout just inflated; initData and every
		// setter rely on this having run.
		ViewUtils.inject(this);

	}

	private void initData() {
		if (isShowIcon) {
			mIconIv.setImageResource(iconId);
		} else {
			mIconIv.setVisibility(View.GONE);
		}

		mContentTv.setText(content);
		mValueTv.setText(value);
	}

	public void setIconId(int iconId) {
		this.iconId = iconId;
		mIconIv.setImageResource(this.iconId);
	}

	public void setContent(String content) {
		this.content = content;
		mContentTv.setText(this.content);
	}

	public void setValue(String value) {
		this.value = value;
		mValueTv.setText(this.value);
	}

	/**
	 * Trims the stored text, so a value set as " 72 " reads back as "72"; expects a non-null
	 * value.
	 */
	public String getValue() {
		return this.value.trim();
	}

	public void setShowIcon(boolean isShowIcon) {
		this.isShowIcon = isShowIcon;

		// The image is set again on show because initData skips it when the row starts hidden.
		if (isShowIcon) {
			mIconIv.setImageResource(this.iconId);
			mIconIv.setVisibility(View.VISIBLE);
		} else {
			mIconIv.setVisibility(View.GONE);
		}
	}

	public void setMyDeviceShow(boolean isMyDeviceShow) {
		// Replaces the layout with the chosen one and reinjects the fields, then refills them from
		// the stored icon, content and value.
		this.isMyDeviceShow = isMyDeviceShow;

		removeAllViews();
		initContentView();
		initData();
	}
}
