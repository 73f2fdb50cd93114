/*
 * Shows a measurement time that starts as the current time formatted by TransfUtil. Tapping the
 * view opens a date-time picker, and its result replaces both testTime and the label through
 * setTestTime. getSeverNeedFormatTime converts the displayed string into the form sent to the
 * server.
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
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.utils.DateTimePickDialogUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;

public class RsHealthInputDateView extends LinearLayout {

	private Context mContext;
	@ViewInject(R.id.tv_health_input_date_time) TextView mTestTimeTv;
	/**
	 * Display-form time string; the picker starts from it and getSeverNeedFormatTime converts it.
	 */
	private String testTime;
	
	public RsHealthInputDateView(Context context) {
		this(context,null);
	}
	public RsHealthInputDateView(Context context, AttributeSet attrs) {
		this(context, attrs,0);
	}
	public RsHealthInputDateView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initView();
		initData();
		// The listener is attached last, after the label has been bound and filled.
		initListenr();
	}
	private void initData() {
		testTime = TransfUtil.formatHealthInputTime(System.currentTimeMillis());
		mTestTimeTv.setText(testTime);
	}
	private void initView(){
		View.inflate(mContext,R.layout.view_item_health_input_date, this);
		ViewUtils.inject(this);
	}
	
	private void initListenr(){
		// The click listener is on this layout itself, not on the time label.
		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ToastUtil.showShortToast(mContext, "时间");
				selectTime();
			}
		});
	}
	
	public String getTestTime() {
		return testTime;
	}
	/** 返回跟服务器交流的时间格式*/
	public String getSeverNeedFormatTime() {
		return TransfUtil.formatHealthInputTime(testTime);
	}
	public void setTestTime(String testTime) {
		this.testTime = testTime;
		mTestTimeTv.setText(testTime);
	}

	
	/***
	 * 日期/时间 选择
	 */
	private void selectTime() {
		// The dialog is built on the static RsBaseActivity.mActivity rather than mContext, so that
		// field must hold a live activity when the view is tapped.
		DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(RsBaseActivity.mActivity,testTime);
		dateTimePicKDialog.setOnDateChgedListener(new DateTimePickDialogUtil.OnDateChgedListener() {
			@Override
			public void onDateChged(String dateTime) {
				setTestTime(dateTime);
			}
		});
		// Opens the picker for the label; the chosen time comes back through the listener set
		// above.
		dateTimePicKDialog.dateTimePicKDialog(mTestTimeTv);
	}
	
}
