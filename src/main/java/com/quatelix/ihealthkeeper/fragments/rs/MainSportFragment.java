/*
 * Shows the live step count, distance, calories and active time reported by StepService, and
 * writes them to StepDao as StepData rows. onResume registers the broadcast receiver, then starts
 * and binds the service. The service calls mCallback, which posts messages to mHandler, and the
 * handler updates the arc and bottom views and, on a 10–20 second rhythm, saves a row and advances
 * the static totalTime. onPause unbinds and saves, and onDestroy drops pending messages and
 * unregisters the receiver. The flags mIsRunning and mIsBinding make repeated start and bind calls
 * do nothing.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.MineContainerActivity;
import com.quatelix.ihealthkeeper.activitys.rs.StepCountActivity2;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.dao.StepDao;
import com.quatelix.ihealthkeeper.model.FoodCaloriesData;
import com.quatelix.ihealthkeeper.model.StepData;
import com.quatelix.ihealthkeeper.model.rs.SportResponeData;
import com.quatelix.ihealthkeeper.presenter.MainMinePresenter;
import com.quatelix.ihealthkeeper.step.StepDetector;
import com.quatelix.ihealthkeeper.step.StepService;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsUmengManage;
import com.quatelix.ihealthkeeper.weiget.ArcProgress;
import com.quatelix.ihealthkeeper.weiget.RsSportValueBottomView;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;
import com.quatelix.ihealthkeeper.weiget.ShareDialog;

import java.util.Calendar;
import java.util.List;

public class MainSportFragment extends RsBaseFragment {
	private static final String TAG = "MainSportFragment";
	public static final String UPDATE_VIEW_REVICE_ACTION = "com.quatelix.ihealthkeeper.UPDATE_VIEW";
	public static final String SAVE_STEPS_REVICE_ACTION = "com.quatelix.ihealthkeeper.SAVE_STEPS";
	public static final String STOP_STEPS_SEVER_REVICE_ACTION = "com.quatelix.ihealthkeeper.STOP_STEPS_SEVER";

	/**
	 * Message codes that tell mHandler which value arg1 carries.
	 */
	private static final int STEPS_MSG = 1;
	private static final int DISTANCE_MSG = 2;
	private static final int CALORIES_MSG = 3;

	@ViewInject(R.id.arc_progress_main_sport)
	ArcProgress mStepProgerss;
	@ViewInject(R.id.view_bottom_value_main_sport)
	RsSportValueBottomView mBottomValueView;
	@ViewInject(R.id.top_bar_main_sport)
	RsTopBar mTopBar;
	@ViewInject(R.id.tv_position_main_sport)
	TextView mPositionTv;
	@ViewInject(R.id.tv_pre_rank_main_sport)
	TextView mPreRankTv;

	/**
	 * Last values received from the service; every save path reuses these instead of asking the
	 * service again.
	 */
	private int mStepValue = 0;
	private float mDistanceValue = 0;
	private float mCaloriesValue = 0;

	/**
	 * mIsRunning is set when startService is sent from here and cleared by stopStepService or by a
	 * date change in onResume; mIsBinding is set as soon as bindService is requested, before the
	 * connection arrives.
	 */
	private boolean mIsRunning = false;
	private boolean mIsBinding = false;

	private int targetStepValue = 0;
	/**
	 * Time of the last timed save or reset; onResume moves it to now so time spent paused does not
	 * trigger a save.
	 */
	private long lastSaveStepTime = System.currentTimeMillis();
	private long mCurrentTime = 0;
	/**
	 * Static, so the accumulated active time survives a new fragment instance; mHandler adds 10 at
	 * each timed save.
	 */
	public static long totalTime = 0;

	/**
	 * Holds the time of the previous onResume, so the next resume can detect that the calendar
	 * date has changed.
	 */
	Calendar mCalendar = Calendar.getInstance();

	private String systemTime;

	private List<FoodCaloriesData> foodDataList;

	/**
	 * Binds this fragment to the StepService.
	 */
	private ServiceConnection mConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			// Registering mCallback is what starts the flow of step, distance and calorie updates
			// into mHandler.
			mService = ((StepService.StepBinder) service).getService();
			mService.registerCallback(mCallback);
			mService.reloadSettings();
		}

		public void onServiceDisconnected(ComponentName className) {
			// Cleared here so resetValues and stopStepService can tell whether a connection still
			// exists.
			mService = null;
		}
	};
	private StepService mService;

	private StepService.ICallback mCallback = new StepService.ICallback() {
		public void stepsChanged(int value) {

			mHandler.sendMessage(mHandler.obtainMessage(STEPS_MSG, value, 0));
		}

		public void distanceChanged(float value) {
			// A Message can only carry ints, so the float is scaled by 10000 and truncated;
			// 1.23456 km becomes 12345, and mHandler turns it back into 1.2345.
			mHandler.sendMessage(mHandler.obtainMessage(DISTANCE_MSG, (int) (value * 10000), 0));
		}

		public void caloriesChanged(float value) {
			mHandler.sendMessage(mHandler.obtainMessage(CALORIES_MSG, (int) (value * 10000), 0));
		}
	};

	/**
	 * Created without an explicit Looper, so it runs on the thread that constructs the fragment,
	 * and the view updates below happen there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case STEPS_MSG:
				mStepValue = msg.arg1;
				// A reported 0 is kept as 1, so the saves below, which skip a step value of 0,
				// still run.
				if (mStepValue == 0) {
					mStepValue = 1;
				}
				mStepProgerss.setProgress(mStepValue);

				break;

			case DISTANCE_MSG:
				mDistanceValue = ((float) msg.arg1) / 10000;
				// Distances up to 0.01 show as "0". Larger ones get a tiny offset and the first
				// five characters are kept: 1.5 becomes "1.500001" and then "1.500", and 12.3456
				// becomes "12.34".
				if (mDistanceValue <= 0.01f) {

					mBottomValueView.setDistanceValue("0");
				} else {
					String value = (mDistanceValue + 0.000001f) + "";
					mBottomValueView.setDistanceValue(value.substring(0, 5));
				}
				break;

			case CALORIES_MSG:
				mCaloriesValue = ((float) msg.arg1) / 10000;

				// Calories are shown as a truncated whole number, so 35.9 shows as "35".
				if (mCaloriesValue <= 0) {
					mBottomValueView.setCaloriesValue("0");
				} else {
					mBottomValueView.setCaloriesValue(String
							.valueOf((int) mCaloriesValue));

				}
				break;
			default:
				break;
			}

			mCurrentTime = System.currentTimeMillis();
			LogUtil.d(" gyw mCurrentTime - lastSaveStepTime   :  "
					+ (mCurrentTime - lastSaveStepTime));

			// A gap of more than 20 s since the last save only resets StepDetector.mStartLimit and
			// restarts the timer, with no save and no time added. A gap of 10–20 s saves and adds
			// 10 to totalTime. For example, a message 12 s after the last save stores a row, while
			// one 25 s after adds nothing. Under 10 s nothing happens, but the active-time text is
			// refreshed on every message.
			if (mCurrentTime - lastSaveStepTime > 20 * 1000) {
				StepDetector.mStartLimit = 0;
				lastSaveStepTime = mCurrentTime;
			} else if (mCurrentTime - lastSaveStepTime > 10 * 1000) {
				saveStepData(mCurrentTime, mStepValue, mCaloriesValue,
						mDistanceValue, totalTime);
				totalTime += 10;
				lastSaveStepTime = mCurrentTime;
			}

			mBottomValueView.setActtimeValue(TransfUtil.formatActTime(totalTime));
		}
	};

	BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// 收到广播
			if (intent == null)
				return;

			String action = intent.getAction();
			if (action != null
					&& action.equals(
							UPDATE_VIEW_REVICE_ACTION)) {
				// The server result under "typeSportResponeData" updates the user score and the
				// rank text. The current values are saved whether or not that extra is present.
				SportResponeData sportResponeData = (SportResponeData) intent
						.getSerializableExtra("typeSportResponeData");
				if (sportResponeData != null) {
					MainMinePresenter.updateUserScoreInfo(sportResponeData.score);
					mPreRankTv.setText(sportResponeData.per);
				}
				// 保存步数数据
				saveStepData(System.currentTimeMillis(), mStepValue,
						mCaloriesValue, mDistanceValue, totalTime);
			} else if ((action != null && action
					.equals(STOP_STEPS_SEVER_REVICE_ACTION))) {
				// On the stop action, the service is unbound only if this fragment bound it and
				// stopped only if it was started here.
				if (mIsBinding) {
					unbindStepService();
				}
				if (mIsRunning) {
					stopStepService();
				}
			}
		}
	};

	@OnClick({ R.id.arc_progress_main_sport })
	void openActivity(View v) {
		switch (v.getId()) {

		case R.id.arc_progress_main_sport:
			// Not logged in goes to login; otherwise the step history screen opens and an
			// analytics event is sent.
			if (!SharedPreUtil.getIsLogin()) {
				gotoLogin();
			} else {
				StepCountActivity2.startA();
				RsUmengManage.getInstance().onEvent(mContext, "sport_history");
			}
			break;

		}
	}

	@Override
	protected View initContentView(LayoutInflater inflater) {
		view = inflater.inflate(R.layout.fragment_main_sport3, null);
		return view;
	}

	@Override
	protected void initView() {
		mPositionTv.setText(SharedPreUtil.getLocationCityData());

	}

	@Override
	protected void initData() {

		long actTime = StepDao
				.findSumActTime(System.currentTimeMillis());

		// Seeds totalTime from the sum StepDao returns only while the static is still 0, so time
		// kept from an earlier instance is not overwritten.
		if (actTime != 0 && totalTime == 0) {
			totalTime = actTime;
		}

	}

	@Override
	protected void initListener() {
		mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {

			@Override
			public void onTopBarRightClick(View v) {
				if (!SharedPreUtil.getIsLogin()) {

					gotoLogin();

				} else {
					ShareDialog mShareDialog = new ShareDialog(mContext);
					mShareDialog.setShareType(ShareDialog.ShareType.SHARE_SPORT);
				}
			}

			@Override
			public void onTopBarLeftClick(View v) {
				if (!SharedPreUtil.getIsLogin()) {

					gotoLogin();

				} else {
					MineContainerActivity.startA(null,
							MineContainerActivity.MinePageType.MINE_LATEST_RANK_FRAMENT);
					RsUmengManage.getInstance().onEvent(mContext, "sport_newLevel");
				}
			}
		});

	}

	@Override
	public void onResume() {
		super.onResume();
		LogUtil.i(TAG, "[MainSportFragment] onResume");

		IntentFilter intentFilter = new IntentFilter(UPDATE_VIEW_REVICE_ACTION);
		intentFilter.addAction(SAVE_STEPS_REVICE_ACTION);
		intentFilter.addAction(STOP_STEPS_SEVER_REVICE_ACTION);
		// From API 33 the receiver is registered as not exported, so broadcasts from other apps
		// cannot reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			UiUtil.getContext().registerReceiver(updateReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			UiUtil.getContext().registerReceiver(updateReceiver, intentFilter);
		}
		lastSaveStepTime = System.currentTimeMillis();

		systemTime = TransfUtil.formatDate(System.currentTimeMillis());

		String systemFixTime = TransfUtil.formatDate(mCalendar
				.getTimeInMillis());
		// If the date of the last resume differs from today, mIsRunning is cleared so the service
		// is started again below.
		if (!systemTime.equals(systemFixTime)) {
			mIsRunning = false;
		}

		mCalendar.setTimeInMillis(System.currentTimeMillis());

		// Start and bind are both guarded by their flags, so calling them again when already
		// running or bound has no effect.
		if (!mIsRunning) {
			startStepService();
			bindStepService();
		} else if (mIsRunning) {
			bindStepService();
		}
		// 中途打开计步开关
		boolean stepFlag = SharedPreUtil.getIsAutoCountSteps();
		// The auto-count setting can change while the fragment is away. When it is off, the
		// service is unbound and stopped and the values are hidden; when it is on, start and bind
		// run again and are no-ops if already done.
		if (!stepFlag) {
			unbindStepService();
			stopStepService();
			mStepProgerss.setStopStep(true);
			mBottomValueView.setVisibility(View.GONE);
		} else {
			startStepService();
			bindStepService();
			mStepProgerss.setStopStep(false);
			mBottomValueView.setVisibility(View.VISIBLE);
		}

		// The saved step target becomes both the arc maximum and the number in its bottom label.
		targetStepValue = SharedPreUtil.getTargetSteps();
		mStepProgerss.setMax(targetStepValue);
		mStepProgerss.setBottomText(String.format(UiUtil.getString(R.string.target_step_value), targetStepValue));

		RsUmengManage.getInstance().onPageStart(this.getClass().getSimpleName());
	}

	@Override
	public void onPause() {
		super.onPause();
		// Unbinds only when the service was started here, then persists the date string and the
		// latest values before leaving.
		if (mIsRunning) {
			unbindStepService();
		}
		SharedPreUtil.saveSystemTime(systemTime);
		saveStepData(System.currentTimeMillis(), mStepValue, mCaloriesValue,
				mDistanceValue, totalTime);
		RsUmengManage.getInstance().onPageEnd(this.getClass().getSimpleName());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		LogUtil.i(TAG, "[MainSportFragment] onDestory");

		// Dropping queued messages keeps mHandler from touching views after destroy.
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
		// so that case is caught and only logged.
		mHandler.removeCallbacksAndMessages(null);
		try {
			UiUtil.getContext().unregisterReceiver(updateReceiver);
		} catch (IllegalArgumentException e) {
			LogUtil.i(TAG, e.toString());
		}
	}

	// Utils
	private synchronized void startStepService() {
		// startService is sent at most once until stopStepService clears the flag.
		if (!mIsRunning) {
			LogUtil.i(TAG, "[SERVICE] Start");
			mIsRunning = true;
			mContext.startService(new Intent(mContext, StepService.class));

		}
	}

	private synchronized void bindStepService() {
		if (!mIsBinding) {
			Log.i(TAG, "[SERVICE] Bind");
			mIsBinding = true;
			// BIND_AUTO_CREATE creates the service if it is not running. The two flags are
			// distinct bits, so adding them gives the same result as OR-ing them.
			UiUtil.getContext().bindService(
					new Intent(UiUtil.getContext(), StepService.class), mConnection,
					Context.BIND_AUTO_CREATE + Context.BIND_DEBUG_UNBIND);
		}
	}

	private synchronized void unbindStepService() {
		Log.i(TAG, "[SERVICE] unBind");
		UiUtil.getContext().unbindService(mConnection);
		mIsBinding = false;
	}

	private synchronized void stopStepService() {
		Log.i(TAG, "[SERVICE] Stop");
		// stopService is sent whenever the service was started here, connected or not yet.
		if (mIsRunning || mService != null) {
			Log.i(TAG, "[SERVICE] stopService");
			UiUtil.getContext().stopService(
					new Intent(UiUtil.getContext(), StepService.class));
		}
		// Cleared in every case, so the next onResume starts the service again.
		mIsRunning = false;
	}

	private void resetValues() {
		// With a live connection and a running service, the reset is left to the service, and the
		// new values arrive through mCallback. Otherwise the views and totalTime are cleared here.
		if (mService != null && mIsRunning) {
			mService.resetValues();
		} else {
			mBottomValueView.setDistanceValue("0");
			mBottomValueView.setCaloriesValue("0");
			mStepProgerss.setProgress(0);
			totalTime = 0;
		}
	}

	// 保存数据库数据
	private synchronized void saveStepData(long currentTime, int stepValue,
			float caloriesValue, float distanceValue, long actTime) {
		// A fresh Calendar at the current clock time, not currentTime: year, month, day and hour
		// come from now, while key and date come from the argument.
		Calendar mCalendar = Calendar.getInstance();

		// 系统 凌晨数据 异常 处理
		if (stepValue > 0) {

			// Between 00:00 and 00:29, a save with positive steps is replaced by a toast and a
			// reset of the counters.
			if (mCalendar.get(Calendar.HOUR_OF_DAY) == 0
					&& mCalendar.get(Calendar.MINUTE) < 30) { // 0到30分钟隔离数据
				Toast.makeText(mContext, "系统维护时间, 先休息一下...", Toast.LENGTH_LONG)
						.show();
				resetValues();
			} else {
				StepData mStepData = new StepData();

				String key = TransfUtil.formatKey(currentTime);
				mStepData.key = key;
				String date = TransfUtil.formatDate(currentTime);
				mStepData.date = date;
				mStepData.year = mCalendar.get(Calendar.YEAR);
				mStepData.month = mCalendar.get(Calendar.MONTH) + 1;
				mStepData.day = mCalendar.get(Calendar.DAY_OF_MONTH);
				mStepData.hour = mCalendar.get(Calendar.HOUR_OF_DAY);

				// The total fields keep the cumulative values. The per-row fields start equal to
				// them and, when StepDao has earlier values for this hour, become the absolute
				// difference: 1200 steps against a previous 1000 stores 200.
				mStepData.totalStepValue = stepValue;
				mStepData.totalCaloriesValue = caloriesValue;
				mStepData.totalDistanceValue = distanceValue;
				mStepData.totalActTime = actTime;

				mStepData.stepValue = stepValue;
				mStepData.caloriesValue = caloriesValue;
				mStepData.distanceValue = distanceValue;
				mStepData.actTime = actTime;

				Object[] preValues = StepDao.findSumPreValue(
						currentTime, mStepData.hour);
				// preValues is read by position as Integer, Float, Float and Long, in that order;
				// other types at those slots would throw ClassCastException.
				if (preValues != null && stepValue != 0) {
					mStepData.stepValue = Math.abs(stepValue
							- ((Integer) preValues[0]).intValue());

					mStepData.caloriesValue = Math.abs(caloriesValue
							- ((Float) preValues[1]).floatValue());

					mStepData.distanceValue = Math.abs(distanceValue
							- ((Float) preValues[2]).floatValue());

					mStepData.actTime = Math.abs(actTime
							- ((Long) preValues[3]).longValue());
				}

				// 记数 异常处理
				StepData mStepDatabyID = StepDao.findById(
						StepData.class, key);

				// An existing row with the same key is updated. Otherwise, if StepDao.contains
				// reports this date and step value, only a row with date fields is saved and the
				// counters are reset. Any other case inserts the full record.
				if (mStepDatabyID != null) {
					StepDao.update(mStepData);
				} else {

					boolean containFlag = StepDao.contains(
							date, stepValue);
					if (containFlag) {

						StepData stepData = new StepData();
						stepData.key = key;
						stepData.date = date;
						stepData.year = mCalendar.get(Calendar.YEAR);
						stepData.month = mCalendar.get(Calendar.MONTH) + 1;
						stepData.day = mCalendar.get(Calendar.DAY_OF_MONTH);
						stepData.hour = mCalendar.get(Calendar.HOUR_OF_DAY);

						StepDao.save(stepData);
						resetValues();
					} else {
						StepDao.save(mStepData);
					}
				}
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

	}
}
