/*
 * Reads body-composition measurements from a Bluetooth scale and shows them on a test page. The
 * next button checks for Bluetooth, then binds BthCommService, whose FatBthCallBack hands raw
 * frames to mHandler so that DealWithData parses them on the main thread, fills the views and
 * posts a HealthReportData on EventBus. When that service reports a finished search without a
 * connection, the activity switches to BleBodyFatManager, which reports through
 * MyBleStateListener.backResult. Every connection change swaps four status layouts and posts a
 * status constant of HealthDeviceTestWeightFragment. The openService flag records the bind state
 * and must be cleared at each unbind.
 */
package com.quatelix.ihealthkeeper.health;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.DiscoNewsDetailActivity;
import com.quatelix.ihealthkeeper.activitys.rs.HealthContainerActivity;
import com.quatelix.ihealthkeeper.base.RsBaseActivity;
import com.quatelix.ihealthkeeper.dao.MainHealthAllDataDao;
import com.quatelix.ihealthkeeper.dao.UserDao;
import com.quatelix.ihealthkeeper.fragments.rs.HealthDeviceTestWeightFragment;
import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData;
import com.quatelix.ihealthkeeper.model.rs.UserData;
import com.quatelix.ihealthkeeper.utils.CheckDataRange;
import com.quatelix.ihealthkeeper.utils.DateUtil;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.SharedPreUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.TransfUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthDeviceManager;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;
import com.quatelix.sdk.belter.ble.BleCommThread;
import com.quatelix.sdk.belter.ble.BthCommService;
import com.quatelix.sdk.belter.ble.IBthMsgCallback;
import com.quatelix.sdk.creative.service.ReceiveService;
import com.quatelix.sdk.shhc.bodyFat.BleBodyFatManager;
import com.quatelix.sdk.shhc.bodyFat.IBleStateListener;
import com.quatelix.sdk.utils.Utils;
import com.solberix.bluetoothle.YKScalesManager;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.Date;

public class Weight2RsActivity extends RsBaseActivity {
	private static final String TAG = "SHHCBodyFat";
	@ViewInject(R.id.top_bar_mine_link_device)
	RsTopBar mTopBar;
	@ViewInject(R.id.tv_next_btn_mine_link_device)
	TextView mDeviceNextBtn;
	@ViewInject(R.id.iv_dev_img_mine_link_device)
	ImageView mDevImgIv;
	private String mFromWhereType;
	/**
	 * One instance is reused: each accepted reading overwrites its fields and posts the same
	 * object again.
	 */
	private HealthReportAllData.HealthReportData mHealthData = new HealthReportAllData.HealthReportData();
	
	/**
	 * Assigned only in initSdk, so it stays null until connect runs; onDestroy checks for null
	 * before closing it.
	 */
	private BleBodyFatManager instance;
	
	/**
	 * Created in initContentView before any bind, so onServiceConnected always has a callback to
	 * attach.
	 */
	private FatBthCallBack fatBthCallBack = null;
	/**
	 * True only while bindService has succeeded; every unbind site checks it and resets it,
	 * because unbinding a connection that is not bound throws IllegalArgumentException.
	 */
	private boolean openService = false;
	/**
	 * Set in onServiceConnected; sendSettingInfo reads it only when its delayed thread runs.
	 */
	private BleCommThread bthThread;

	private Button reconnect_btn;
	private Button retest_btn;
	private Button input_btn;
	private Button commit_btn;
	private TextView text;

	private TextView weight_judge_tv;
	private TextView weight_tv;
	private TextView weight_time_tv;
	private TextView fat_tv;
	private TextView water_tv;
	private TextView muscle_tv;
	private TextView bone_tv;
	private TextView bmi_tv;
	private TextView bmr_tv;
	private TextView visceral_tv;

	private LinearLayout connect_fail_lin;
	private LinearLayout connect_success_lin;
	private LinearLayout connect_status_success_lin;
	private LinearLayout connect_status_fail_lin;

	/**
	 * Result strings of the latest reading: emptied by initData, then filled by DealWithData or by
	 * backResult.
	 */
	private String weight_fat;
	private String weight_water;
	private String weight_muscle;
	private String weight_bone;
	private String weight_bmi;
	private String weight_bmr;
	private String weight_visceral;

	/**
	 * Slash-joined summary of the latest reading in the order
	 * weight/bmi/fat/muscle/water/bone/bmr/visceral; empty until a reading is accepted.
	 */
	private String testValue = "";
	private String testJudge = "";
	private String testAlarm = "";
	private String testTime = "";
	/**
	 * Defaults passed to the scale SDK; initSHHCInfo2 replaces each one with the stored user's
	 * value when that value is nonzero.
	 */
	private int height = 170;
	private int gender = 1;
	private int age = 23;
	
	 private boolean  isComminted = false;
	@OnClick({ R.id.tv_pay_mine_link_device,R.id.tv_next_btn_mine_link_device})
	void operate(View view) {
		switch (view.getId()) {
		case R.id.tv_pay_mine_link_device :// 购买设备
			String productUrl = MainHealthAllDataDao.findProductUrl(SharedPreUtil.getUserId(), "weight");
			DiscoNewsDetailActivity.startA(null, productUrl, "type_from_health_pay");
			break;
		case R.id.tv_next_btn_mine_link_device://下一页
			// Disconnects another connected device first, so this page's scale does not compete
			// with it for the connection.
			if (RsHealthDeviceManager.isConnectDevices("device_pc304")) {
				RsHealthDeviceManager.getInstance().resetHealthDeviceStatus();
				RsHealthDeviceManager.getInstance().disConnectDevice();
			}
			connectDevice();
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public void initContentView() {
		setContentView(R.layout.activity_health_2rs_weight);
		fatBthCallBack = new FatBthCallBack();
		this.startService(new Intent(this, ReceiveService.class));
		// Only "bluetooth_off" is acted on in receiver; onDestroy unregisters this registration.
		IntentFilter filter = new IntentFilter("state_change");
		filter.addAction("bluetooth_off");
		registerReceiver(receiver, filter);
		// Read before initData, which uses it to decide whether the next button is shown.
		mFromWhereType = getIntent().getStringExtra("arg_param3");
		
	}

	@Override
	public void initView() {
		connect_fail_lin = (LinearLayout) findViewById(R.id.connect_fail_lin);
		connect_success_lin = (LinearLayout) findViewById(R.id.connect_success_lin);
		connect_status_success_lin = (LinearLayout) findViewById(R.id.connect_status_success_lin);
		connect_status_fail_lin = (LinearLayout) findViewById(R.id.connect_status_fail_lin);
		
		reconnect_btn = (Button) findViewById(R.id.reconnect_btn);
		input_btn = (Button) findViewById(R.id.input_btn);
		retest_btn = (Button) findViewById(R.id.retest_btn);
		commit_btn = (Button) findViewById(R.id.commit_btn);
		
		weight_tv = (TextView) findViewById(R.id.weight_tv);
		weight_time_tv = (TextView) findViewById(R.id.weight_TestTime_tv);
		weight_judge_tv = (TextView) findViewById(R.id.weight_judge_tv);
		fat_tv = (TextView) findViewById(R.id.fat_tv);
		water_tv = (TextView) findViewById(R.id.water_tv);
		muscle_tv = (TextView) findViewById(R.id.muscle_tv);
		bone_tv = (TextView) findViewById(R.id.bone_tv);
		bmi_tv = (TextView) findViewById(R.id.bmi_tv);
		bmr_tv = (TextView) findViewById(R.id.bmr_tv);
		visceral_tv = (TextView) findViewById(R.id.visceral_tv);

		setTitle("体质测量");
	}

	@Override
	public void initData() {
		weight_tv.setText("0 Kg");//重量
		weight_time_tv.setText("0月0日 00:00");
		weight_judge_tv.setText("未判定");
		fat_tv.setText("0 %");
		water_tv.setText("0 %");
		muscle_tv.setText("0 %");
		bone_tv.setText("0 Kg");
		bmi_tv.setText("0");
		bmr_tv.setText("0 卡路里");
		visceral_tv.setText("0 级");

		testValue = "";
		
		testJudge = "";
		testAlarm = "";
		testTime = "";
		weight_fat = "";
		weight_water = "";
		weight_muscle = "";
		weight_bone = "";
		weight_bmi = "";
		weight_bmr = "";
		weight_visceral = "";
		// Opened from the mine page, the activity only measures and offers no next step.
		if ("type_from_main_mine".equals(mFromWhereType)) {
			mDeviceNextBtn.setVisibility(View.GONE);
		}else {
			mDeviceNextBtn.setVisibility(View.VISIBLE);
		}
		
	}

	@Override
	public void initListener() {

		reconnect_btn.setOnClickListener(this);
		input_btn.setOnClickListener(this);
		retest_btn.setOnClickListener(this);
		commit_btn.setOnClickListener(this);
		
		mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
			@Override
			public void onTopBarRightClick(View rightView) {
			}
 			@Override
			public void onTopBarLeftClick(View leftView) {
				finish();
			}
		});
	}
	 
	 /**
	  * Checks run in order: Android version (4.3 is the first with BLE), adapter presence, then
	  * enabled state. A disabled adapter leads to the system prompt with request code 1, and
	  * onActivityResult resumes with startCon.
	  */
	 private void connectDevice() {
			if (Utils.getAndroidSDKVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				ToastUtil.showLongToast(mActivity, "安卓版本低于4.3，无法使用!");
			} else {
				final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
						.getDefaultAdapter();
				if (mBluetoothAdapter == null) {
					ToastUtil.showLongToast(mActivity,
							"本机没有找到蓝牙硬件或驱动");
					return;
				}

				if (!mBluetoothAdapter.isEnabled()) {
					Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
					startActivityForResult(mIntent, 1);
				} else {
					startCon();
				}
			}
		}

		/**
		 * Binds BthCommService with BizCode 5 and Models 1 and shows the progress dialog. The
		 * discoverable intent is built but never started. Cancelling the dialog unbinds, so a
		 * later attempt starts from a fresh bind.
		 */
		private void startCon() {
			showRsProgress();
				Intent found_intent = new Intent(
						BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
				found_intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION,
						150);
				Intent BthServiceIntent = new Intent(Weight2RsActivity.this,
						BthCommService.class);
				BthServiceIntent.putExtra("BizCode", 5);
				BthServiceIntent.putExtra("Models", 1);
				openService = bindService(BthServiceIntent, mServiceConnection,
						Context.BIND_AUTO_CREATE);
				LogUtil.d("isStartService = " + openService);
			
				mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						if (openService) {
							Weight2RsActivity.this.unbindService(mServiceConnection);
							openService = false;
						}
					}
				});
			
		}
		
		/**
		 * Writes a fixed seven-byte command through bthThread on a background thread after one
		 * second, once services are discovered; the delay keeps the write off the main thread's
		 * callback path.
		 */
		public void sendSettingInfo() {
			final byte[] setUserInfo = {(byte) 0xFD,(byte) 0x29,0,0,0,0,0};
			if (setUserInfo.length != 0  && bthThread != null) {
				new Thread() {
					/**
					 * 等待1秒
					 */
					@Override
					public void run() {
						try {
							sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						bthThread.writeLlsAlertLevel(3, setUserInfo);
					}
				}.start();
			}
		}

		/**
		 * Parses a space-separated frame of decimal byte values. Indexes up to val[19] are read,
		 * so a shorter frame, a non-number, or a val[1] below 16 (its hex has no second digit)
		 * throws inside the try, and the exception is only printed.
		 */
		public void DealWithData(String data)
		{
			try {
				String[] val = data.split(" ");
				
				// Weight is the low hex digit of val[1] followed by the two hex digits of val[2],
				// in tenths of a kg. Example: val[1]=17 gives "11", low digit "1"; val[2]=200
				// gives "c8"; "1c8" is 456, so 45.6 kg.
				String weightGao = Integer.toHexString(Integer.parseInt(val[1]));
				String weightDi = Integer.toHexString(Integer.parseInt(val[2]));
				// Pads a low byte below 16 so it adds two hex digits.
				if(Integer.parseInt(weightDi, 16)<16){
					LogUtil.i("数据进行了加0处理。");
					weightDi = "0" +weightDi;
				}
				String weight = weightGao.substring(1, 2)+weightDi;
				float weightValue = Integer.parseInt(weight, 16);
				float weightValue2 = weightValue/10;
				
				DecimalFormat df = new DecimalFormat("#.#");
			    if(df.format(weightValue2)!=null&&!df.format(weightValue2).equals("")&&val.length>9)
				{
						// A value of 255 in val[11] marks a failed measurement, and mHandler
						// reports it as an error instead of parsing.
						if(val[11].equals("255")){
							
							mHandler.sendEmptyMessage(RECRIVE_FAT_ERROR);//测量异常
						}else{
				
				// val[10] is the height in cm; the hex round trip returns the same integer. BMI is
				// kg divided by cm squared times 10000, rounded half up to one decimal:
				// 45.6/(170*170)*10000 = 15.78, giving 15.8.
				String heightStr = Integer.toHexString(Integer.parseInt(val[10]));
				float height =  Integer.parseInt(heightStr, 16);
				float bmiValue2 = weightValue2/(height * height) * 10000;
				BigDecimal bg = new BigDecimal(bmiValue2);  
	            bmiValue2 = bg.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				// Fat takes the high nibble of val[12], written in decimal, followed by the two
				// hex digits of val[11], in tenths of a percent. Example: val[12]=16 gives 1;
				// val[11]=44 gives "2c"; "12c" is 300, so 30.0 %.
				String fatGao = Integer.toHexString(Integer.parseInt(val[12]));
				int gao = Integer.parseInt(fatGao, 16);
				int shijidegao = gao / 16;
				String fatDi = Integer.toHexString(Integer.parseInt(val[11]));
				if(Integer.parseInt(fatDi, 16)<16){
					LogUtil.i("####进行了加0处理。");
					fatDi = "0" +fatDi;
				}
				String fat = shijidegao+fatDi;
				float fatValue2 = Integer.parseInt(fat, 16);
				fatValue2 = fatValue2/10;
				
				String visceralGao = Integer.toHexString(Integer.parseInt(val[17]));
				float visceralValue2 = Integer.parseInt(visceralGao, 16);
				LogUtil.i("内脏等级++++++"+visceralValue2);
				
				// Water shares val[12] with fat but takes its low hex digit, padded so
				// substring(1, 2) always exists, followed by the two hex digits of val[13].
				// Example: val[12]=16 gives "10", digit "0"; val[13]=200 gives "c8"; "0c8" is 200,
				// so 20.0 %.
				String waterGao = Integer.toHexString(Integer.parseInt(val[12]));
				String waterDi = Integer.toHexString(Integer.parseInt(val[13]));
				if(Integer.parseInt(waterGao, 16)<16){
					LogUtil.i("####进行了加0处理。");
					waterGao = "0" +waterGao;
				}
				if(Integer.parseInt(waterDi, 16)<16){
					LogUtil.i("####进行了加0处理。");
					waterDi = "0" +waterDi;
				}
				String water = waterGao.substring(1, 2)+waterDi;
				float waterValue = Integer.parseInt(water, 16);
				float waterValue2 = waterValue/10;
				
				String muscleGao = Integer.toHexString(Integer.parseInt(val[14]));//肌肉
				String muscleDi = Integer.toHexString(Integer.parseInt(val[15]));//肌肉
				// Takes the first hex digit of val[14], then the two hex digits of val[15].
				if(Integer.parseInt(muscleDi, 16)<16){
					LogUtil.i("####进行了加0处理。");
					muscleDi = "0" +muscleDi;
				}
				String muscle = muscleGao.substring(0, 1)+muscleDi;
				float muscleValue = Integer.parseInt(muscle, 16);
				float muscleValue2 = muscleValue/10;
				
				// Bone is val[16] in tenths of a kg, and visceral level is val[17] as is.
				String boneGao = Integer.toHexString(Integer.parseInt(val[16]));
				float boneValue2 = Integer.parseInt(boneGao, 16)/10f;
				
				// BMR is val[18]*256 + val[19], built from hex text. Example: 5 and 220 give "5" +
				// "dc" = 0x5dc = 1500.
				String kaclGao = Integer.toHexString(Integer.parseInt(val[18]));
				String kaclDi = Integer.toHexString(Integer.parseInt(val[19]));
				if(Integer.parseInt(kaclDi, 16)<16){
					LogUtil.i("####进行了加0处理。");
					kaclDi = "0" +kaclDi;
				}
				String kacl = kaclGao+kaclDi;
				float BMR = Integer.parseInt(kacl, 16);
				LogUtil.d("体重--"+weightValue2);
				LogUtil.d("bmi--"+bmiValue2);
				
				LogUtil.d("脂肪率--"+fatValue2);
				LogUtil.d("肌肉量--"+muscleValue2);
				LogUtil.d("水分--"+waterValue2);
				LogUtil.d("骨量--"+boneValue2);
				LogUtil.d("BMR--"+BMR);
				LogUtil.d("内脏等级--"+visceralValue2);
				
				 // Any percentage or BMI of 100 or more rejects the whole frame: only a toast is
				 // shown, and no field, view or event changes.
				 if (fatValue2 >= 100 || muscleValue2 >= 100 || waterValue2 >= 100||bmiValue2 >= 100) {
					 ToastUtil.showLongToast(mActivity, "数据错误，请重新测量！");
				 } else {
					testTime = DateUtil.getCurrentTime();
					testJudge = CheckDataRange.CheckBmi(bmiValue2);
					testAlarm = CheckDataRange.CheckBmiAlarm(bmiValue2);
					weight_fat = fatValue2+"";
					weight_water = waterValue2+"";
					weight_muscle = muscleValue2+"";
					weight_bone = boneValue2+"";
					weight_bmi = bmiValue2+"";
					weight_bmr = BMR+"";
					weight_visceral = visceralValue2+"";
					weight_time_tv.setText(testTime);
					weight_tv.setText(weightValue2+" Kg");
					fat_tv.setText(weight_fat + " %");
					water_tv.setText(weight_water + " %");
					muscle_tv.setText(weight_muscle + " %");
					bone_tv.setText(weight_bone + " Kg");
					bmi_tv.setText(weight_bmi);
					bmr_tv.setText(weight_bmr + " 卡路里");
					visceral_tv.setText(weight_visceral + " 级");
					weight_judge_tv.setText(testJudge);
					// Saved and posted as the reading that subscribers store; its order must match
					// whatever splits it on "/".
					testValue = weightValue2 + "/" + weight_bmi + "/" + weight_fat
							+ "/" + weight_muscle + "/" + weight_water + "/"
							+ weight_bone + "/" + weight_bmr + "/" + weight_visceral;
					
					mHealthData.value = testValue;
					mHealthData.rs_time = TransfUtil.formatHealthInputTime(System
							.currentTimeMillis());
					mHealthData.collect_time = TransfUtil
							.formatHealthInputTime(mHealthData.rs_time);
					mHealthData.judge = testJudge;
					mHealthData.isalarm = testAlarm;
					mHealthData.name = "weight";
					EventBus.getDefault().post(mHealthData);
					
				}
				
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
			}
		     
			
		}
		private void submitData() {
		}
		 
		 
	 /**
	     *  接收活动结果，响应startActivityForResult()
	     */
	    @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);
	        switch(requestCode) {
	        case 1:
	            if(resultCode == Activity.RESULT_OK) {
	                ToastUtil.showLongToast(mActivity, "蓝牙已经开启");
	                startCon();
	            } else if (resultCode == Activity.RESULT_CANCELED) {
	                ToastUtil.showLongToast(mActivity, "不允许蓝牙开启");
	            }
	            break;

	        }
	    }

	    /**
	     * The "state_change" action is received but ignored. On "bluetooth_off" it closes the
	     * dialog and releases the bind, so the next attempt binds again.
	     */
	    private BroadcastReceiver receiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				LogUtil.d("weight==action==" + action);
				if (action.equals("bluetooth_off")) {
					ToastUtil.showLongToast(UiUtil.getContext(), "检测到蓝牙被关闭");
					dismissRsProgress();
					if (openService) {
						Weight2RsActivity.this.unbindService(mServiceConnection);
						openService = false;
					}
				}
			}
		};

		private final ServiceConnection mServiceConnection = new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				LogUtil.d("onServiceConnected");
				bthThread = ((BthCommService.MyBinder) service).getThread();
				bthThread.setBthCallBack(fatBthCallBack);
				int res = bthThread.init();
				if (res == 0) {
					bthThread.start();
				} else {
					Message msg = Message.obtain();
					msg.arg1 = res;
					mHandler.sendMessage(msg);
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};

		private static final int RECRIVE_FAT_DATA = 0;
		public static final int RECRIVE_FAT_ERROR = 4;// 测量出错
		/**
		 * Created on the main thread during construction, so messages from the service callback
		 * are handled where views may be touched.
		 */
		private Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case RECRIVE_FAT_DATA:
					
					isComminted = false;
					String data = (String) msg.obj;
					LogUtil.d("data===" + data);
					
					if (data != null) {
						DealWithData(data);
					}
					break;
				case RECRIVE_FAT_ERROR:
					LogUtil.d("数据错误");
					ToastUtil.showLongToast(Weight2RsActivity.this,"数据错误");
					EventBus.getDefault().post(HealthDeviceTestWeightFragment.TYPE_DATA_ERROR_CONNECTION);
					break;
				}
			};	
		};

		private boolean isFatBth = false;

		/**
		 * Bridges the service's callbacks to the activity: frames go through mHandler, and
		 * connection actions switch the layouts and post status events.
		 */
		public class FatBthCallBack implements IBthMsgCallback {

			@Override
			public void OnReceive(String data, int BizCode, int Models) {
				Message msg = Message.obtain();
				msg.what = RECRIVE_FAT_DATA;
				msg.obj = data;
				mHandler.sendMessage(msg);
			
			}

			@Override
			public void OnMessage(String Action) {
				LogUtil.d("Action==" + Action);
				if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
						.equals(Action)) {
					// Services discovered is the point where the device accepts writes, so the
					// settings command is sent here rather than on connect.
					sendSettingInfo();
				} else if ("com.example.bluetooth.le.ACTION_GATT_CONNECTED"
						.equals(Action)) {
					dismissRsProgress();
					// Records that this service did connect, so a later finished search rebinds
					// instead of switching SDKs.
					isFatBth = true;
					connect_status_success_lin.setVisibility(View.VISIBLE);
					connect_status_fail_lin.setVisibility(View.GONE);
					connect_fail_lin.setVisibility(View.GONE);
					connect_success_lin.setVisibility(View.VISIBLE);
					enterNextPage();
					EventBus.getDefault().post(HealthDeviceTestWeightFragment.TYPE_SUCCESS_CONNECTION);
				} else if ("com.example.bluetooth.le.ACTION_GATT_DISCONNECTED"
						.equals(Action)) {
					connect_status_success_lin.setVisibility(View.GONE);
					connect_status_fail_lin.setVisibility(View.VISIBLE);
					connect_fail_lin.setVisibility(View.VISIBLE);
					connect_success_lin.setVisibility(View.GONE);
					if (!testValue.equals("") && testValue != null) {
					}
					EventBus.getDefault().post(HealthDeviceTestWeightFragment.TYPE_FAILED_CONNECTION);
				} else if ("com.example.bluetooth.le.ACTION_GATT_SERVICES_DISCOVERED"
						.equals(Action)) {

				} else if ("com.example.bluetooth.le.ACTION_GATT_FINISH_SEARCH"
						.equals(Action)) {

					EventBus.getDefault().post(HealthDeviceTestWeightFragment.TYPE_FIND_NOT_DEVICE_CONNECTION);
					// A finished search releases the bind before retrying. A prior connection
					// restarts the same service path; otherwise it hands over to the
					// BleBodyFatManager path through connect.
					if (openService) {
						Weight2RsActivity.this.unbindService(mServiceConnection);
						openService = false;
					}
					if (isFatBth) {
						isFatBth = false;
						startCon();
					} else {
						connect();
					}
				}
			}
		}

		/**
		 * Callbacks of the BleBodyFatManager path, attached in initSdk; they only switch layouts,
		 * show toasts and fill results, and post no EventBus events.
		 */
		class MyBleStateListener implements IBleStateListener {
			@Override
			public void unableBleModule() {
				// 蓝牙不可用
				ToastUtil.showShortToast(mActivity, "蓝牙模块儿不可用");
			}

			@Override
			public void noDevicesFound() {
				// 找不到设备
				dismissRsProgress();
				ToastUtil.showShortToast(mActivity, "设备连接失败!");
				connect_status_success_lin.setVisibility(View.GONE);
				connect_status_fail_lin.setVisibility(View.VISIBLE);
				connect_fail_lin.setVisibility(View.VISIBLE);
				connect_success_lin.setVisibility(View.GONE);
			}

			@Override
			public void openBleSettingCancel() {
				// 蓝牙打开异常
				ToastUtil.showShortToast(mActivity, "蓝牙设置关闭");
			}

			@Override
			public void BleConnectSuccess() {
				// 蓝牙连接成功
				dismissRsProgress();
				connect_status_success_lin.setVisibility(View.VISIBLE);
				connect_status_fail_lin.setVisibility(View.GONE);
				connect_fail_lin.setVisibility(View.GONE);
				connect_success_lin.setVisibility(View.VISIBLE);
				
				initData();//测量前清空页面数据
				// The profile is sent only when all three values are nonzero, which holds for the
				// defaults and for values set by initSHHCInfo2.
				if (height != 0 && gender != 0 && age != 0) {
					instance.setUserBaseInfo(height, gender, age);
				}
			}

			@Override
			public void BleConnectFail() {
				// 蓝牙连接失败
				dismissRsProgress();
				ToastUtil.showShortToast(mActivity, "设备连接失败!");
				connect_status_success_lin.setVisibility(View.GONE);
				connect_status_fail_lin.setVisibility(View.VISIBLE);
				connect_fail_lin.setVisibility(View.VISIBLE);
				connect_success_lin.setVisibility(View.GONE);
			}

			@Override
			public void BleConnectLost() {
				// 蓝牙连接丢失
				connect_status_success_lin.setVisibility(View.GONE);
				connect_status_fail_lin.setVisibility(View.VISIBLE);
				connect_fail_lin.setVisibility(View.VISIBLE);
				connect_success_lin.setVisibility(View.GONE);
				if (!testValue.equals("") && testValue != null) {
				}

			}

			@Override
			public void BleWeight() {
			}

			@Override
			public void BleWeightFail(int errorCode) {
				// A device that is not the expected scale ends the session and shows failure;
				// missing user info only disconnects.
				if (YKScalesManager.ERROR_CODE_NOT_SHHC_MACHINE == errorCode) {
					// 关闭本次测量，断开连接
					instance.disconnectBluetooth();
					dismissRsProgress();
					ToastUtil.showLongToast(mActivity, "设备连接失败!");
					connect_status_success_lin.setVisibility(View.GONE);
					connect_status_fail_lin.setVisibility(View.VISIBLE);
					connect_fail_lin.setVisibility(View.VISIBLE);
					connect_success_lin.setVisibility(View.GONE);
				} else if (YKScalesManager.ERROR_CODE_NOT_HAS_INFO == errorCode) {
					instance.disconnectBluetooth();
				}
			}

			@Override
			public void backResult(String age, String gender, String weight,
					String height, String bmi, String bodyfat,
					String bodyfatrate, String fatfreemass,
					String watercontent, String watercontentrate,
					String visceralfatindex, String bonemass,
					String musclemass, String basalmetabolicrate,
					String bfmt, String bfmal, String bfmar, String bfmll,
					String bfmlr, String lmt, String lmal, String lmar,
					String lmll, String lmlr) {
				// 蓝牙上行数据
				isComminted = false;
				testTime = DateUtil.getCurrentTime();
				// Float.valueOf throws on a non-numeric bmi, and nothing here catches it.
				testJudge = CheckDataRange.CheckBmi(Float.valueOf(bmi));
				testAlarm = CheckDataRange.CheckBmiAlarm(Float.valueOf(bmi));
				weight_fat = bodyfat;
				weight_water = watercontent;
				weight_muscle = musclemass;
				weight_bone = bonemass;
				weight_bmi = bmi;
				weight_bmr = basalmetabolicrate;
				weight_visceral = visceralfatindex;
				weight_time_tv.setText(testTime);
				// Fat and water views show the rate strings, while weight_fat, weight_water and
				// testValue hold the mass strings; this reading is not posted on EventBus.
				weight_tv.setText(weight + " Kg");
				fat_tv.setText(bodyfatrate + " %");
				water_tv.setText(watercontentrate + " %");
				muscle_tv.setText(weight_muscle + " %");
				bone_tv.setText(weight_bone + " Kg");
				bmi_tv.setText(weight_bmi);
				bmr_tv.setText(weight_bmr + " 卡路里");
				visceral_tv.setText(weight_visceral + " 级");
				weight_judge_tv.setText(testJudge);
				testValue = weight + "/" + weight_bmi + "/" + weight_fat + "/"
						+ weight_muscle + "/" + weight_water + "/" + weight_bone
						+ "/" + weight_bmr + "/" + weight_visceral;
			}

			@Override
			public void notNetWork() {
			}
		}
	   
	    @Override
		protected void onDestroy() {
	    	
			super.onDestroy();
			if (openService) {
				this.unbindService(mServiceConnection);
				openService = false;
			}
			unregisterReceiver(receiver);

			Log.d(TAG, "onDestroy");
			if (instance != null) {
				instance.close();
			}
		}

		/**
		 * Reconfigures the shared SDK instance on every connect: device name, a 10 s scan timeout,
		 * and a new listener.
		 */
		private void initSdk() {
			// 获取单例
			instance = BleBodyFatManager.getInstance(this);
			// 设置设备广播的名称
			instance.setDeviceName("SHHC-7202");
			// 设置扫描超时时间
			instance.setScanTimeout(10 * 1000);
			// 设置其他状态变更
			instance.setBleStateListener(new MyBleStateListener());
		}


		/**
		 * Fills height, gender and age from the stored user. Zero values keep what the fields
		 * already hold, and with no user the fields are set to 175, 1 and 23.
		 */
		private void initSHHCInfo2() {
			UserData user = UserDao.findById(UserData.class,
					SharedPreUtil.getUserId());
			if (user != null) {
				if (user.height != 0)
					height = user.height;
				if (user.gender != 0)
					gender = user.gender;
				// age holds the birthday as yyyyMMdd; the scale takes the age in years.
				Date birthday = user.age == null ? null : TransfUtil.formatHealthWeightYKB(user.age);
				if (birthday != null)
					age = TransfUtil.getCurrentYear() - 1900 - birthday.getYear();
			} else {
				height = 175;
				gender = 1;
				age = 23;
			}
		}
		

		/**
		 * Entered from a finished search without a prior connection. A version below 4.3 only
		 * shows the toast and the attempt goes on. When already connected, the dialog's cancel
		 * listener is replaced by one that does nothing.
		 */
		public void connect() {
			initSdk();
			initSHHCInfo2();
			// 判断最低API等级
			if (Utils.getAndroidSDKVersion() < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				// 低于4.3的系统
				ToastUtil.showLongToast(mActivity, "安卓版本低于4.3，无法使用!");
			}
			if (instance.isConnect()) {
				// 设备已连接
				mProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						
					}
				});
			} else {
				// 设备未连接
				instance.connectBluetooth();
				showRsProgress();
			}
			Log.d(TAG, "linkState: " + instance.isConnect());
		}

		public void disconnect() {

			// 关闭设备
			instance.disconnectBluetooth();

		}
		/**
		 * Opens the weight-test page for the device key "device_ef700b4"; called on every GATT
		 * connect, so each reconnect opens it again.
		 */
		public void enterNextPage() {
			Bundle bundle = new Bundle();
			bundle.putString("arg_param1", "device_ef700b4");
			HealthContainerActivity.startA(bundle, HealthContainerActivity.HealthPageType.HEALTH_DEVICE_TEST_WEIGHT_FRAGMENT);
		}
}
