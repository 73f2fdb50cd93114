/*
 * Connects to a Bluetooth LE body scale, receives its measurement frames and hands results to a
 * BleStateListener. BleManager does the adapter, scan and GATT work and posts numbered messages to
 * mHandler, which turns each number into one listener call. After a connection, service discovery
 * picks one of two scale services, turns on notifications on its read characteristic and keeps its
 * write characteristic. Notified bytes build up as hex text in mBluetoothReadData until
 * BlueToothMath accepts a frame. An info-request frame is answered with the stored user data, and
 * impedance frames fill weight and two impedance lists. Callers set the listener before init, and
 * call openBluetoothSetting before startDiscoveryBluetooth.
 */
package com.solberix.bluetoothle;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public class YKScalesManager {

    /**
     * Sent with message 11 when the scale asks for user data and height, gender or age is still 0.
     */
    public static final int ERROR_CODE_NOT_HAS_INFO = 2201;
    /**
     * Sent with message 11 when the connected device offers neither known scale service.
     */
    public static final int ERROR_CODE_NOT_SHHC_MACHINE = 2202;

    /**
     * Callers pass these as gender to setUserBaseInfo; this class only checks that gender is not
     * 0.
     */
    public static final int SEX_MALE = 1;
    public static final int SEX_FEMALE = 2;

    private Context mContext;
    private BleManager mBleManager;
    private BleStateListener bleStateListener;

    /**
     * 蓝牙操作所需的参数
     */
    private BluetoothGattCharacteristic writeCharacteristic;
    /**
     * Both characteristics stay null until onServicesDiscovered finds a known service;
     * writeCharacteristicData needs writeCharacteristic set.
     */
    private BluetoothGattCharacteristic readCharacteristic;
    /**
     * Hex text of all notifications not yet used; it is trimmed to the frame marker and cleared
     * once a frame is parsed.
     */
    private String mBluetoothReadData = "";

    /**
     * 用户信息（身高、性别、年龄）
     */
    private int mHeight;
    /**
     * A value of 0 means not set, and blocks the reply to the scale's info request.
     */
    private int mGender;
    private int mAge;

    /**
     * 解析后的数据 公斤、阻抗、HZ
     */
    private List<Float> mRS04s;
    /**
     * Each list is null until an impedance frame at its frequency code arrives; both are reset
     * when the scale requests user data.
     */
    private List<Float> mRS07s;
    private float mWeight;


    /**
     * The no-argument Handler runs on the Looper of the thread that builds this manager, so
     * listener calls arrive there and not on the GATT callback thread. Codes 1, 2, 4 and 5 are
     * never sent from this class; BleManager receives this handler in init.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    mBleManager.setBlueToothState(1);
                    if (bleStateListener != null) {
                        bleStateListener.openBleSettingSuccess();
                    }
                    break;
                case 2:
                    mBleManager.setBlueToothState(0);
                    if (bleStateListener != null) {
                        bleStateListener.openBleSettingCancel();
                    }
                    break;
                case 4:
                    BluetoothDevice device = (BluetoothDevice) msg.obj;
                    if (bleStateListener != null) {
                        bleStateListener.scanBleScanFound(device);
                    }
                    break;
                case 5:
                    if (bleStateListener != null) {
                        bleStateListener.scanBleFinish();
                    }
                    break;
                case 6:
                    if (bleStateListener != null) {
                        bleStateListener.BleConnectSuccess();
                    }
                    break;
                case 7:
                    if (bleStateListener != null) {
                        bleStateListener.BleConnectLost();
                    }
                    break;
                case 9:
                    if (bleStateListener != null) {
                        bleStateListener.BleWeight();
                    }
                    break;
                case 10:
                    if (bleStateListener != null) {
                        bleStateListener.BleReadRS(mWeight, mRS04s, mRS07s);
                    }
                    break;
                case 11:
                    // The code was boxed into an Integer by sendMessage(int, int) and is unboxed
                    // here.
                    int code = (int) msg.obj;
                    if (bleStateListener != null) {
                        bleStateListener.BleWeightFail(code);
                    }
            }
        }
    };

    /**
     * unregisterReceiver throws IllegalArgumentException when the receiver was never registered,
     * as when openBluetoothSetting was not called; that case is ignored so the disconnect still
     * runs.
     */
    public void close() {
        try {
            mContext.unregisterReceiver(mBleManager.getSettingStateReceiver());
        } catch (IllegalArgumentException e) {

        }
        disconnectBluetooth();
    }

    /**
     * Must run before any other method, since each one uses mBleManager. The unableBleModule call
     * reaches the listener only if setBleStateListener was called first.
     */
    public void init(Context context) {
        this.mContext = context;
        mBleManager = new BleManager(mContext, mHandler);
        if (!mBleManager.blueToothModuleEnable()) {
            if (bleStateListener != null) {
                bleStateListener.unableBleModule();
            }
        }
    }

    public void setBleStateListener(BleStateListener bleStateListener) {
        this.bleStateListener = bleStateListener;
    }

    /**
     * With the adapter already on, the state is set to 1 and success is reported at once;
     * otherwise BleManager opens the system setting and the outcome arrives later as message 1 or
     * 2. The state receiver is registered either way, and a failed registration is ignored.
     */
    public void openBluetoothSetting() {
        if (mBleManager.getBluetoothAdapter().isEnabled()) {
            mBleManager.setBlueToothState(1);
            if (bleStateListener != null) {
                bleStateListener.openBleSettingSuccess();
            }
        } else {
            mBleManager.openBluetoothSetting();

        }
        IntentFilter intent = new IntentFilter(
                BluetoothAdapter.ACTION_STATE_CHANGED);
        try {
            mContext.registerReceiver(mBleManager.getSettingStateReceiver(), intent);
        } catch (IllegalArgumentException e) {

        }
    }

    /**
     * Does nothing unless the state is 1, so without openBluetoothSetting no scan starts and no
     * message is sent.
     */
    public void startDiscoveryBluetooth() {
        if (mBleManager.getBlueToothState() == 1) {
            mBleManager.scanBluetooth(true);
        }
    }

    public void cancelDiscoveryBluetooth() {
        mBleManager.scanBluetooth(false);
    }

    /**
     * 蓝牙读取数据
     */
    public void readData(BluetoothGattCharacteristic characteristic) {
        // Check characteristic property
        final int charaProp = characteristic.getProperties();
        // 是否可读
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_READ) > 0) {
            mBleManager.getBluetoothGatt().readCharacteristic(characteristic);
        }
        if ((charaProp & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
            mBleManager.getBluetoothGatt().setCharacteristicNotification(characteristic, true);
        }
    }

    /**
     * Does nothing when the adapter is off. All results reach the listener only through posted
     * messages.
     */
    public void connectBluetooth(BluetoothDevice device) {
        if (mBleManager.getBluetoothAdapter().isEnabled()) {
            mBleManager.connectBluetooth(device, new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
                    //OnConnectionStateChangeListener
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // 连接成功
                        sendMessage(6);
                        // Services are discovered only after the connection is reported, and that
                        // discovery leads to onServicesDiscovered.
                        mBleManager.getBluetoothGatt().discoverServices();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // 连接失败
                        if (mBleManager.isReconnect()) {
                            // The same callback object is passed back, so a reconnect goes through
                            // this same state and data handling.
                            mBleManager.reConnectBluetooth(this);
                        } else {
                            sendMessage(7);
                        }
                    }
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                    // ServiceDiscoveredListener
                    BluetoothGattService service = gatt.getService(BleManager.LIERDA_SERVICE_UUID);
                    if (service != null) {
                        // 有莱尔达蓝牙秤的服务
                        readCharacteristic = service.getCharacteristic(BleManager.LIERDA_READ_CHARACTERISTIC_UUID);
                        // Notifications are enabled before writeCharacteristic is assigned, so
                        // writes are possible only once this method returns.
                        setNotificationCharacteristic(readCharacteristic);
                        writeCharacteristic = service.getCharacteristic(BleManager.LIERDA_WRITE_CHARACTERISTIC_UUID);
                    } else {
                        // 莱尔达蓝牙秤服务不存在
                        service = gatt.getService(BleManager.KERUIER_SERVICE_UUID);
                        if (service != null) {
                            // 有科瑞尔蓝牙秤的服务
                            readCharacteristic = service.getCharacteristic(BleManager.KERUIER_READ_CHARACTERISTIC_UUID);
                            setNotificationCharacteristic(readCharacteristic);
                            writeCharacteristic = service.getCharacteristic(BleManager.KERUIER_WRITE_CHARACTERISTIC_UUID);
                        } else {
                            // 科瑞尔蓝牙秤的服务也不存在（说明连接的不是指定的设备）断开连接
                            disconnectBluetooth();
                            sendMessage(11, ERROR_CODE_NOT_SHHC_MACHINE);
                        }
                    }
                }

                @Override
                public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {

                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
                    super.onCharacteristicWrite(gatt, characteristic, status);
                }


                @Override
                public void onCharacteristicChanged(BluetoothGatt gatt,
                                                    BluetoothGattCharacteristic characteristic) {
                    //CharacteristicChanged
                    byte[] datas = characteristic.getValue();
                    final String readMessage = StringMath.bytesToHexString(datas);
                    mBluetoothReadData = mBluetoothReadData + readMessage;
                    // 将6495前的数据刨除
                    if (mBluetoothReadData != null && mBluetoothReadData.contains("6495")) {
                        mBluetoothReadData = mBluetoothReadData.substring(mBluetoothReadData.indexOf("6495"), mBluetoothReadData.length());
                    }
                    // Parsing waits until BlueToothMath accepts the buffer as complete and
                    // checked. Until it is complete, more notifications are appended.
                    if (BlueToothMath.isDataIntact(mBluetoothReadData) && BlueToothMath.isSure(mBluetoothReadData)) {
                        BlueToothMath.parseBluetoothData(mBluetoothReadData, new BlueToothMath.BluetoothParseReadDataListener() {
                            @Override
                            public void readDataRequestInfo() {
                                if (mHeight == 0 || mGender == 0 || mAge == 0) {
                                    sendMessage(11, ERROR_CODE_NOT_HAS_INFO);
                                    return;
                                }
                                sendMessage(9);
                                writeCharacteristicData(BlueToothMath.getUserInfoForBluetooth(2266, mHeight, mGender, mAge));
                                mBluetoothReadData = "";
                                mRS04s = null;
                                mRS07s = null;
                                mWeight = 0f;
                            }

                            @Override
                            public void readDataBodyImpedance(String hexData) {
                                mBluetoothReadData = "";
                                int length = Integer.parseInt(hexData.substring(4, 6), 16);
                                String hz = hexData.substring(8, 10);
                                hexData = hexData.substring(8, length * 2 + 10 - 2);
                                String weightHex = hexData.substring(2, 10);
                                weightHex = StringMath.calcSmallModeData(weightHex);
                                mWeight = StringMath.hexStrToFloat(weightHex);
                                int weightBit = Integer.parseInt(hexData.substring(10, 12), 16);
                                // Flags 0 and 1 keep only the weight. Any other flag besides 2 is
                                // not handled either.
                                if (weightBit == 0) {
                                    //无阻抗数据
                                } else if (1 == weightBit) {
                                    //无阻抗数据
                                } else if (2 == weightBit) {
                                    //有阻抗数据
                                    weightHex = hexData.substring(12, 20);
                                    float RS1 = StringMath.hexStrToFloat(StringMath.calcSmallModeData(weightHex));
                                    weightHex = hexData.substring(20, 28);
                                    float RS2 = StringMath.hexStrToFloat(StringMath.calcSmallModeData(weightHex));
                                    weightHex = hexData.substring(28, 36);
                                    float RS3 = StringMath.hexStrToFloat(StringMath.calcSmallModeData(weightHex));
                                    weightHex = hexData.substring(36, 44);
                                    float RS4 = StringMath.hexStrToFloat(StringMath.calcSmallModeData(weightHex));
                                    weightHex = hexData.substring(44, 52);
                                    float RS5 = StringMath.hexStrToFloat(StringMath.calcSmallModeData(weightHex));
                                    // Frequency codes other than "04" and "07" are parsed but not
                                    // stored.
                                    if (hz.equals("04")) {
                                        mRS04s = new ArrayList<>();
                                        mRS04s.add(RS1);
                                        mRS04s.add(RS2);
                                        mRS04s.add(RS3);
                                        mRS04s.add(RS4);
                                        mRS04s.add(RS5);
                                    } else if (hz.equals("07")) {
                                        mRS07s = new ArrayList<>();
                                        mRS07s.add(RS1);
                                        mRS07s.add(RS2);
                                        mRS07s.add(RS3);
                                        mRS07s.add(RS4);
                                        mRS07s.add(RS5);
                                    }

                                    // Message 10 needs frames at both frequencies since the last
                                    // info request, with a weight that is not 0. Each frame
                                    // overwrites mWeight, so the value reported comes from the
                                    // latest frame.
                                    if (mRS04s != null && mRS07s != null && mWeight != 0) {
                                        sendMessage(10);
                                    }
                                }
                            }
                        });


                    } else if (BlueToothMath.isDataIntact(mBluetoothReadData)) {
                        // A whole frame whose checksum fails is dropped from the head, so the
                        // next frame can be found.
                        mBluetoothReadData = mBluetoothReadData.substring(4);
                    }
                }

                @Override
                public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    super.onDescriptorRead(gatt, descriptor, status);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
                    super.onDescriptorWrite(gatt, descriptor, status);
                }

                @Override
                public void onReliableWriteCompleted(BluetoothGatt gatt, int status) {
                    super.onReliableWriteCompleted(gatt, status);
                }

                @Override
                public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
                    super.onReadRemoteRssi(gatt, rssi, status);
                }
            });
        }
    }

    public void disconnectBluetooth() {
        mBleManager.disconnectBluetooth();
    }

    public void setUserBaseInfo(int height, int gender, int age) {
        this.mHeight = height;
        this.mGender = gender;
        this.mAge = age;
    }


    /**
     * 启用一个特定的特征的通知
     */
    private void setNotificationCharacteristic(BluetoothGattCharacteristic characteristic) {
        // Both steps are needed: the local flag lets Android deliver notifications, and writing
        // the enable value to the client configuration descriptor makes the scale send them.
        mBleManager.getBluetoothGatt().setCharacteristicNotification(characteristic, true);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(BleManager.CLIENT_CHARACTERISTIC_CONFIG);
        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        mBleManager.getBluetoothGatt().writeDescriptor(descriptor);
    }

    /**
     * 蓝牙写入数据
     *
     * @param sendDate 16进制的字符串
     */
    public void writeCharacteristicData(String sendDate) {
        // sendDate holds two hex characters per byte. writeCharacteristic must already be set by
        // onServicesDiscovered.
        byte[] send = StringMath.hexStringToBytes(sendDate);
        writeCharacteristic.setValue(send);
        mBleManager.getBluetoothGatt().writeCharacteristic(writeCharacteristic);
    }

    /**
     * Each message ends up in the switch in mHandler, on the handler's thread.
     */
    private void sendMessage(int what) {
        Message message = new Message();
        message.what = what;
        mHandler.sendMessage(message);
    }

    private void sendMessage(int what, int code) {
        Message message = new Message();
        message.what = what;
        message.obj = code;
        mHandler.sendMessage(message);
    }

}
