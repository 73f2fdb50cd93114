package com.quatelix.ihealthkeeper.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.quatelix.ihealthkeeper.activitys.rs.MainLoginActivity;
import com.quatelix.ihealthkeeper.utils.UiUtil;

/**
 * Fragment 基类
 *
 * @param <P> the presenter kept in p; subclasses create it in initData.
 */
public abstract class RsBaseFragment<P> extends Fragment implements View.OnClickListener {

	/** 本Fragment的根布局, set by initContentView */
	protected View view;
	/** The host Activity, set when the fragment is attached, before onCreate. */
	protected Context mContext;
	protected Activity mActivity;
	/** 本界面的presenter */
	protected P p;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mActivity = getActivity();
		mContext = mActivity;
	}

	/**
	 * The layout is built first, then the annotated fields and listeners are bound to it, then
	 * initView, initData and initListener run in that order. This happens once per instance: when
	 * a pager or tab host attaches the fragment again, the view built before is handed back.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view != null) {
			if (view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			return view;
		}
		view = initContentView(inflater);
		ViewUtils.inject(this, view);

		initView();

		initData();

		initListener();
		return view;
	}

	/**
	 * 加载布局
	 */
	protected abstract View initContentView(LayoutInflater inflater);

	/**
	 * 初始化控件
	 */
	protected abstract void initView();

	/**
	 * 初始化数据
	 */
	protected abstract void initData();

	/**
	 * 初始化监听
	 */
	protected abstract void initListener();

	@Override
	public void onClick(View v) {

	}

	/**
	 * Shows the progress dialog of the host activity.
	 */
	public void showRsProgress() {
		((RsBaseActivity) mActivity).showRsProgress();
	}

	/**
	 * Hides the progress dialog of the host activity.
	 */
	public void dismissRsProgress() {
		((RsBaseActivity) mActivity).dismissRsProgress();
	}

	/**
	 * 游客用户去登录
	 */
	public void gotoLogin() {
		MainLoginActivity.startA();
		Toast.makeText(UiUtil.getContext(), "当前为游客用户，请注册后使用", Toast.LENGTH_SHORT).show();
	}
}
