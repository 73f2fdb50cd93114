package com.quatelix.analytics.util;

import android.content.Context;
import android.os.PowerManager;

/**
 * One partial wake lock shared by every report in flight. It counts its holds, so it is let go
 * only when each acquire has had its release.
 */
public class WakeLockUtil {

	private static PowerManager.WakeLock mWakeLock = null;

	public static synchronized void acquirePartialWakelock(Context context) {
		if (mWakeLock == null) {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RsAnalytics:report");
		}
		mWakeLock.acquire();
	}

	public static synchronized void releasePartialWakeLock() {
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}
}
