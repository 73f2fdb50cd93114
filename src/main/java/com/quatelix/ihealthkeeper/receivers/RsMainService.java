/*
 * Logs in or reuses a stored user, then starts the step service and two repeating alarms, and
 * turns step, calorie and distance updates from the event bus into stored step records. Without a
 * stored user id a visitor login runs first. Its callback starts the same service and alarms on
 * failure, and after storing the returned user on success. Between onCreate and onDestroy, events
 * keep the running totals current, and StepDao receives them about every ten seconds.
 */
package com.quatelix.ihealthkeeper.receivers;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.Toast;

import com.lidroid.xutils.exception.HttpException;
import com.quatelix.ihealthkeeper.base.BaseRequestCallBack;
import com.quatelix.ihealthkeeper.dao.StepDao;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.http.RsHealthApi;
import com.quatelix.ihealthkeeper.model.StepData;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.step.StepDetector;
import com.quatelix.ihealthkeeper.step.StepReportService;
import com.quatelix.ihealthkeeper.step.StepService;
import com.quatelix.ihealthkeeper.utils.JsonUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

/**
 * 1、 程序登录
 * 2、计步的启动
 * 3、自启动：重启会重新登录，登录/或者登录失败，都会启动步伐和闹钟
 */
public class RsMainService extends Service {

	/**
	 * Repeat periods in milliseconds: 24 hours (86,400,000, within int range) for the nightly step
	 * alarm and 30 minutes (1,800,000) for reporting.
	 */
	private static final int RESET_INTERVAL = 60 * 1000 * 60 * 24;
    private static final int REPORT_INTERVAL = 60 * 1000 * 30;

    private float mCal;
	private float mDis;
	private int mStep;
	/**
	 * Accumulated activity time passed to each save; it grows by 10 every time a record is
	 * written.
	 */
	public long totalTime;

	private long mCurrentTime = 0;
	/**
	 * Measured from service creation, so the first event must arrive 10 to 20 seconds later to be
	 * saved.
	 */
	private long lastSaveStepTime = System.currentTimeMillis();   //最后一次保存

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Needed for onEventBackgroundThread delivery; paired with the unregister in onDestroy so
		// a destroyed service stops receiving events.
		EventBus.getDefault().register(this);
		LogUtil.d("gyw RsMainService oncreate .... ");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d("gyw RsMainService onStartCommand .... ");
		// With a stored user id the login is skipped; otherwise the visitor login callback decides
		// when step counting and alarms begin.
		if (!TextUtils.isEmpty(SharedPreUtil.getUserId())) {
			startStepService();
			startAlarm();
		}else{
			RsHealthApi.loginVisitor(firstLoginCallBack);
		}
		// Sticky, so the system recreates a killed service and calls this again; the intent is
		// never read, so a null one does no harm.
		return Service.START_STICKY;
	}

	//重启广播触发（自动登录
	BaseRequestCallBack firstLoginCallBack = new BaseRequestCallBack() {
		@Override
        public void onSuccess(String response) {
			parseData(response);
        }

        @Override
        public void onFailure(HttpException error, String msg) {
        	//这里稍微处理一下：登录失败，之后需要处理
        	startStepService();
			startAlarm();
        }
    };
    
    public static void startA(){
    	Intent intent = new Intent(UiUtil.getContext(), RsMainService.class);
    	UiUtil.getContext().startService(intent);
	}

    /**
     * If the JSON does not map to a UserData, nothing is stored, and unlike the failure path the
     * step service and alarms are not started.
     */
    protected void parseData(String result) {
    	UserData userData = JsonUtil.json2Bean(result, UserData.class);
    	LogUtil.d("   >>>>>  gyw parseData  userData  " + userData);
    	if (userData != null) {
    		LogUtil.d(userData.toString());
    		setData(userData);
    	}
    }
    
    private void setData(UserData userData){
    	//userid+isuser+token保存到sp中
    	//userData只保存到数据库中
    	//isuser可能为空
    	
    	SharedPreUtil.saveUserId(userData.userid);
    	
		if (!TextUtils.isEmpty(userData.token)) {
			SharedPreUtil.saveToken(userData.token);
		}
		// Only "0" and "1" change the login flag; an empty or other value leaves the stored flag
		// as it was.
		if (!TextUtils.isEmpty(userData.isuser)) {
			if ("0".equals(userData.isuser)) {
	    		SharedPreUtil.saveIsLogin(true);
	    	}else if("1".equals(userData.isuser)){
	    		SharedPreUtil.saveIsLogin(false);
	    	}
		}
    	
    	UserData temp = UserDao.findById(UserData.class, userData.userid);
    	if (temp == null) {
    		UserDao.save(userData);
		}else {
			UserDao.update(userData);
		}
    	//测试
    	LogUtil.d(" 修改之后  :" + UserDao.findById(UserData.class, userData.userid));
    	startStepService();
		startAlarm();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
    private void startAlarm(){
        AlarmManager am = (AlarmManager) UiUtil.getContext().getSystemService(Context.ALARM_SERVICE);
        // 步伐统计：每天23:59:59触发
        Intent stepIntent = new Intent(UiUtil.getContext(), StepService.class);
        Bundle mBundle = new Bundle();
        stepIntent.putExtras(mBundle);
        PendingIntent stepPendingIntent = PendingIntent.getService(UiUtil.getContext(), 0, stepIntent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 0);
        // Fires at 23:59:59 today and then every 24 hours; if that time has already passed,
        // AlarmManager triggers it at once. RTC_WAKEUP wakes the device.
        am.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), RESET_INTERVAL, stepPendingIntent);


        // 步伐上报：第一次在1分钟之后
        Intent reportStepIntent = new Intent(UiUtil.getContext(), StepReportService.class);
        PendingIntent reportStepPendingIntent = PendingIntent.getService(UiUtil.getContext(), 0, reportStepIntent, 0);
        // Plain RTC does not wake the device, so a due report waits until it is awake; first run
        // one minute from now, then every 30 minutes.
        am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + 1000 * 60, REPORT_INTERVAL, reportStepPendingIntent);
    }

    /**
     * ****************************步伐相关***********************************
     */
    //开启步伐
    private synchronized void startStepService() {
        LogUtil.d("[SERVICE] Start");
        UiUtil.getContext().startService(new Intent(UiUtil.getContext(), StepService.class));

    }


	/**
	 * EventBus calls this on a background thread for each posted String, e.g. "step###1200"; a
	 * value that is not a number throws NumberFormatException.
	 */
	public void onEventBackgroundThread(String value) {
        LogUtil.d(" >>>>>>>>>>> step value :  " + value);
        //格式：step###值、cal###值、dis###值
        String[] valueArr = value.split("###");

            // Messages without exactly one ### separator are ignored; each message updates one
            // field, and the others keep their last values.
            if (valueArr.length == 2) {
                if ("step".equals(valueArr[0])) {
                    mStep = Integer.parseInt(valueArr[1]);
                }
                if ("cal".equals(valueArr[0])) {
                    mCal = Float.parseFloat(valueArr[1]);
                }
                if ("dis".equals(valueArr[0])) {
                    mDis = Float.parseFloat(valueArr[1]);
                }

                // Nothing is saved until all three values have been received at least once with a
                // nonzero value.
                if (mStep != 0 && mDis != 0 && mCal != 0) {
                    mCurrentTime = System.currentTimeMillis();
                    // Example with the last save at t=0: an event at 12 s saves and adds 10 to
                    // totalTime; a later gap over 20 s only resets StepDetector.mStartLimit and
                    // restarts the clock, saving nothing.
                    if (mCurrentTime - lastSaveStepTime > 20 * 1000) {
                        StepDetector.mStartLimit = 0;
                        lastSaveStepTime = mCurrentTime;
                    } else if (mCurrentTime - lastSaveStepTime > 10 * 1000) {
                        //固定10s一次存数据库
                        saveStepData(mCurrentTime, mStep, mCal, mDis, totalTime);
                        totalTime = totalTime + 10;
                        lastSaveStepTime = mCurrentTime;
                    }
                }
            }
    }

    /**
     * Writes one StepData per key from currentTime; year, month, day and hour come from the
     * current clock, while key and date strings come from currentTime.
     */
    private synchronized void saveStepData(long currentTime,
            int totalStepValue, float totalCaloriesValue,
            float totalDistanceValue, long totalActTime) {
        LogUtil.d("存数据库 : " + totalStepValue);
    	Calendar mCalendar = Calendar.getInstance();
    	if(totalStepValue > 0){
    		//凌晨0:00-0:30为维护时间，不保存数据
    		if(mCalendar.get(Calendar.HOUR_OF_DAY) == 0 && mCalendar.get(Calendar.MINUTE) < 30){
    			// Between 00:00 and 00:29 only a toast is shown (on the main thread, as this runs on
    			// the event bus's background thread) and nothing is stored.
    			UiUtil.post(new Runnable() {
    				@Override
    				public void run() {
    					Toast.makeText(UiUtil.getContext(), "系统维护时间, 先休息一下..." , Toast.LENGTH_LONG).show();
    				}
    			});
    		}else{
    			StepData mStepData = new StepData();
        		String key = TransfUtil.formatKey(currentTime);
        		mStepData.key = key;
        		String date = TransfUtil.formatDate(currentTime);
        		mStepData.date = date;
        		mStepData.year = mCalendar.get(Calendar.YEAR);
        		mStepData.month = mCalendar.get(Calendar.MONTH) + 1;
        		mStepData.day = mCalendar.get(Calendar.DAY_OF_MONTH);
        		mStepData.hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        		mStepData.totalStepValue = totalStepValue;
        		mStepData.totalCaloriesValue = totalCaloriesValue;
        		mStepData.totalDistanceValue = totalDistanceValue;
        		mStepData.totalActTime = totalActTime;
        		mStepData.stepValue = totalStepValue; 
        		mStepData.caloriesValue = totalCaloriesValue;
        		mStepData.distanceValue = totalDistanceValue;
        		mStepData.actTime = totalActTime;    		
        		
        		Object[] sumPreValue = StepDao.findSumPreValue(currentTime, mStepData.hour);
        		if(sumPreValue != null && totalStepValue != 0){
        			// Subtracts the sums that findSumPreValue returns for this time and hour, e.g.
        			// total 500 against 320 gives 180; the elements must be Integer, Float, Float
        			// and Long in that order, or the casts throw.
        			mStepData.stepValue = Math.abs(totalStepValue - (Integer) sumPreValue[0]);
            		mStepData.caloriesValue = Math.abs(totalCaloriesValue - (Float) sumPreValue[1]);
            		mStepData.distanceValue = Math.abs(totalDistanceValue - (Float) sumPreValue[2]);
            		mStepData.actTime = Math.abs(totalActTime - (Long) sumPreValue[3]);
        		}
        		StepData stepData = StepDao.findById(StepData.class, key) ;
        		if(stepData != null){
            		LogUtil.d("RsMainService update " + mStepData.toString());
            		StepDao.update(mStepData);
        		}else{
            		LogUtil.d("RsMainService save " + mStepData.toString());
            		// If StepDao already holds this total for the date, a record with only the key
            		// and time fields is saved, leaving the step values at their defaults.
            		if(StepDao.contains(date, totalStepValue)){
            			StepData tempStepData = new StepData();
                		tempStepData.key = key;
                		tempStepData.date = date;
                		tempStepData.year = mCalendar.get(Calendar.YEAR);
                		tempStepData.month = mCalendar.get(Calendar.MONTH) + 1;
                		tempStepData.day = mCalendar.get(Calendar.DAY_OF_MONTH);
                		tempStepData.hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                		StepDao.save(tempStepData);
            		}else{
            			StepDao.save(mStepData);
            		}
        		}    
    		}
    	}
    }
}
