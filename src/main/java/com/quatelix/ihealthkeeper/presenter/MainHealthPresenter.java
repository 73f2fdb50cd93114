/*
 * Drives the main health view from two sources, the health summary and the product slides. Both
 * follow the same pattern: render any cached JSON string from SharedPreUtil, start a request, then
 * on success overwrite the cache and render the fresh response. The six TYPE_ constants are the
 * health type names, matching the field prefixes in MainHealthAllData.
 */
package com.quatelix.ihealthkeeper.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.DiscoHeadData;
import com.quatelix.ihealthkeeper.model.rs.MainHealthItemData;
import com.quatelix.ihealthkeeper.presenter.view.MainHealthView;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

public class MainHealthPresenter extends BasePresenter<MainHealthView> {

	public static final String TYPE_BLOODPRESSURE = "bloodPressure";
	public static final String TYPE_ECG = "ECG";
	public static final String TYPE_BLOODGLUCOSE = "bloodGlucose";
	public static final String TYPE_OXYGEN = "oxygen";
	public static final String TYPE_TEMPERATURE = "temperature";
	public static final String TYPE_WEIGHT = "weight";

	private static final String TYPE_DISCO_PRODUCTS = "products";

	public MainHealthPresenter(Context context, MainHealthView view) {
		super(context, view);
	}

	/**
	 * The view may be called twice: with cached data right away and with server data when it
	 * arrives.
	 */
	public void getDataFromServer() {
		String mainHealthData = SharedPreUtil.getMainHealthData();
		if (!TextUtils.isEmpty(mainHealthData)) {
			parseHelathData(mainHealthData);
		}

		RsHealthApi.getMainHealthData(mainHealthCallBack);
	}

	/**
	 * The response is saved before parsing, so even a body that fails to parse replaces the old
	 * cache.
	 */
	BaseRequestCallBack mainHealthCallBack = new BaseRequestCallBack() {
		@Override
		public void onSuccess(String response) {
			SharedPreUtil.saveMainHealthData(response);

			parseHelathData(response);
		}

		// Failure only delegates to the base class, so data rendered earlier from the cache stays
		// in place.
		@Override
		public void onFailure(HttpException error,
				String msg) {
			super.onFailure(error, msg);
		};

	};

	/**
	 * A null result from json2Bean leaves the view untouched.
	 */
	protected void parseHelathData(String response) {
		MainHealthItemData mainHealthItemData = JsonUtil.json2Bean(response,
				MainHealthItemData.class);

		if (mainHealthItemData != null) {
			// mainHealthItemData.list may be null, and handleData receives it as is.
			mView.handleData(mainHealthItemData.list);
		}
	}

	/**
	 * The request asks for the "products" type, and its response is cached under its own key,
	 * separate from the health data.
	 */
	public void getAdData() {
		String mainHealthAdData = SharedPreUtil.getMainHealthAdData();
		if (!TextUtils.isEmpty(mainHealthAdData)) {
			parseAdData(mainHealthAdData);
		}

		RsHealthApi.getMainHealthAdData(TYPE_DISCO_PRODUCTS,
				mainHealthAdCallBack);
	}

	/**
	 * There is no onFailure override, so failures get BaseRequestCallBack's handling and any
	 * cached slides remain.
	 */
	BaseRequestCallBack mainHealthAdCallBack = new BaseRequestCallBack() {
		@Override
		public void onSuccess(String response) {
			LogUtil.d(response);
			SharedPreUtil.saveMainHealthAdData(response);

			parseAdData(response);

		}
	};

	private void parseAdData(String response) {
		DiscoHeadData mDiscoHeadData = JsonUtil.json2Bean(response, DiscoHeadData.class);
		if (mDiscoHeadData != null) {
			setAdData(mDiscoHeadData);
		}
	}

	/**
	 * Unlike the health list, a null slidelist is not forwarded, so handleAdData only receives a
	 * non-null list.
	 */
	private void setAdData(DiscoHeadData mDiscoHeadData) {
		if (mDiscoHeadData.slidelist != null) {
			mView.handleAdData(mDiscoHeadData.slidelist);
		}
	}

}
