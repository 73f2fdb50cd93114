package com.quatelix.analytics.report;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.quatelix.analytics.callback.ReportCallback;
import com.quatelix.analytics.db.RecordDatabase;
import com.quatelix.analytics.entity.CategoryData;
import com.quatelix.analytics.main.IRsAnalyticsDeviceHook;
import com.quatelix.analytics.main.IRsAnalyticsNotify;
import com.quatelix.analytics.main.IRsAnalyticsStrategy;
import com.quatelix.analytics.main.RsAnalyticsApp;
import com.quatelix.analytics.util.AnalyticsLog;
import com.quatelix.analytics.util.StringUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Posts category reports to the analytics server as JSON, and keeps the ones that could not be
 * sent in RecordDatabase for a later send. Every send blocks, so callers run it off the main
 * thread.
 */
public class ReportSender {

	private static final String TAG = "ReportSender";

	private static final int TIMEOUT = 15 * 1000;

	/**
	 * The report packet: category, date, channel, the device facts of the device hook and the
	 * category's data items. "" when the category holds no data.
	 */
	public static String buildReportJson(CategoryData categoryData) {
		String data = categoryData.getJsonArrayStr();
		if (StringUtil.isEmpty(data)) {
			return "";
		}
		RsAnalyticsApp app = RsAnalyticsApp.getInstance();
		JSONObject report = new JSONObject(true);
		report.put("category", categoryData.getDiagConfig().getCategoryName());
		report.put("date", categoryData.getDate());
		report.put("channel", app.getChannel());
		IRsAnalyticsDeviceHook hook = app.getDeviceHook();
		if (hook != null) {
			JSONObject device = new JSONObject(true);
			device.put("manufacturer", hook.getManufacturer());
			device.put("model", hook.getModel());
			device.put("version", hook.getSystemReleaseVersion());
			device.put("baseband", hook.getBaseband());
			device.put("devid", hook.getDeviceId());
			device.put("carrier", hook.getCarrier());
			device.put("imsi", hook.getImsi());
			report.put("device", device);
		}
		report.put("data", JSON.parse(data));
		return report.toJSONString();
	}

	/**
	 * Builds the report JSON, keeps it on the category data (so a failed send can be saved) and
	 * posts it to the category's commit URL. The callback gets the HTTP status, or -1 when
	 * nothing reached the server.
	 */
	public static void reportCategoryData(CategoryData categoryData, ReportCallback callback) {
		String json = buildReportJson(categoryData);
		categoryData.setReportJsonString(json);
		int httpCode = -1;
		if (!StringUtil.isEmpty(json)) {
			httpCode = post(categoryData.getDiagConfig().getCommitUrl(), json);
		}
		callback.onCompleted(categoryData, httpCode);
	}

	/**
	 * Sends the saved reports, oldest first, deleting each one the server took. Reports older
	 * than the strategy's history valid time are dropped unsent. Stops at the first failure,
	 * keeping the rest for the next time.
	 */
	public static synchronized void reportCategoryDataJsonInDB() {
		RecordDatabase db = database();
		IRsAnalyticsStrategy strategy = RsAnalyticsApp.getInstance().getAnalyticsStrategy();
		if (strategy != null) {
			db.deleteReportsBefore(System.currentTimeMillis() - strategy.getHistoryDataValidTime());
		}
		ArrayList<RecordDatabase.ReportRecord> reports = db.getReports();
		for (RecordDatabase.ReportRecord report : reports) {
			if (HttpURLConnection.HTTP_OK == post(report.url, report.json)) {
				db.deleteReport(report.id);
			} else {
				break;
			}
		}
	}

	/**
	 * Keeps a report for a later send. An empty JSON is not kept.
	 */
	public static void saveReportJsonToDB(String json, String commitUrl) {
		if (StringUtil.isEmpty(json)) {
			return;
		}
		database().addReport(json, commitUrl, System.currentTimeMillis());
	}

	private static RecordDatabase database() {
		RecordDatabase.createInstance(RsAnalyticsApp.getInstance().getContext());
		return RecordDatabase.getInstance();
	}

	/**
	 * With wifi-only set, reports go out only over Wi-Fi.
	 */
	private static boolean isNetworkAllowed() {
		RsAnalyticsApp app = RsAnalyticsApp.getInstance();
		if (!app.isWifiOnly()) {
			return true;
		}
		ConnectivityManager cm = (ConnectivityManager) app.getContext().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected()
				&& info.getType() == ConnectivityManager.TYPE_WIFI;
	}

	/**
	 * POSTs the JSON and returns the HTTP status, or -1 when it could not be sent.
	 */
	private static int post(String url, String json) {
		if (!isNetworkAllowed()) {
			AnalyticsLog.d(TAG, "not on wifi, report kept");
			return -1;
		}
		IRsAnalyticsNotify notify = RsAnalyticsApp.getInstance().getNotify();
		if (notify != null) {
			notify.postProtocalDataPacket(json);
		}
		HttpURLConnection conn = null;
		try {
			byte[] body = json.getBytes("UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			try {
				out.write(body);
			} finally {
				out.close();
			}
			int code = conn.getResponseCode();
			AnalyticsLog.d(TAG, "post " + url + " : " + code);
			return code;
		} catch (IOException e) {
			AnalyticsLog.d(TAG, "post " + url + " failed: " + e);
			return -1;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
