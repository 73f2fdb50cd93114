/*
 * Ties analytics work to this service's lifetime: onCreate starts it with the application context,
 * and onDestroy cancels it.
 */
package com.quatelix.sdk.ble.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.quatelix.sdk.ble.Analytics;

public class AnalyticsService extends Service {


	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, so the service runs only when started.
		return null;
	}

	@Override
	public void onCreate() {
		Analytics.doAnalytics(getApplicationContext());
     }

	@Override
	public void onStart(Intent intent, int startId) {
	}

	@Override
	public void onDestroy() {
		Analytics.cancelDoAnalytics();

	}
}
