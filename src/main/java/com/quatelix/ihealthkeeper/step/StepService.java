/*
 * Counts steps in a service that keeps an ongoing notification and reports values to one bound
 * client or, failing that, over EventBus. The accelerometer feeds StepDetector, which fans each
 * step out to StepDisplayer, DistanceNotifier and CaloriesNotifier; their listeners store the
 * value and pass it on. On start, the counters are reset and then seeded either from today's
 * StepDao totals or from the server's step detail. A server reply also writes its hourly rows to
 * the database in the background and then starts StepReportService; a failed request falls back to
 * the database. onCreate must run before onStart, because resetValues and assignValue use the
 * notifiers it builds.
 */
package com.quatelix.ihealthkeeper.step;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.lidroid.xutils.exception.HttpException;
import com.quatelix.ihealthkeeper.MainActivity;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.dao.StepDao;
import com.quatelix.ihealthkeeper.fragments.rs.MainSportFragment;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.StepData;
import com.quatelix.ihealthkeeper.model.StepDetailData;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Method;
import java.util.Calendar;
import java.util.List;

/**
 * Local step counting service. Counts steps from the accelerometer, keeps an
 * ongoing notification in the status bar and passes step, distance and
 * calorie values to a bound callback or, if none is registered, via EventBus.
 */
public class StepService extends Service {

	private static final String TAG = "name.bagi.levente.pedometer.StepService";

	private SensorManager mSensorManager;
	private Sensor mSensor;
	private StepDetector mStepDetector;
	private StepDisplayer mStepDisplayer;
	private DistanceNotifier mDistanceNotifier;
	private CaloriesNotifier mCaloriesNotifier;
	private NotificationManager mNotificationManager;
	private Notification notification;

    private ICallback mCallback;

	/**
	 * Staging values filled from the server reply or the database sum; assignValue copies them
	 * into the live counters in one step.
	 */
	private int tempStep;
	private float tempCalories;
	private float tempDistance;
	private long tempActTimes;

	/**
	 * Latest values from the listeners; these are what the callback or EventBus receives and what
	 * the notification shows.
	 */
	private int mSteps;
	private float mDistance;
	private float mCalories;

	public static final String TYPE_STEP = "step";
	public static final String TYPE_DIS = "dis";
	public static final String TYPE_CAL = "cal";

	private static final int NOTIFY = R.string.app_name;


	/**
	 * Handed to StepDetector by reloadSettings.
	 */
	private static final float sensitivity = 
		6.9999f;

	/**
	 * Handles the step-detail request made from onStart when the local data is not used.
	 */
	BaseRequestCallBack userStepInfoCallBack = new BaseRequestCallBack() {

		@Override
		public void onSuccess(String response) {
			StepDetailData mStepDetailData = JsonUtil.json2Bean(response,
					StepDetailData.class);

			if (mStepDetailData != null) {
				// Local rows after the server's date are removed before the server totals are
				// applied.
				StepDao.deleteNextData(mStepDetailData.time);
				// These parses throw NumberFormatException on non-numeric fields, and nothing here
				// catches it; moveTime goes to MainSportFragment.totalTime via assignValue.
				tempStep = Integer.parseInt(mStepDetailData.steps);
				tempCalories = Float.parseFloat(mStepDetailData.energy);
				// The server distance is divided by 1000 before use, the same scaling the
				// background task applies to each hourly entry.
				tempDistance = Float.parseFloat(mStepDetailData.dis) / 1000;
				tempActTimes = Long.parseLong(mStepDetailData.moveTime);
				assignValue();

				// Each reply gets its own task; the database writes run off the main thread.
				MyDbAsyncTask mAsyncTask = new MyDbAsyncTask(mStepDetailData);
				mAsyncTask.execute();
			}
		}

		@Override
		public void onFailure(HttpException e, String msg) {
			super.onFailure(e, msg);
			// The database sum seeds the counters; if it returns null, the staging fields keep
			// their previous values.
			getDataBaseInfo();
			assignValue();
		}
	};

	/**
	 * Because the class is static, it holds no reference to the service and uses
	 * UiUtil.getContext() to start the report service.
	 */
	private static class MyDbAsyncTask extends
			AsyncTask<String, Void, String> {
		StepDetailData mStepDetailData;

		public MyDbAsyncTask(StepDetailData mStepDetailData) {
			super();
			this.mStepDetailData = mStepDetailData;
		}

		@Override
		protected String doInBackground(String... params) {
			// An empty list means the server has nothing for today, so the else branch clears
			// today's local rows; a null list would throw here.
			if (!mStepDetailData.list.isEmpty()) {
				for (StepDetailData.StepDetailList stepDetail : mStepDetailData.list) {
					StepData mStepData = new StepData();
					mStepData.key = stepDetail.start_time;
					String key = TransfUtil.formatKey(System.currentTimeMillis());
					// Skips the entry whose start_time equals the key that TransfUtil.formatKey
					// builds for the current time, so that slot is not overwritten from the
					// server.
					if (!key.equals(mStepData.key)) {
						mStepData.date = mStepDetailData.time;
						// The start_time is read by position: characters 0–3 give the year, 4–5
						// the month, 6–7 the day and 9–10 the hour, with character 8 skipped.
						mStepData.year = Integer
								.parseInt(stepDetail.start_time.substring(0, 4));
						mStepData.month = Integer
								.parseInt(stepDetail.start_time.substring(4, 6));
						mStepData.day = Integer
								.parseInt(stepDetail.start_time.substring(6, 8));
						mStepData.hour = Integer
								.parseInt(stepDetail.start_time.substring(9, 11));				
						mStepData.stepValue = Integer.parseInt(stepDetail.steps);
						mStepData.caloriesValue = Integer
								.parseInt(stepDetail.energy);
						mStepData.distanceValue = Float
								.parseFloat(stepDetail.dis) / 1000;
						mStepData.actTime = Long.parseLong(stepDetail.times);
						// Marks each row written from the server with flag 1.
						mStepData.flag = 1;
						// 表中是否存在已有数据，有则直接更新，没有就添加
						StepData stepData = StepDao.findById(StepData.class, mStepData.key);
						// Upsert by key, so repeated syncs of the same hour replace the row
						// instead of duplicating it.
						if (stepData != null) {
							StepDao.update(mStepData);
						} else {
							StepDao.save(mStepData);
						}
					}
				}
			} else {
				StepDao.deleteTodayData(System.currentTimeMillis());
			}
		
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread after the writes, whichever branch ran, so a report is
			// always triggered after a sync.
			Intent reportStepIntent = new Intent(UiUtil.getContext(),
					StepReportService.class);
			UiUtil.getContext().startService(reportStepIntent);

		}
	}

	private void getDataBaseInfo(){
		// 读取表中当天数据的汇总值
		Object[] sumValue = StepDao.findSumValue(System
				.currentTimeMillis());

		if (sumValue != null) {
			// The casts rely on findSumValue returning steps, calories, distance and active time
			// in that order with those boxed types; a mismatch throws ClassCastException.
			tempStep = (Integer) sumValue[0];
			tempCalories = (Float) sumValue[1];
			tempDistance = (Float) sumValue[2];
			tempActTimes = (Long) sumValue[3];
		}
	}
	private void assignValue(){
		// Each assignment updates the field and the component together, so later steps continue
		// counting from the seeded totals.
		mStepDisplayer.setSteps(mSteps = tempStep);
		mDistanceNotifier.setDistance(mDistance = tempDistance);
		mCaloriesNotifier.setCalories(mCalories = tempCalories);
		// Active time is shared through a static field on MainSportFragment, not through the
		// callback.
		MainSportFragment.totalTime = tempActTimes;
	}
	@Override
	public void onCreate() {
		LogUtil.d("[SERVICE] onCreate");
		super.onCreate();

		mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		initNotification();

		mStepDisplayer = new StepDisplayer();
		mDistanceNotifier = new DistanceNotifier(mDistanceListener);
		mCaloriesNotifier = new CaloriesNotifier(mCaloriesListener);
		mStepDetector = new StepDetector();

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		registerDetector();
		mStepDisplayer.addListener(mStepListener);
		mStepDetector.addStepListener(mStepDisplayer);
		mStepDetector.addStepListener(mDistanceNotifier);
		mStepDetector.addStepListener(mCaloriesNotifier);
		reloadSettings();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.d("[SERVICE] onStart");
		super.onStart(intent, startId);
		// Every start begins from zero; the code below then reseeds the counters unless the intent
		// carries extras.
		resetValues();
		// The intent can be null when the system restarts the service, which takes the normal
		// reload path.
		if (intent != null) {
			Bundle mBundle = intent.getExtras();
			// Only the midnight alarm sends extras: the new day starts from zero, nothing is
			// reloaded.
			if (mBundle != null) {
				resetValues();
				return;
			}
		}
		
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.add(Calendar.DATE, -1);// 获取前一天的时间
		// Yesterday's date as a numeric string, compared below with the stored system time.
		String systemFixTime = TransfUtil.formatDate(mCalendar.getTimeInMillis());
		
		List<StepData> mStepDataList = StepDao.findAllTodayStep(System.currentTimeMillis());
		
		//如果配置文件中的系统修正时间大于前一天，则取本地数据库
		if (Integer.parseInt(SharedPreUtil.getSysteTime()) > Integer.parseInt(systemFixTime) && !mStepDataList.isEmpty()) {
			getDataBaseInfo();
			assignValue();
		} else {
		//否则取网络
			RsHealthApi.getStepsDetail(userStepInfoCallBack);
		}
		LogUtil.d(" dev  显示通知栏>>>>>>>>>> : mSteps " + mSteps);
		// The notification shows at least 1 step, so a fresh start with 0 steps displays 1.
		showNotification(mSteps > 0 ? mSteps : 1);
		// Uses the same id as showNotification, so the foreground notification and the step
		// updates share one entry.
		startForegroundCompat(R.string.app_name, notification);
	

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.d("[SERVICE] onDestroy");
		unregisterDetector();
		mNotificationManager.cancel(R.string.app_name);

		mSensorManager.unregisterListener(mStepDetector);

		stopForegroundCompat(R.string.app_name);
		mNotificationManager.cancel(R.string.app_name);

	}

	/**
	 * SENSOR_DELAY_UI sets the sampling rate at which StepDetector receives accelerometer events.
	 */
	private void registerDetector() {
		mSensor = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(mStepDetector, mSensor,
				SensorManager.SENSOR_DELAY_UI);
	}

	private void unregisterDetector() {
		mSensorManager.unregisterListener(mStepDetector);
	}

	@Override
	public IBinder onBind(Intent intent) {
		Log.i(TAG, "[SERVICE] onBind");
		return mBinder;
	}

	// This is the object that receives interactions from clients.
	private final IBinder mBinder = new StepBinder();

	/**
	 * Class for clients to access. Because we know this service always runs in
	 * the same process as its clients, we don't need to deal with IPC.
	 */
	public class StepBinder extends Binder {
		public StepService getService() {
			return StepService.this;
		}
	}

	/**
	 * Only one callback is held; a new registration replaces the old one, and passing null
	 * switches reporting back to EventBus.
	 */
	public void registerCallback(ICallback cb) {
		mCallback = cb;
	}

	private StepDisplayer.Listener mStepListener = new StepDisplayer.Listener() {
		public void stepsChanged(int value) {
			mSteps = value;
			LogUtil.d("  dev 显示通知栏 : mSteps " + mSteps);
			// The notification is refreshed on every step change, not only when the service
			// starts.
			showNotification(mSteps);
			passValue();
		}

		public void passValue() {
            // Pass the current step values.
            if (mCallback != null) {
                mCallback.stepsChanged(mSteps);
            } else {
				// EventBus receivers get a string of type, "###" and value; 123 steps becomes
				// "step###123".
				String vlaue = TYPE_STEP + "###" + mSteps;
				EventBus.getDefault().post(vlaue);
            }
        }
	};

	private DistanceNotifier.Listener mDistanceListener = new DistanceNotifier.Listener() {
		public void valueChanged(float value) {
			mDistance = value;
			passValue();
		}

		public void passValue() {
			if (mCallback != null) {
                mCallback.distanceChanged(mDistance);
            } else {
				// The value is the float as Java prints it, so 1.5 becomes "dis###1.5".
				String vlaue = TYPE_DIS + "###" + mDistance;
				EventBus.getDefault().post(vlaue);
			}
		}
	};

	private CaloriesNotifier.Listener mCaloriesListener = new CaloriesNotifier.Listener() {
		public void valueChanged(float value) {
			mCalories = value;
			passValue();
		}

		public void passValue() {
			if (mCallback != null) {
                mCallback.caloriesChanged(mCalories);
            } else {
				String vlaue = TYPE_CAL + "###" + mCalories;
				EventBus.getDefault().post(vlaue);
			}
		}
	};

	/**
	 * The null checks let this be called safely before onCreate has built the components.
	 */
	public void reloadSettings() {

		if (mStepDetector != null) {
			mStepDetector.setSensitivity(sensitivity);
		}

		if (mStepDisplayer != null) {
			mStepDisplayer.reloadSettings();
		}

		if (mDistanceNotifier != null) {
			mDistanceNotifier.reloadSettings();
		}

		if (mCaloriesNotifier != null) {
			mCaloriesNotifier.reloadSettings();
		}
	}

	/**
     * This is a wrapper around the new startForeground method, using the older
     * APIs if it is not available.
     */
    public void startForegroundCompat(int id, Notification notif) {
        // If we have the new startForeground API, then use it.
        Method mStartForeground = null;
        try {
			// The method is looked up by reflection on the runtime class. If the lookup fails, the
			// code falls back to the older path; errors thrown while invoking are swallowed.
			mStartForeground = getClass().getMethod("startForeground",
					int.class, Notification.class);
		} catch (Exception e) {

		}
        if (mStartForeground != null) {
            
            try {
				mStartForeground.invoke(this, id, notif);
			} catch (Exception e) {
			}
            return;
        }

        // Fall back on the old API.
        stopForeground(true);
        // In the fallback, the notification is posted directly under the given id.
        mNotificationManager.notify(id, notif);
    }

    /**
     * This is a wrapper around the new stopForeground method, using the older
     * APIs if it is not available.
     */
    public void stopForegroundCompat(int id) {
        // If we have the new stopForeground API, then use it.
        Method mStopForeground = null;
        try {
			// Mirrors startForegroundCompat: a reflective call when available, otherwise cancel
			// and stopForeground(false).
			mStopForeground = getClass().getMethod("stopForeground",
					boolean.class);
		} catch (Exception e) {

		}
        if (mStopForeground != null) {
            try {
				mStopForeground.invoke(this, true);
			} catch (Exception e) {
			}
            return;
        }

        // Fall back on the old API. Note to cancel BEFORE changing the
        // foreground state, since we could be killed at that point.
        mNotificationManager.cancel(id);
        stopForeground(false);
    }

    /**
     * Requires onCreate to have run; it also zeroes the static active time that MainSportFragment
     * reads.
     */
    public void resetValues() {
         mStepDisplayer.setSteps(0);
         mDistanceNotifier.setDistance(0);
         mCaloriesNotifier.setCalories(0);
         MainSportFragment.totalTime = 0;
    }

	/**
	 * Lets a bound client receive each value directly instead of parsing EventBus strings.
	 */
	public interface ICallback {
		public void stepsChanged(int value);

		public void distanceChanged(float value);

		public void caloriesChanged(float value);
	}

	private void initNotification() {
		notification = new Notification(R.drawable.icon, null,
				System.currentTimeMillis());
		// Ongoing and no-clear, so the user cannot swipe the step notification away.
		notification.flags = Notification.FLAG_ONGOING_EVENT
				| Notification.FLAG_NO_CLEAR;
	}

	/**
	 * The parameter shadows the field of the same name, so callers choose the count that is shown.
	 */
	private void showNotification(int mSteps) {
		CharSequence text = getText(R.string.app_name);
		// The PendingIntent to launch our activity if the user selects this
		// notification
		Intent pedometerIntent = new Intent(this, MainActivity.class);
		pedometerIntent.setAction(Intent.ACTION_MAIN);
		pedometerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// Request code and flags are both 0, so each call yields the same PendingIntent, which
		// reopens MainActivity with CLEAR_TOP.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				pedometerIntent, 0);
		// Set the info for the views that show in the notification panel.
		notification.setLatestEventInfo(this, text, "今天: " + mSteps + "步",
				contentIntent);
		// Reposting under the same id updates the existing notification in place.
		mNotificationManager.notify(R.string.app_name, notification);
	}
}
