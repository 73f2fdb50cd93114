/*
 * Shows a drop-down menu with two actions for one health item: opening the explanation screen for
 * that item, or opening the item's product link with an ACTION_VIEW intent. The caller sets the
 * item type with setHelathType, which looks up the current user's product URL and labels the first
 * entry. show then anchors the popup under the top bar's right icon, but only when the context is
 * an Activity. Either tap starts its intent and then dismisses the popup.
 */
package com.quatelix.ihealthkeeper.weiget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.dao.MainHealthAllDataDao;
import com.quatelix.ihealthkeeper.health.HealthMedicalExplanationActivity2;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

/**
 * 健康项的弹出菜单
 */
public class RsHealthPopupView extends PopupWindow {
	@ViewInject(R.id.tv_health_popup_item_desc)	TextView mItemDescBtn;
	@ViewInject(R.id.tv_health_popup_pay) TextView mPayBtn;
	private String itemProductUrl;
	
	/**
	 * Both entries share this handler, and dismiss runs after whichever intent is started.
	 */
	@OnClick({R.id.tv_health_popup_item_desc,R.id.tv_health_popup_pay})
	void operate(View view) {
		switch (view.getId()) {
		case R.id.tv_health_popup_item_desc:
			Intent intent = new Intent(UiUtil.getContext(),HealthMedicalExplanationActivity2.class);
			intent.putExtra("health_name", mHealthType);
			UiUtil.startActivity(intent);
			break;
		case R.id.tv_health_popup_pay:
			// itemProductUrl comes from the last setHelathType call, so that call must come before
			// the pay entry is tapped.
			Intent productIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(itemProductUrl));
			UiUtil.startActivity(productIntent);
			break;
		}
		dismiss();
	}

	private Context mContext;
	private View mView;
	private String mHealthType;

	public RsHealthPopupView(Context context) {
		this(context, null);
	}

	public RsHealthPopupView(Context context, View contentView) {
		super(context);
		mView = contentView;
		mContext = context;
		if (mView == null) {
			mView = View.inflate(mContext, R.layout.view_top_health_popup, null);
			// Injection happens only for the built-in layout; with a content view supplied by the
			// caller, the annotated fields and click handler stay unbound.
			ViewUtils.inject(this, mView);
		}
		init();
	}

	private void init() {
		setContentView(mView);
		setWidth(LayoutParams.WRAP_CONTENT);
		setHeight(LayoutParams.WRAP_CONTENT);
		// Focusable together with a non-null background lets the popup close on an outside tap or
		// the back key.
		setFocusable(true);
		setBackgroundDrawable(new BitmapDrawable());
	}

	public void show() {
		if (mContext != null && mContext instanceof Activity) {
			// The offsets move the popup 100 px left and 2 px down from the icon's lower-left
			// corner.
			showAsDropDown(((Activity)mContext).findViewById(R.id.top_bar_health_count).findViewById(R.id.iv_top_bar_right), -100, 2);
		}
	}
	/**设置健康项*/
	public void setHelathType(String healthType) {
		this.mHealthType = healthType;
		initData(mHealthType);
	}
	private void initData(String healthType) {
		// Any type not matched below keeps this first label.
		String healthItemName ="血压常识";
		itemProductUrl=MainHealthAllDataDao.findProductUrl(SharedPreUtil.getUserId(), mHealthType);
		switch (healthType) {
		case "bloodPressure":
			healthItemName ="血压常识";
			break;
		case "oxygen":
			healthItemName ="血氧常识";
			break;
		case "weight":
			healthItemName ="体重常识";
			break;
		case "bloodGlucose":
			healthItemName ="血糖常识";
			break;
		case "ECG":
			healthItemName ="心电常识";
			break;
		case "temperature":
			healthItemName ="体温常识";
			break;
		}
		mItemDescBtn.setText(healthItemName);
	}
}
