package com.quatelix.analytics.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.TrafficStats;

import com.quatelix.analytics.callback.ReportCallback;
import com.quatelix.analytics.db.RecordDatabase;
import com.quatelix.analytics.entity.AppTrafficCache;
import com.quatelix.analytics.entity.CategoryData;
import com.quatelix.analytics.entity.RsAppTrafficEntity;
import com.quatelix.analytics.entity.RsDiagMonDataBlock;
import com.quatelix.analytics.health.RsHealthAgentManager;
import com.quatelix.analytics.health.RsHealthBloodSugarAgent;
import com.quatelix.analytics.report.ReportSender;
import com.quatelix.analytics.trap.RsAppInstallReceiver;
import com.quatelix.analytics.trap.RsAppUninstallReceiver;
import com.quatelix.analytics.trap.RsBaseReceiver;
import com.quatelix.analytics.util.AnalyticsLog;
import com.quatelix.analytics.util.DateUtil2;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Entry of the analytics SDK. The host sets it up through the setters, then create() starts the
 * collection (install/uninstall traps, the health agents and, when enabled, the traffic stats of
 * the spec apps) and destroy() stops it.
 */
public class RsAnalyticsApp {

	private static final String TAG = "RsAnalyticsApp";

	// traffic category and the urns of its items
	static final String CATEGORY_TRAFFIC = "urn:rs:at:diagmon:traffic:app";
	static final String URN_TRAFFIC_PKNAME = "urn:rs:at:diagmon:traffic:app:pkgname";
	static final String URN_TRAFFIC_RX = "urn:rs:at:diagmon:traffic:app:rx";
	static final String URN_TRAFFIC_TX = "urn:rs:at:diagmon:traffic:app:tx";

	private static final RsAnalyticsApp INSTANCE = new RsAnalyticsApp();

	private Context mContext;
	private boolean mFullVersion = false;
	private IRsAnalyticsDeviceHook mDeviceHook;
	private IRsAnalyticsNotify mNotify;
	private IRsAnalyticsStrategy mStrategy;
	private String mChannel;
	private boolean mLogOn = false;
	private boolean mWifiOnly = false;
	private String mServerUrl;
	private List<String> mSpecAppList = new ArrayList<String>();
	private boolean mTrafficStatsEnabled = false;

	private boolean mCreated = false;
	private Timer mTrafficTimer;

	private RsAnalyticsApp() {
	}

	public static RsAnalyticsApp getInstance() {
		return INSTANCE;
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		mContext = context;
	}

	/**
	 * The full version collects everything it can; otherwise only what is enabled one by one
	 * (enableTrafficStats).
	 */
	public void setFullVersion(boolean fullVersion) {
		mFullVersion = fullVersion;
	}

	public IRsAnalyticsDeviceHook getDeviceHook() {
		return mDeviceHook;
	}

	public void setDeviceHook(IRsAnalyticsDeviceHook deviceHook) {
		mDeviceHook = deviceHook;
	}

	public IRsAnalyticsNotify getNotify() {
		return mNotify;
	}

	public void setNotify(IRsAnalyticsNotify notify) {
		mNotify = notify;
	}

	public IRsAnalyticsStrategy getAnalyticsStrategy() {
		return mStrategy;
	}

	public void setAnalyticsStrategy(IRsAnalyticsStrategy strategy) {
		mStrategy = strategy;
	}

	public String getChannel() {
		return mChannel;
	}

	public void setChannel(String channel) {
		mChannel = channel;
	}

	public boolean isLogOn() {
		return mLogOn;
	}

	public void setLogOn(boolean logOn) {
		mLogOn = logOn;
	}

	public boolean isWifiOnly() {
		return mWifiOnly;
	}

	public void setWifiOnly(boolean wifiOnly) {
		mWifiOnly = wifiOnly;
	}

	public String getServerUrl() {
		return mServerUrl;
	}

	public void setServerUrl(String serverUrl) {
		mServerUrl = serverUrl;
	}

	/**
	 * The packages whose traffic is collected.
	 */
	public void setSpecAppList(List<String> specAppList) {
		mSpecAppList = specAppList;
	}

	public void enableTrafficStats() {
		mTrafficStatsEnabled = true;
	}

	public RsHealthAgentManager getHealthAgentManager() {
		return RsHealthAgentManager.getInstance();
	}

	/**
	 * Starts the collection. A second call before destroy() does nothing.
	 */
	public synchronized void create() {
		if (mCreated) {
			return;
		}
		mCreated = true;
		AnalyticsLog.d(TAG, "create, channel:" + mChannel);
		RecordDatabase.createInstance(mContext);

		getHealthAgentManager().registerAgent(new RsHealthBloodSugarAgent());

		RsBaseReceiver install = RsAppInstallReceiver.getInstance();
		mContext.registerReceiver(install, install.getIntentFilter());
		RsBaseReceiver uninstall = RsAppUninstallReceiver.getInstance();
		mContext.registerReceiver(uninstall, uninstall.getIntentFilter());

		if (mFullVersion || mTrafficStatsEnabled) {
			mTrafficTimer = new Timer("RsAnalyticsTraffic", true);
			mTrafficTimer.schedule(new TrafficStatsTask(), 0,
					mStrategy.getTrafficStatsIntervalTime());
		}
	}

	/**
	 * Stops what create() started.
	 */
	public synchronized void destroy() {
		if (!mCreated) {
			return;
		}
		mCreated = false;
		AnalyticsLog.d(TAG, "destroy");
		if (mTrafficTimer != null) {
			mTrafficTimer.cancel();
			mTrafficTimer = null;
		}
		mContext.unregisterReceiver(RsAppInstallReceiver.getInstance());
		mContext.unregisterReceiver(RsAppUninstallReceiver.getInstance());
		getHealthAgentManager().clearAll();
	}

	/**
	 * Each run reads the since-boot byte counters of the spec apps, adds what they moved since
	 * the last run to AppTrafficCache (kept in the database until reported), then reports the
	 * cache as one block per app and empties it once the server took it. The first run only
	 * takes the starting counters.
	 */
	private class TrafficStatsTask extends TimerTask {

		private final HashMap<String, long[]> lastCounters = new HashMap<String, long[]>();

		@Override
		public void run() {
			collect();
			report();
		}

		private void collect() {
			PackageManager pm = mContext.getPackageManager();
			AppTrafficCache cache = AppTrafficCache.getInstance();
			for (String pkgName : mSpecAppList) {
				int uid;
				try {
					uid = pm.getApplicationInfo(pkgName, 0).uid;
				} catch (PackageManager.NameNotFoundException e) {
					continue;
				}
				long rx = TrafficStats.getUidRxBytes(uid);
				long tx = TrafficStats.getUidTxBytes(uid);
				if (rx == TrafficStats.UNSUPPORTED || tx == TrafficStats.UNSUPPORTED) {
					continue;
				}
				long[] last = lastCounters.put(pkgName, new long[] { rx, tx });
				if (last == null) {
					continue;
				}
				// counters below the last reading have restarted from zero
				long rxDelta = rx >= last[0] ? rx - last[0] : rx;
				long txDelta = tx >= last[1] ? tx - last[1] : tx;
				if (rxDelta == 0 && txDelta == 0) {
					continue;
				}
				RsAppTrafficEntity record = cache.read(pkgName);
				if (record == null) {
					record = new RsAppTrafficEntity();
					record.setPkgName(pkgName);
					record.setRxBytes(rxDelta);
					record.setTxBytes(txDelta);
					cache.add(record);
				} else {
					record.setRxBytes(record.getRxBytes() + rxDelta);
					record.setTxBytes(record.getTxBytes() + txDelta);
					cache.write(record);
				}
			}
		}

		private void report() {
			final AppTrafficCache cache = AppTrafficCache.getInstance();
			ArrayList<RsAppTrafficEntity> records = cache.getAppTrafficList();
			if (records.isEmpty()) {
				return;
			}
			CategoryData categoryData = new CategoryData();
			categoryData.getDiagConfig().setCategoryName(CATEGORY_TRAFFIC);
			categoryData.getDiagConfig().setCommitUrl(RsConfigurator.getAnalyticsServerUrl());
			categoryData.setDate(DateUtil2.formatDate(System.currentTimeMillis()));
			for (RsAppTrafficEntity record : records) {
				RsDiagMonDataBlock block = new RsDiagMonDataBlock();
				RsDiagMonDataBlock.DiagMonData pkg = new RsDiagMonDataBlock.DiagMonData(
						URN_TRAFFIC_PKNAME);
				pkg.value = record.getPkgName();
				block.write(URN_TRAFFIC_PKNAME, pkg);
				RsDiagMonDataBlock.DiagMonData rx = new RsDiagMonDataBlock.DiagMonData(
						URN_TRAFFIC_RX);
				rx.value = String.valueOf(record.getRxBytes());
				rx.setUnit(true);
				block.write(URN_TRAFFIC_RX, rx);
				RsDiagMonDataBlock.DiagMonData tx = new RsDiagMonDataBlock.DiagMonData(
						URN_TRAFFIC_TX);
				tx.value = String.valueOf(record.getTxBytes());
				tx.setUnit(true);
				block.write(URN_TRAFFIC_TX, tx);
				categoryData.add(block);
			}
			// a failed send keeps the records in the cache, so they go with the next report
			ReportSender.reportCategoryData(categoryData, new ReportCallback() {
				@Override
				public void onCompleted(CategoryData data, int httpCode) {
					AnalyticsLog.d(TAG, "report traffic:" + httpCode);
					if (HttpURLConnection.HTTP_OK == httpCode) {
						cache.clear();
						ReportSender.reportCategoryDataJsonInDB();
					}
				}
			});
		}
	}
}
