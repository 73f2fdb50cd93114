/*
 * Drives a Bluetooth connection to one device, chosen by the "device" int extra, behind a progress
 * dialog with a 15-second limit. initData checks for an adapter and asks the user to enable
 * Bluetooth if it is off. It then registers the receiver and calls startCon, which broadcasts
 * "startDiscovery" and starts a timer thread. The receiver, the timer and the handler share
 * countdown and connectState: an outcome from the receiver sets countdown to -1 so the timer ends
 * quietly, while a timer that runs out with the state still pending posts message 4 to the
 * handler. dismiss closes the page after a delay and returns the connected device's name when
 * there is one.
 */
package com.quatelix.ihealthkeeper.health.creative;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.quatelix.ihealthkeeper.R;
import com.quatelix.ihealthkeeper.base.BaseActivity;
import com.quatelix.ihealthkeeper.utils.LogUtil;
import com.quatelix.ihealthkeeper.utils.ToastUtil;
import com.quatelix.ihealthkeeper.utils.UiUtil;
import com.quatelix.sdk.creative.ble.MyBluetoooth;

public class ConnectActivity extends BaseActivity {

    /**
     * Extra key under which dismiss returns the connected device name, with result code 1.
     */
    public static final String CONNECTED_DEVICE_NAME = "CONNAME";

    /**
     * Set only once the receiver is registered, so onDestroy unregisters it only then;
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private Boolean receiverFlag = false;

    /**
     * countdown counts down seconds left. -1 means the outcome is already decided, so the timer
     * will not report a timeout. connectState is 0 while pending, 1 when connected and 2 when
     * failed.
     */
    int countdown = 15;
    int connectState = 0;

    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only "state_change" and "bluetooth_off" arrive here, because they are the two
            // actions in the filter. For "state_change", the state name comes in the "arg1" extra.
            if (action.equals("state_change")) {
                LogUtil.d("action==  >>>>>>>>>>>>" + action);
                String state = intent.getExtras().getString("arg1");
                // The in-progress states (OPENING, DISCOVERYING, CONNECTING) restart the dialog
                // and keep connectState pending, so the timer keeps counting.
                if (state.equals("OPENING")) {
                    connectState = 0;
                    dismissRsProgress();
                    showRsProgress();
                } else if (state.equals("OPENINGFILE")) {
                    dismissRsProgress();
                    showRsProgress();
                    ToastUtil.showLongToast(UiUtil.getContext(), "蓝牙打开失败");
                    dismiss(5L);
                    connectState = 2;
                    countdown = -1;
                } else if (state.equals("DISCOVERYING")) {
                    dismissRsProgress();
                    showRsProgress();
                    connectState = 0;
                } else if (state.equals("CONNECTING")) {
                    dismissRsProgress();
                    showRsProgress();
                    connectState = 0;
                } else if (state.equals("CONNECTED")) {
                    ToastUtil.showLongToast(UiUtil.getContext(), "连接成功");
                    dismissRsProgress();
                    dismiss(1L);
                    connectState = 1;
                    countdown = -1;
                } else if (state.equals("CONNECTFILE") || state.equals("DISCOVERYED")) {
                    if (MyBluetoooth.bluStatus == 0) {
                        ToastUtil.showLongToast(UiUtil.getContext(), "设备连接失败");
                        dismissRsProgress();
                        dismiss(1L);
                        connectState = 2;
                        countdown = -1;
                    }

                }
            } else if (action.equals("bluetooth_off")) {
                ToastUtil.showLongToast(UiUtil.getContext(), "检测到蓝牙被关闭");
                dismissRsProgress();
                dismiss(1L);
                sendBroadcast(new Intent("stopDiscovery"));
                sendBroadcast(new Intent("disconnect"));
                countdown = -1;
            }
        }

    };

    @Override
    public void initContentView() {
        setContentView(R.layout.progdialog);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initListener() {

    }

    private int conDevice;

    @Override
    public void initData() {
        // getExtras() must not be null here; a missing "device" key yields 0. The value is passed
        // on in startCon's broadcast.
        conDevice = getIntent().getExtras().getInt("device");
        LogUtil.d(" conDevice :  " +conDevice);
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            ToastUtil.showLongToast(mActivity, "本机没有找到蓝牙硬件或驱动");
            finish();
            return;
        }
        // Request code 1 ties this request to onActivityResult. Once the user agrees, that method
        // registers the receiver and starts the connection.
        if (!mBluetoothAdapter.isEnabled()) {
            Intent mIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(mIntent, 1);
            // 如果蓝牙没开启
        } else {
            // 接受并处理广播信息
            IntentFilter filter = new IntentFilter("state_change");
            filter.addAction("bluetooth_off");
            registerReceiver(receiver, filter);
            receiverFlag = true;
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                // Touching outside this dialog-styled page does not close it while a connection is
                // in progress.
                setFinishOnTouchOutside(false);
            }
            startCon();
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void startCon() {
        showRsProgress();
        sendBroadcast(new Intent("startDiscovery").putExtra("device", conDevice));
        // Any earlier timer is dropped before the new one is created, so the timer field only ever
        // refers to the newest thread.
        closeThread();
        timer = new Thread() {
            @Override
            public void run() {
                // With no outcome, the loop runs 15 times (about 15 s) and ends at countdown 0
                // with connectState 0, so message 4 is sent. If CONNECTED arrives after 5 s, the
                // receiver sets countdown to -1, the loop condition fails, and the check below
                // sends nothing.
                countdown = 15;
                while (countdown > 0) {
                    countdown--;
                    LogUtil.e("i==" + countdown);
                    try {
                        sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (connectState == 0 && countdown != -1) {
                    countdown = 15;
                    Message msg = Message.obtain();
                    msg.what = 4;
                    handler.sendMessage(msg);
                }
            }
        };
        timer.start();
    }


    /**
     * Interrupts the timer's current sleep and clears the reference; when there is no timer, it
     * only logs.
     */
    private void closeThread() {
        if (timer != null) {
            timer.interrupt();
            timer = null;
        } else {
            LogUtil.e("timer =null");
        }
    }

    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // The timer is stopped first for any message. Code 4 is the only one handled: it marks
            // the attempt failed, suppresses further counting and closes the page.
            closeThread();
            switch (msg.what) {
                case 4:
                    dismissRsProgress();
                    connectState = 2;
                    countdown = -1;
                    ToastUtil.showLongToast(mActivity, "连接超时！！！");
                    finish();
                    break;

            }
        }
    };

    private Thread timer;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the countdown, so no timeout is reported after the page has closed.
        countdown = -1;
        closeThread();
        if (receiverFlag) {
            unregisterReceiver(receiver);
            receiverFlag = false;
        }
    }

    /**
     * 延时time秒后消失
     */
    public void dismiss(final long time) {
        // time is in seconds, so dismiss(5L) sleeps 5000 ms. A result is set only when
        // MyBluetoooth reports a connection with a non-null device; otherwise the page finishes
        // without setting one here.
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000 * time);
                    BluetoothDevice d = MyBluetoooth.getConDevice();
                    if (MyBluetoooth.isConnected && d != null) {
                        Intent resultIntent = new Intent();
                        resultIntent.putExtra(CONNECTED_DEVICE_NAME, d.getName());
                        setResult(1, resultIntent);
                    }
                    finish();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Repeats the registration and startCon steps from initData's Bluetooth-enabled branch, so
        // changes there must be mirrored here. Result codes other than OK and CANCELED leave the
        // page open with no connection attempt.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                ToastUtil.showLongToast(mActivity, "蓝牙已经开启");
                // 接受并处理广播信息
                IntentFilter filter = new IntentFilter("state_change");
                filter.addAction("bluetooth_off");
                registerReceiver(receiver, filter);
                receiverFlag = true;
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                    setFinishOnTouchOutside(false);
                }
                startCon();
            } else if (resultCode == RESULT_CANCELED) {
                ToastUtil.showLongToast(mActivity, "不允许蓝牙开启");
                finish();
            }
        }
    }
}
