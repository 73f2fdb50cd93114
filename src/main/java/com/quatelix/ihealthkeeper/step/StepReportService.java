/*
 * A started, non-bindable service that, on each start command, asks RsHealthApi to report step
 * data. Its callback parses the response into SportResponeData. On success it broadcasts the
 * result under the UPDATE_VIEW action and then calls StepDao to update flags and delete history
 * rows. StepService's background task starts it after syncing server data into the database.
 */
package com.quatelix.ihealthkeeper.step;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.dao.StepDao;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.rs.SportResponeData;
import com.quatelix.ihealthkeeper.utils.JsonUtil;

public class StepReportService extends Service {

	/**
	 * Extra key under which the parsed SportResponeData travels in the UPDATE_VIEW broadcast;
	 * receivers must read it with this same string.
	 */
	public static final String TYPE_SPORT_RESPONE_DATA = "typeSportResponeData";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Every start command issues a fresh report request, so starting the service twice sends
		// two reports.
		RsHealthApi.reportStepInfo(rportStepCallBack);
		return super.onStartCommand(intent, flags, startId);
	}

	BaseRequestCallBack rportStepCallBack = new BaseRequestCallBack() {
		@Override
		public void onSuccess(String response) {
			SportResponeData sportResponeData = JsonUtil.json2Bean(response,
					SportResponeData.class);
			// A null parse result skips both the broadcast and the database changes, so local
			// flags and history stay as they were.
			if (sportResponeData != null) {

				Intent task = new Intent("com.quatelix.ihealthkeeper.UPDATE_VIEW");
				task.putExtra(TYPE_SPORT_RESPONE_DATA, sportResponeData);
				sendBroadcast(task);
				StepDao.updateFlag();
				StepDao.deleteHistoryData();

			}
		};
	};

}
