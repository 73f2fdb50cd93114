/*
 * Reports an install outcome for one app to the server on the IntentService worker thread.
 * startAppReport packs a code, package name, app id and app name into an intent. onHandleIntent
 * finds the stored AppDownloadBean for the package and, if there is one, sends its query id, the
 * app id and the code through HealthKeeperApi. The callback parses the JSON reply; when the reply
 * holds a single entry, it shows a toast naming the app, worded by that entry's isadd flag.
 */
package com.quatelix.ihealthkeeper.software;

import android.app.IntentService;
import android.content.Intent;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.model.AppDownloadBean;
import com.quatelix.ihealthkeeper.utils.HealthKeeperApi;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用上报服务
 */
public class AppReportService2 extends IntentService {

	private static final String APP_INSTALL_CODE = "code";
	private static final String APP_PKG_NAME = "pkgName";
	private static final String APP_ID = "appId";
	private static final String APP_NAME = "appName";
	
	// 应用安装成功
	public static final String INSTALL_SUCCESS = "1200";
	// 下载成功已安装
	public static final String DOWNLOAD_SUCCESS = "1417";
	
	public static final String OTHER_ERROR = "1416";
	
	/**
	 * Only a successful reply is parsed; on failure the exception is printed and nothing else
	 * happens.
	 */
	BaseRequestCallBack appReportCallBack = new BaseRequestCallBack() {
		
		@Override
		public void onSuccess(String str) {
			LogUtil.d("dev   appreport service 成功  "+str);
			parseData(str);
		}
		
		@Override
		public void onFailure(HttpException e, String str) {
			e.printStackTrace();
		}
	};

	private List<AppReportSuccessData.AppSuccessData> appSuccessDataList = new ArrayList<AppReportSuccessData.AppSuccessData>();

	/**
	 * Set from the last handled intent and read when a reply arrives, so the toast names the app
	 * of the most recent request.
	 */
	private String appName;

	/**
	 * Grows by 2 for each entry whose isadd is "1" in a multi-entry reply, and keeps growing
	 * across replies.
	 */
	private int pointCount = 0;
	public AppReportService2(){
		super("AppReportService2");
	}
	
	public static void startAppReport(String code,String pkgName,String appId,String appName){
		Intent intent = new Intent(UiUtil.getContext(),AppReportService2.class);
		intent.putExtra(APP_INSTALL_CODE, code);
		intent.putExtra(APP_PKG_NAME, pkgName);
		intent.putExtra(APP_ID, appId);
		intent.putExtra(APP_NAME, appName);
		UiUtil.getContext().startService(intent);
	}
	@Override
	protected void onHandleIntent(Intent intent) {
		// These defaults are used only if the intent is null.
		String code = OTHER_ERROR;
		String pkgName = "com.quatelix.ihealthkeeper";
		String appId = "";
		
		if(intent != null){
			code = intent.getStringExtra(APP_INSTALL_CODE);
			pkgName = intent.getStringExtra(APP_PKG_NAME);
			appId = intent.getStringExtra(APP_ID);
			appName = intent.getStringExtra(APP_NAME);
		}
		// Records are keyed by package name; with no record for the package, nothing is sent.
		AppDownloadBean appDownloadBean = AppQueryIdDao.findById(pkgName);
		if(appDownloadBean != null){
			reportDataToServer(appDownloadBean.query_id,appId,code);
		}
	}
	private void reportDataToServer(String queryId,String appId,String code) {
		HealthKeeperApi.reportSoftwareDataToServer(queryId,appId,code,appReportCallBack);
	}
	private void parseData(String str) {
		AppReportSuccessData appReportSuccessData = JsonUtil.json2Bean(str,AppReportSuccessData.class);
		// A null parse result is ignored.
		if(appReportSuccessData != null){
			setData(appReportSuccessData);
		}
	}
	private void setData(AppReportSuccessData appReportSuccessData) {
		// Entries from an earlier reply are replaced by this reply's list.
		if(!appReportSuccessData.list.isEmpty()){
			appSuccessDataList.clear();
			appSuccessDataList.addAll(appReportSuccessData.list);
			// Example: one entry with isadd "1" shows the first message, formatted with appName.
			// Three entries with two of them flagged "1" show no toast and add 4 to pointCount.
			if(appSuccessDataList.size() == 1){
				//是否取得积分
				if("1".equals(appSuccessDataList.get(0).isadd)){
					Toast.makeText(UiUtil.getContext(),String.format(UiUtil.getString(R.string.app_install_success),appName), Toast.LENGTH_LONG).show();
				}else{
					Toast.makeText(UiUtil.getContext(),String.format(UiUtil.getString(R.string.app_install_success2),appName), Toast.LENGTH_LONG).show();
				}
			}else{
				for (AppReportSuccessData.AppSuccessData appSuccessData : appSuccessDataList) {
					if("1".equals(appSuccessData.isadd)){
						pointCount = pointCount + 2;
					}
				}
				
			}
		}
	}
}
