/*
 * Base for fragment activities that locks portrait orientation, records itself in a static field
 * and in RsAppStackManager, then runs the setup hooks in a fixed order: layout, view injection,
 * initView, initData, initListener, initFragment. It also owns a lazily built progress dialog and
 * a static list of activities that finishDevContainer closes together.
 */
package com.quatelix.ihealthkeeper.base;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lidroid.xutils.ViewUtils;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.utils.StatusBarUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsAppStackManager;
import com.quatelix.ihealthkeeper.weiget.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity 基类
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/** 获取本Activity对象*/
	public static BaseActivity mActivity;
	/** 更新进度条*/
	public MyProgressDialog mProgress;
	/**
	 * Static, so shared by every subclass instance; entries stay until finishDevContainer clears
	 * them.
	 */
	protected static List<Activity> devContainerActivityList = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 强制竖屏
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Holds the most recently created activity; getBaseActivity returns it.
		mActivity = this;

		// 添加到Activity管理器
		RsAppStackManager.getInstance().addActivity(this);
		
		initContentView();
		
		// Injection needs the layout set by initContentView, so it must follow it and precede
		// every hook that touches injected views.
		ViewUtils.inject(this);

		initView();

		// initData runs after initView, so initView cannot rely on values initData reads.
		initData();

		initListener();
		// Runs last and receives the saved state, so a subclass can skip adding fragments on a
		// restore.
		initFragment(savedInstanceState);
	}

	public void initFragment(Bundle savedInstanceState) {
		
	}

	/**
	 * 加载布局
	 */
	public abstract void initContentView();

	/**
	 * 初始化控件
	 */
	public abstract void initView();

	/**
	 * 初始化数据
	 */
	public abstract void initData();

	/**
	 * 初始化监听
	 */
	public abstract void initListener();

	@Override
	public void onClick(View view) {

	}
	@Override
	protected void onStop() {
		super.onStop();

	}
	public static BaseActivity getBaseActivity() {
		return mActivity;
	}

	/**
	 * 设置沉浸式状态颜色
	 */
	public void setStatusBar() {
		StatusBarUtil.setColor(this, UiUtil.getColor(R.color.topbar_start_color));
	}

	public void finishDevContainer(){
		for (Activity activity : devContainerActivityList) {
			activity.finish();
		}
		devContainerActivityList.clear();
	}
	/**
	 * The dialog is built once, against this activity. The first call shows it in the
	 * creation branch. The second branch runs only on later calls after a dismiss.
	 */
	public void showRsProgress(){
		if(mProgress == null){
			mProgress = new MyProgressDialog(this,MyProgressDialog.Type.TYPE_UPDOWN);
			mProgress.show();
			// The back key cannot cancel the dialog.
			mProgress.setCancelable(false);
		}
		
		if(!mProgress.isShowing()){
			mProgress.show();
			mProgress.setCanceledOnTouchOutside(false);
		}
	}
	
	public void dismissRsProgress(){
		if(mProgress != null && mProgress.isShowing()){
			mProgress.dismiss();
		}
	}
}
