/*
 * Loads health statistics for one date type and health type by showing any cached copy first and
 * then refreshing from the server. Each successful response is saved under the same dateType and
 * healthType key before it is parsed, so the next initData call can render it at once. JSON is
 * parsed into HealthCountAllData, and only a non-null list reaches the view.
 */
package com.quatelix.ihealthkeeper.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.rs.HealthCountAllData;
import com.quatelix.ihealthkeeper.presenter.view.HealthCountView;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

import java.util.List;

public class HealthCountPresenter extends BasePresenter<HealthCountView> {

	public HealthCountPresenter(Context context, HealthCountView view) {
		super(context, view);
	}

	/**
	 * The view can receive handleData twice: immediately from the cache, and again when the
	 * request succeeds.
	 */
	public void initData(String pageIndex, String dateType, String healthType) {
		String healthCountData = SharedPreUtil.getHealthCountData(dateType,
				healthType);
		if (!TextUtils.isEmpty(healthCountData)) {
			parseHealthCountData(healthCountData);
		}

		getDataFromServer(pageIndex, dateType, healthType);

	}

	public void getDataFromServer(String pageIndex, String dateType,
			String healthType) {
		LogUtil.d("pageIndex : " + pageIndex + " dateType : " + dateType
				+ " healthType: " + healthType);
		// Only TYPE_ALL sends pageIndex; every other date type goes to the ranged request, which
		// ignores the page index.
		if (TYPE_ALL.equals(dateType)) {
			RsHealthApi.getHealthAllCountData(pageIndex, healthType,
					new HealthCountCallBack(dateType, healthType));
		} else {
			RsHealthApi.getHealthCountData(dateType, healthType,
					new HealthCountCallBack(dateType, healthType));
		}
	}

	/**
	 * Each request gets its own callback holding its dateType and healthType. A reply is therefore
	 * cached under the key it was requested with, even if several requests overlap.
	 */
	private class HealthCountCallBack extends BaseRequestCallBack {
		private String dateType;
		private String healthType;

		public HealthCountCallBack(String dateType, String healthType) {
			this.dateType = dateType;
			this.healthType = healthType;
		}

		@Override
		public void onStart() {
			mView.showProgress();
		};

		@Override
		public void onSuccess(String result) {
			// 网络请求结果处理
			SharedPreUtil.saveHealthCountData(dateType, healthType, result);

			// Progress is hidden before parsing, so an unparsable body still ends the progress
			// display.
			mView.hideProgress();
			parseHealthCountData(result);

		}

		@Override
		public void onFailure(HttpException error, String msg) {
			// Nothing is cached on failure, so whatever the cache rendered earlier stays as it
			// was.
			super.onFailure(error, msg);
			mView.hideProgress();
			LogUtil.d("请求失败 : " + msg);
			error.printStackTrace();
		}

	}

	/**
	 * A null result from json2Bean leaves the view untouched.
	 */
	protected void parseHealthCountData(String result) {
		HealthCountAllData healthCountAllData = JsonUtil.json2Bean(result,
				HealthCountAllData.class);
		if (healthCountAllData != null) {
			LogUtil.d("gyw healthCountCallBack :"
					+ healthCountAllData.toString());
			// 设置界面数据
			setHealthCountData(healthCountAllData);
		}
	}

	private void setHealthCountData(HealthCountAllData healthCountAllData) {
		List<HealthCountAllData.HealthCountData> list = healthCountAllData.list;
		if (list != null) {
			mView.handleData(list);
		}

	}

}
