/*
 * Mall tab of the discovery screen, which shows one web page instead of the inherited news list.
 * It fetches mall data for its type id, showing a cached response first and then the fresh one. On
 * success the response is cached and its url is loaded in a new RsWebView filling mContainerFl. On
 * failure the container shows a centered no-data text that retries when tapped.
 */
package com.quatelix.ihealthkeeper.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.MallData;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.weiget.RsWebView;

/**
 * 探索商城页面
 */
public class DiscoMallFragment extends BaseDiscoFragment {
	@ViewInject(R.id.fl_mall_container)
	FrameLayout mContainerFl;

	public static BaseDiscoFragment instance(String code) {
		DiscoMallFragment mallFragmen = new DiscoMallFragment();
		Bundle args = new Bundle();
		args.putString(ARG_PARAM1, code);
		mallFragmen.setArguments(args);
		return mallFragmen;
	}

	@Override
	protected View initContentView(LayoutInflater inflater) {

		view = View.inflate(mContext, R.layout.fragment_disco_mall, null);
		// xUtils fills mContainerFl from its @ViewInject id here, before any other method uses it.
		ViewUtils.inject(this, view);
		return view;
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void initListener() {
		// mEmptyView is created only in initData, so initData has to run before this listener is
		// set.
		mEmptyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getServerMallData();
			}
		});


	}

	@Override
	protected void initData() {
		mEmptyView = new TextView(mContext);
		mEmptyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mEmptyView.setText(UiUtil.getString(R.string.disco_mall_nodata));
		mEmptyView.setGravity(Gravity.CENTER);
		getServerMallData();
	}

	private void getServerMallData() {
		// The cached response shares the key mTypeId with news pages of the same type, and its web
		// view is shown before the request returns.
		if (!TextUtils.isEmpty(SharedPreUtil.getDiscoNewsData(mTypeId))) {
			parseMallData(SharedPreUtil.getDiscoNewsData(mTypeId));
		}
		RsHealthApi.getDiscoNewsData(mTypeId, String.valueOf(pageIndex),
				mallCallBack);

	}

	BaseRequestCallBack mallCallBack = new BaseRequestCallBack() {
		@Override
		public void onSuccess(String str) {
			SharedPreUtil.saveDiscoNewsData(mTypeId, str);
			parseMallData(str);

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// A failure replaces whatever was shown, a cached web page included, with the retry
			// text.
			mContainerFl.removeAllViews();
			mContainerFl.addView(mEmptyView);
		}
	};

	private void parseMallData(String json) {

		MallData mallData = (MallData) JsonUtil.jsonToBean(json, MallData.class);

		if (mallData != null) {
			setMallData(mallData);
		}
	}

	private void setMallData(MallData mallData) {

		mContainerFl.removeAllViews();
		// A new web view is created for every response, so the cached page and the fresh one each
		// get their own.
		RsWebView rsWebView = new RsWebView(mContext);
		mContainerFl.addView(rsWebView);
		rsWebView.loadUrl(mallData.url);

	}
}
