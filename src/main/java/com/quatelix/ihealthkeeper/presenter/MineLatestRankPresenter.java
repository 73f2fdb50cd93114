/*
 * Shows the user's latest ranking by rendering the cached copy first and then the network copy.
 * getDataFromSever renders the last response saved in preferences, then requests fresh data. A
 * successful reply overwrites the cache and is rendered again. A failure reports the error through
 * the base callback only when there was no cached copy to show.
 */
package com.quatelix.ihealthkeeper.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.rs.MineLatestRankData;
import com.quatelix.ihealthkeeper.presenter.view.MineLatestRankView;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

/**
 * 最新排名-主页面
 *
 */
public class MineLatestRankPresenter extends BasePresenter<MineLatestRankView> {
	/**
	 * Read at the start of each getDataFromSever call. onFailure checks it to decide whether to
	 * report the error.
	 */
	private String cacheData;
	public MineLatestRankPresenter(Context context, MineLatestRankView view) {
		super(context, view);
	}

	/**
	 * 从网络获取用户最新的排名
	 */
	public void getDataFromSever() {
		cacheData = SharedPreUtil.getLatestRankData();
		if (!TextUtils.isEmpty(cacheData)) {
			parseLatestRankData(cacheData);
		}
		RsHealthApi.getLatestRank(latestRankCallBack);
	}

	BaseRequestCallBack latestRankCallBack = new BaseRequestCallBack() {
		@Override
		public void onStart() {
			mView.showProgress();
		}

		@Override
		public void onSuccess(String response) {
			// The raw response is cached before parsing, so even a reply that fails to parse
			// replaces the previous cache.
			SharedPreUtil.saveLatestRankData(response);
			mView.hideProgress();
			parseLatestRankData(response);
			LogUtil.d("gyw 排名 :" + response);
		}

		@Override
		public void onFailure(HttpException error, String response) {
			if (TextUtils.isEmpty(cacheData)) {
				super.onFailure(error, response);
			}
			mView.hideProgress();
		}
	};

	private void parseLatestRankData(String response) {
		MineLatestRankData mineLatestRankData = JsonUtil.json2Bean(response,
				MineLatestRankData.class);
		LogUtil.d("mineLatestRankData  : " + mineLatestRankData);
		if (mineLatestRankData != null) {
			mView.handleData(mineLatestRankData);
		}
	}
}
