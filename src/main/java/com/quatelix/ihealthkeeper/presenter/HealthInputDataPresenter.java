/*
 * Submits one health reading and, once the server replies, spreads the reading to the rest of the
 * app. The submitted object is kept in mHealthReportData so the shared callback can reach it when
 * the reply arrives. On a parsable reply it shows a toast and may update the user's score. For
 * weight readings it also stores the body weight. It then posts two EventBus events built from the
 * reading and hands the reading back to the view.
 */
package com.quatelix.ihealthkeeper.presenter;

import android.content.Context;

import com.lidroid.xutils.exception.HttpException;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.rs.HealthCountAllData;
import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData;
import com.quatelix.ihealthkeeper.model.rs.MainHealthItemData;
import com.quatelix.ihealthkeeper.presenter.view.HealthInputDataView;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import de.greenrobot.event.EventBus;

import java.util.List;

public class HealthInputDataPresenter extends BasePresenter<HealthInputDataView> {

	private HealthReportAllData.HealthReportData mHealthReportData;

	public HealthInputDataPresenter(Context context, HealthInputDataView view) {
		super(context, view);
	}

	public void reportHealthData(HealthReportAllData.HealthReportData healthReportData) {
		// This must be set before the request starts, because the reply handler builds its events
		// from this field rather than from the response.
		mHealthReportData = healthReportData;
		RsHealthApi.reportHealthData(healthReportData, healthInputDataCallback);
	}

	/**
	 * One callback instance serves every submission from this presenter.
	 */
	BaseRequestCallBack healthInputDataCallback = new BaseRequestCallBack() {

		@Override
		public void onStart() {
			super.onStart();
			mView.showProgress();
		};

		@Override
		public void onSuccess(String response) {
			LogUtil.d(response);
			mView.hideProgress();
			parseHealthInputData(response);
		}

		@Override
		public void onFailure(HttpException error, String msg) {
			super.onFailure(error, msg);
			mView.hideProgress();
		}

	};

	protected void parseHealthInputData(String response) {
		HealthReportAllData.HealthReportResponeData healthReportResponeData = JsonUtil.json2Bean(response,
				HealthReportAllData.HealthReportResponeData.class);
		// unparsable response
		if (healthReportResponeData == null) {
			return;
		}
		LogUtil.d("gyw" + healthReportResponeData.toString());
		// When isadd is "1", the code shows submit_success and passes the returned score to
		// MainMinePresenter.updateUserScoreInfo. Any other value, including null, shows
		// submit_success2 and leaves the score alone.
		if ("1".equals(healthReportResponeData.isadd)) {
			ToastUtil.showLongToast(UiUtil.getContext(),
					UiUtil.getString(R.string.submit_success));
			// 更新用户积分
			MainMinePresenter.updateUserScoreInfo(healthReportResponeData.score);
		} else {
			ToastUtil.showLongToast(UiUtil.getContext(),
					UiUtil.getString(R.string.submit_success2));
		}

		if (healthReportResponeData != null) {
			// Only the text before the first "/" is saved, so "70/1.75" stores "70".
			if ("weight".equals(mHealthReportData.name)) {
				SharedPreUtil.saveBodyWeight(mHealthReportData.value.split("/")[0]);
			}
			// EventBus delivers each post to subscribers of its runtime type, so these two posts
			// reach different handlers: one for a List of MainHealthData and one for a single
			// HealthCountData.
			List<MainHealthItemData.MainHealthData> list = MainHealthItemData
					.clone(mHealthReportData);
			EventBus.getDefault().post(list);

			HealthCountAllData.HealthCountData countData = HealthCountAllData.HealthCountData
					.clone(mHealthReportData);
			EventBus.getDefault().post(countData);

			mView.handleData(mHealthReportData);
		}
	}

}
