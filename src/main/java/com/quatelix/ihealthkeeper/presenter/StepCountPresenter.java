/*
 * Loads step history for a training code by rendering the cached copy first and then the network
 * copy. initData renders the response last saved under that code, then requests fresh data. Each
 * request gets its own StepCountCallBack that remembers its code. Overlapping requests for
 * different codes therefore save their replies under the right cache keys before the view is
 * updated.
 */
package com.quatelix.ihealthkeeper.presenter;

import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.rs.StepCountData;
import com.quatelix.ihealthkeeper.presenter.view.StepCountView;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;

public class StepCountPresenter extends BasePresenter<StepCountView> {
	public StepCountPresenter(Context context, StepCountView view) {
		super(context, view);
	}

	/**
	 * 先显示缓存的历史步数信息，再从网络请求
	 * 
	 * @param pageIndex
	 *            下载分页数
	 * @param trainCode
	 *            步数数据类型
	 */
	public void initData(String pageIndex, String trainCode) {
		String stepCountData = SharedPreUtil.getStepCountData(trainCode);
		if (!TextUtils.isEmpty(stepCountData)) {
			parseStepCountData(stepCountData);
		}
		getDataFromServer(pageIndex, trainCode);
	}

	/**
	 * 从网络请求历史步数信息
	 * 
	 * @param pageIndex
	 *            下载分页数
	 * @param trainCode
	 *            步数数据类型
	 */
	public void getDataFromServer(String pageIndex, String trainCode) {
		// TYPE_ALL uses the paged endpoint with pageIndex. Any other code ignores pageIndex and
		// requests that code's data.
		if (TYPE_ALL.equals(trainCode)) {
			RsHealthApi.getStepAllCountData(pageIndex, new StepCountCallBack(
					trainCode));
		} else {
			RsHealthApi.getStepCountData(trainCode, new StepCountCallBack(
					trainCode));
		}
	}

	private class StepCountCallBack extends BaseRequestCallBack {
		private String type;

		public StepCountCallBack(String type) {
			this.type = type;
		}

		@Override
		public void onStart() {
			mView.showProgress();
		}

		@Override
		public void onSuccess(String response) {
			// The raw reply is cached under this request's code before parsing, so it replaces the
			// cache even if it then fails to parse.
			SharedPreUtil.saveStepCountData(type, response);
			mView.hideProgress();
			parseStepCountData(response);
			LogUtil.d(response);
		}

		@Override
		public void onFailure(HttpException error, String response) {
			super.onFailure(error, response);
			mView.hideProgress();
		}
	};

	/**
	 * 解析步数数据
	 * 
	 * @param response
	 *            返回需要解析的数据
	 */
	protected void parseStepCountData(String response) {
		StepCountData stepCountData = JsonUtil.json2Bean(response,
				StepCountData.class);
		// On a null parse the view keeps what it showed, such as the cached copy rendered by
		// initData.
		if (stepCountData != null) {
			mView.handleData(stepCountData);
		}
	}
}
