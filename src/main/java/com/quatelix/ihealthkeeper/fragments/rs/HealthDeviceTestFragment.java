/*
 * Shows live results from a measuring device and lets the user submit them. Arguments pick a
 * health type and a device type. The device type decides which ECG drawing view is visible, which
 * listener is registered with RsHealthDeviceManager, and which drawing Runnable runs on
 * drawThread. Results arrive through the device listeners or as EventBus events, and all of them
 * go through handleHealthReportData, which refreshes the views and the isModify and isCanBack
 * flags. The next button sends the latest mHealthData to the presenter, and handleData then hides
 * the button again.
 */
package com.quatelix.ihealthkeeper.fragments.rs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.activitys.rs.HealthContainerActivity;
import com.quatelix.ihealthkeeper.base.RsBaseFragment;
import com.quatelix.ihealthkeeper.health.creative.draw.DrawThreadPC300;
import com.quatelix.ihealthkeeper.health.creative.draw.DrawThreadPC80B;
import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData;
import com.quatelix.ihealthkeeper.model.rs.HealthReportAllData.HealthReportData;
import com.quatelix.ihealthkeeper.presenter.HealthInputDataPresenter;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.ihealthkeeper.utils.helper.RsHealthDeviceManager;
import com.quatelix.ihealthkeeper.weiget.RsHealthDetailDataView;
import com.quatelix.ihealthkeeper.weiget.RsTopBar;

import de.greenrobot.event.EventBus;

/**
 * 测试设备的数据
 */
public class HealthDeviceTestFragment extends BaseDeviceFragment {

    /**
     * Its left button is shown or hidden by each result's rs_isCanBack, and it is shown again when
     * the device shuts down or disconnects.
     */
    @ViewInject(R.id.top_bar_health_device_test)
    RsTopBar mTopBar;

    /**
     * Main value row; for blood pressure it holds the high value.
     */
    @ViewInject(R.id.view_health_detail_value)
    RsHealthDetailDataView mHealthDetailView;
    /**
     * Second row, visible only for blood pressure, where it shows the low value.
     */
    @ViewInject(R.id.view_health_detail_value2)
    RsHealthDetailDataView mHealthDetail2View;
    @ViewInject(R.id.tv_judge_health_detail)
    TextView mHealthJudgeTv;
    /**
     * Shows the device shutdown or disconnect message in the alarm colour.
     */
    @ViewInject(R.id.tv_device_desc_health_detail)
    TextView mDeviceDescTv;

    @ViewInject(R.id.tv_time_health_detail)
    TextView mHealthTimeTv;
    /**
     * Visible only while the latest result has rs_isCanSubmit set; clicking it reports
     * mHealthData.
     */
    @ViewInject(R.id.tv_next_btn_health_detail)
    TextView mNextBtn;

    /**
     * Container for the ECG drawing views; visible only for ECG.
     */
    @ViewInject(R.id.fl_test_ecg_contanier)
    FrameLayout mEcgBgFl;

    /**
     * True while a submittable result has not been reported; it makes leaving the page ask for
     * confirmation, and handleData clears it.
     */
    private boolean isModify = false;
    /**
     * Copied from each result's rs_isCanBack; while false, the back key only shows a "please wait"
     * toast.
     */
    private boolean isCanBack = true;
    private String mHealthType;
    private String mDeviceType;

    /**
     * Blood pressure error messages indexed by rs_errorCode; loaded only when a "device_pc304"
     * device is connected in initData.
     */
    private String[] bloodPressureArr;
    /**
     * ECG error messages, loaded in initData only when the device is connected.
     */
    private String[] egcErrorArr;

    /**
     * Drawing views that are also Runnables; onResume runs one of them on drawThread.
     */
    private DrawThreadPC300 drawRunablePC300;
    private DrawThreadPC80B drawRunablePC80B;

    /**
     * Created once, on the first onResume; later resumes only resume the paused Runnable.
     */
    private Thread drawThread;

    /**
     * Handed to the device manager in initData and replaced by each EventBus event, so the next
     * button always reports the latest result.
     */
    private HealthReportAllData.HealthReportData mHealthData;

    private RsHealthDeviceManager mDeviceManager;

    @OnClick({R.id.tv_next_btn_health_detail})
    void operate(View v) {
        switch (v.getId()) {
            case R.id.tv_next_btn_health_detail:
                if (mHealthData != null) {
                    // p is the presenter created in initData; nothing is sent before initData has
                    // set mHealthData.
                    p.reportHealthData(mHealthData);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both types stay null, and the String switch in initView then throws
        // NullPointerException.
        if (getArguments() != null) {
            mHealthType = getArguments().getString("arg_param1");
            mDeviceType = getArguments().getString("arg_param2");
        }
    }

    @Override
    protected View initContentView(LayoutInflater inflater) {
        // Kept in view because initView looks up the drawing views from it.
        view = inflater.inflate(R.layout.fragment_health_device_test, null);
        return view;
    }

    @Override
    protected void initView() {
        // These two views are found by id, not by the ViewInject fields.
        drawRunablePC300 = (DrawThreadPC300) view.findViewById(R.id.dev_test_pc300_ecg_view_draw);
        drawRunablePC80B = (DrawThreadPC80B) view.findViewById(R.id.dev_test_pc80b_ecg_view_draw);
        mHealthJudgeTv.setText("点击设备按钮开始测量");
        // Placeholders stay until the first result replaces them; unknown health types keep the
        // empty unit.
        String name = " ";
        String value = "__";
        String unit = "";
        switch (mHealthType) {
            case "bloodPressure":
                unit = UiUtil.getString(R.string.rs_main_health_bloodPressure_unit);
                name = UiUtil.getString(R.string.rs_main_health_detail_high_bloodPressure);
                // Blood pressure uses two rows, so the low row gets its own placeholder.
                mHealthDetail2View.setVisibility(View.VISIBLE);
                mHealthDetail2View.setHealthDataName(UiUtil.getString(R.string.rs_main_health_detail_low_bloodPressure));
                mHealthDetail2View.setHealthDataValue("__");
                mHealthDetail2View.setHealthDataUnit(UiUtil.getString(R.string.rs_main_health_bloodPressure_unit));
                break;
            case "oxygen":
                unit = UiUtil.getString(R.string.rs_main_health_oxygen_unit);
                break;
            case "weight":
                unit = UiUtil.getString(R.string.rs_main_health_weight_unit);
                break;
            case "bloodGlucose":
                unit = UiUtil.getString(R.string.rs_main_health_bloodGlucose_unit);
                break;
            case "ECG":
                unit = UiUtil.getString(R.string.rs_main_health_ECG_unit);
                mEcgBgFl.setVisibility(View.VISIBLE);
                break;
            case "temperature":
                unit = UiUtil.getString(R.string.rs_main_health_temperature_unit);
                break;
        }
        mHealthDetailView.setHealthDataName(name);
        mHealthDetailView.setHealthDataValue(value);
        mHealthDetailView.setHealthDataUnit(unit);
    }

    @Override
    protected void initData() {
        // Created here and used later by operate to report data.
        p = new HealthInputDataPresenter(mContext, this);
        // A fresh object, filled in by the device manager through the listener registered below.
        mHealthData = new HealthReportData();
        // 如果设备是创我科技的PC304
        if ("device_pc304".equals(mDeviceType)) {
            drawRunablePC300.setVisibility(View.VISIBLE);
            drawRunablePC80B.setVisibility(View.GONE);
            mDeviceManager = RsHealthDeviceManager.getInstance();
            // The listener and the error arrays are set only when a connection exists; otherwise
            // no device results reach this page.
            if (mDeviceManager.isConnectDevice()) {
                // 监听设备测试的返回结果
                mDeviceManager.setHealthDeviceTestHandler(deviceTestListener, mHealthData);
                // 设备返回错误码问题

                egcErrorArr = UiUtil.getStringArray(R.array.ecg_measureres);

                bloodPressureArr = UiUtil.getStringArray(R.array.bp_err_new);

            }
        }

        // 如果设备是创我科技的PC80B 快速心电盒子
        if ("device_pc_80b".equals(mDeviceType)) {
            LogUtil.d(" TYPE_DEVICE_PC_80B ");
            drawRunablePC300.setVisibility(View.GONE);
            drawRunablePC80B.setVisibility(View.VISIBLE);
            mDeviceManager = RsHealthDeviceManager.getInstance();
            if (mDeviceManager.isConnectDevice()) {
                LogUtil.d(" >>>>>>>> TYPE_DEVICE_PC_80B ");
                // 监听设备测试的返回结果
                mDeviceManager.setHealthEcgPc80bDeviceTestHandler(onHealthEcgPc80bDeviceTestListener,
                        mHealthData);
                // 设备返回错误码问题
                egcErrorArr = UiUtil.getStringArray(R.array.ecg_measureres);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // The thread is started once per fragment; a later resume continues drawing if the
        // Runnable was paused.
        if ("device_pc304".equals(mDeviceType)) {
            if (drawThread == null) {
                drawThread = new Thread(drawRunablePC300, "DrawPC300Thread");
                drawThread.start();
            }
            if (drawRunablePC300.isPause()) {
                drawRunablePC300.Continue();
            }
        } else if ("device_pc_80b".equals(mDeviceType)) {

            LogUtil.d(" 快速心电 >>>>>>>> TYPE_DEVICE_PC_80B ");

            if (drawThread == null) {
                drawThread = new Thread(drawRunablePC80B, "DrawPC80BThread");
                drawThread.start();
            }
            if (drawRunablePC80B.isPause()) {
                drawRunablePC80B.Continue();
            }
        }
        // Registered on every resume and unregistered in onPause, so EventBus events arrive only
        // while the page is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Drawing pauses only for the ECG type; for the "device_pc_80b" device, leaving the page
        // also resets the device status and disconnects it.
        if ("ECG".equals(mHealthType)) {
            if ("device_pc304".equals(mDeviceType)) {
                if (drawThread != null && !drawRunablePC300.isPause()) {
                    drawRunablePC300.Pause();
                }
            } else if ("device_pc_80b".equals(mDeviceType)) {
                if (drawThread != null && !drawRunablePC80B.isPause()) {
                    drawRunablePC80B.Pause();
                }
                mDeviceManager.resetHealthDeviceStatus();
                mDeviceManager.disConnectDevice();
            }
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers this on the main thread, so it can update views directly; the stored data
     * is what the next button reports.
     */
    public void onEventMainThread(HealthReportData healthData) {
        mHealthData = healthData;
        handleHealthReportData(healthData);
    }

    @Override
    protected void initListener() {
        mTopBar.setOnTopBarClickListener(new RsTopBar.OnTopBarClickListener() {
            @Override
            public void onTopBarRightClick(View v) {
            }

            @Override
            public void onTopBarLeftClick(View v) {
                // The top bar's left button and the back key both go through finishCrrentPage.
                finishCrrentPage();
            }
        });
        ((HealthContainerActivity) mContext).setOnRsBackPressedListener(this);
    }

    /**
     * Asks for confirmation only while an unreported result exists; otherwise it finishes the
     * hosting activity at once.
     */
    private void finishCrrentPage() {
        if (isModify) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setMessage("\r\n您的测量数据还没提交, 确定退出?\r\n");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ((HealthContainerActivity) mContext).finish();
                }
            });
            // A null listener just dismisses the dialog and keeps the page open.
            builder.setNegativeButton("取消", null);
            builder.show();
        } else {
            ((HealthContainerActivity) mContext).finish();
        }
    }

    /**
     * 处理测量返回的数据
     */
    private void handleHealthReportData(HealthReportData healthData) {
        if (healthData != null) {
            // The value is split on "/": "120/80" gives valueArr[0]="120" for the high row and
            // valueArr[1]="80" for the low row, while "36.5" gives a single element.
            String[] valueArr = healthData.value.split("/");
            String name = " ";
            String value = valueArr[0];
            String unit = "";
            // The switch uses the result's own name, not mHealthType, so each case resets the ECG
            // frame and the second row to match the incoming type.
            switch (healthData.name) {
                case "bloodPressure":
                    value = valueArr[0];
                    unit = UiUtil.getString(R.string.rs_main_health_bloodPressure_unit);
                    name = UiUtil.getString(R.string.rs_main_health_detail_high_bloodPressure);
                    mHealthDetail2View.setVisibility(View.VISIBLE);
                    mHealthDetail2View.setHealthDataName(UiUtil.getString(R.string.rs_main_health_detail_low_bloodPressure));
                    mHealthDetail2View.setHealthDataValue(valueArr[1]);
                    mHealthDetail2View.setHealthDataUnit(UiUtil.getString(R.string.rs_main_health_bloodPressure_unit));
                    mEcgBgFl.setVisibility(View.GONE);

                    break;
                case "oxygen":
                    value = valueArr[0];
                    unit = UiUtil.getString(R.string.rs_main_health_oxygen_unit);
                    mEcgBgFl.setVisibility(View.GONE);
                    mHealthDetail2View.setVisibility(View.GONE);
                    break;
                case "weight":
                    value = valueArr[0];
                    unit = UiUtil.getString(R.string.rs_main_health_weight_unit);
                    mEcgBgFl.setVisibility(View.GONE);
                    mHealthDetail2View.setVisibility(View.GONE);
                    break;
                case "bloodGlucose":
                    value = valueArr[0];
                    unit = UiUtil.getString(R.string.rs_main_health_bloodGlucose_unit);
                    mEcgBgFl.setVisibility(View.GONE);
                    mHealthDetail2View.setVisibility(View.GONE);
                    break;
                case "ECG":
                    value = valueArr[0];
                    unit = UiUtil.getString(R.string.rs_main_health_ECG_unit);
                    mEcgBgFl.setVisibility(View.VISIBLE);
                    mHealthDetail2View.setVisibility(View.GONE);
                    break;
                case "temperature":
                    value = valueArr[0];
                    unit = UiUtil.getString(R.string.rs_main_health_temperature_unit);
                    mEcgBgFl.setVisibility(View.GONE);
                    mHealthDetail2View.setVisibility(View.GONE);
                    break;
                // Unknown names keep the blank name and empty unit and leave both visibilities
                // unchanged.
                default:
                    break;
            }

            LogUtil.d("  name : " + name + "  value : " + value + "  unit  :" + unit);

            mHealthDetailView.setHealthDataName(name);
            mHealthDetailView.setHealthDataValue(value);
            mHealthDetailView.setHealthDataUnit(unit);
            mHealthJudgeTv.setText(healthData.judge);
            mHealthTimeTv.setText(healthData.rs_time);
            // The submit flag controls both the next button and the exit confirmation.
            if (healthData.rs_isCanSubmit) {
                isModify = true;
                mNextBtn.setVisibility(View.VISIBLE);
            } else {
                isModify = false;
                mNextBtn.setVisibility(View.GONE);
            }
            // isCanBack is read by onRsBackPrressed, while the top bar shows or hides its left
            // button from the same flag.
            isCanBack = healthData.rs_isCanBack;
            if (healthData.rs_isCanBack) {
                mTopBar.setShowLeft(true);
            } else {
                mTopBar.setShowLeft(false);
            }
        }
    }

    /**
     * Factory that passes the bundle through; the bundle should carry "arg_param1" (health type)
     * and "arg_param2" (device type).
     */
    public static RsBaseFragment instance(Bundle bundle) {
        HealthDeviceTestFragment fragment = new HealthDeviceTestFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void showProgress() {
        showRsProgress();
    }

    @Override
    public void hideProgress() {
        dismissRsProgress();
    }

    /**
     * Called after a report, so the same result cannot be submitted twice and leaving no longer
     * asks for confirmation.
     */
    @Override
    public void handleData(HealthReportData t) {
        mNextBtn.setVisibility(View.GONE);
        isModify = false;
    }

    /**
     * Stops the drawing Runnable and drops the thread reference, so a new instance would start a
     * fresh thread.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!drawRunablePC300.isStop())
            drawRunablePC300.Stop();
        if (drawThread != null)
            drawThread = null;
        if (deviceTestListener != null) {
        }
    }

    /**
     * Keeps the user on the page while a measurement is running (isCanBack false); otherwise it
     * acts like the top bar's back button.
     */
    @Override
    public void onRsBackPrressed() {
        if (!isCanBack) {
            ToastUtil.showShortToast(mContext, "正在测量中, 请耐心等待");
        } else {
            finishCrrentPage();
        }
    }

    /**
     * 测量设备的接口
     */
    RsHealthDeviceManager.OnHealthDeviceTestListener deviceTestListener = new RsHealthDeviceManager.OnHealthDeviceTestListener() {

        // Shows the left button again so the user can leave once the device is off.
        @Override
        public void onHealthDeviceShutdown() {
            mTopBar.setShowLeft(true);
            ToastUtil.showLongToast(UiUtil.getContext(), "设备关机");
            mDeviceDescTv.setText("设备关机");
            mDeviceDescTv.setTextColor(UiUtil.getColor(R.color.main_health_item_alarm_color));
        }

        @Override
        public void onHealthDeviceDisConnect() {
            mTopBar.setShowLeft(true);
            ToastUtil.showLongToast(UiUtil.getContext(), "与设备断开连接");
            mDeviceDescTv.setText("与设备断开连接");
            mDeviceDescTv.setTextColor(UiUtil.getColor(R.color.main_health_item_alarm_color));
        }

        // Start, progress and success for blood pressure all only refresh the views.
        @Override
        public void onTestStartBloodPressure(HealthReportData healthData) {
            handleHealthReportData(healthData);
        }

        @Override
        public void onTestDoingBloodPressure(HealthReportData healthData) {
            handleHealthReportData(healthData);
        }

        @Override
        public void onTestSuccessBloodPressure(HealthReportData healthData) {
            handleHealthReportData(healthData);
        }

        // rs_errorCode picks the message, so it must be a valid index into bloodPressureArr.
        @Override
        public void onTestFailedBloodPressure(HealthReportData healthData) {
            handleHealthReportData(healthData);
            ToastUtil.showLongToast(mContext, bloodPressureArr[healthData.rs_errorCode]);
        }

        @Override
        public void onTestSuccessTemperature(HealthReportData healthData) {
            handleHealthReportData(healthData);
        }

        @Override
        public void onTestSuccessBloodSugar(HealthReportData healthData) {
            handleHealthReportData(healthData);
        }

        @Override
        public void onTestSuccessBloodOxygen(HealthReportData healthData) {
            handleHealthReportData(healthData);
        }

        @Override
        public void onTestFailedBloodOxygen(HealthReportData healthData) {
            handleHealthReportData(healthData);
        }

        // The waveform is cleared at the start of a test so old traces are not mixed with the new
        // one.
        @Override
        public void onTestStartEcg(HealthReportData healthData) {
            handleHealthReportData(healthData);
            drawRunablePC300.cleanWaveData();

        }

        @Override
        public void onTestEndEcg(HealthReportData healthData) {
            handleHealthReportData(healthData);
            drawRunablePC300.cleanWaveData();
        }

        @Override
        public void onTestAbnormalEcg(HealthReportData healthData) {
            handleHealthReportData(healthData);
            drawRunablePC300.cleanWaveData();
            // The second-to-last message is always shown, whatever the error code; with ten
            // entries, that is index 8.
            ToastUtil.showLongToast(mContext, egcErrorArr[egcErrorArr.length - 2]);
        }

        @Override
        public void onTestSuccessEcg(HealthReportData healthData) {
            handleHealthReportData(healthData);
            drawRunablePC300.cleanWaveData();
        }
    };

    /**
     * 测量设备的接口
     */
    RsHealthDeviceManager.OnHealthEcgPc80bDeviceTestListener onHealthEcgPc80bDeviceTestListener = new RsHealthDeviceManager.OnHealthEcgPc80bDeviceTestListener() {
        // Listener for the "device_pc_80b" device, which draws with the second drawing Runnable.
        @Override
        public void onTestStartEcgPc80b(HealthReportData healthData) {
            handleHealthReportData(healthData);
        }

        @Override
        public void onTestIngEcgPc80b(HealthReportData healthData) {
            handleHealthReportData(healthData);
        }

        // On success, the waveform is cleared and drawing paused; rs_errorCode then picks the
        // message shown in the toast.
        @Override
        public void onTestSuccessEcgPc80b(HealthReportData healthData) {
            handleHealthReportData(healthData);
            drawRunablePC80B.cleanWaveData();
            drawRunablePC80B.Pause();
            ToastUtil.showLongToast(mContext, egcErrorArr[healthData.rs_errorCode]);
        }

        @Override
        public void onTestTimeOutEcgPc80b(HealthReportData healthData) {
            handleHealthReportData(healthData);
        }
    };

}
