/*
 * Runs a small state machine over three worker threads. start() opens an RFCOMM server socket and
 * waits, and connect() dials one device; either path hands its socket to connected(), which stops
 * the other threads and starts a reader. The thread fields, mDevice and mState are changed under
 * the service's monitor, and the workers take that same lock before handing over, so a late accept
 * or connect is checked against the newest state. The reader turns raw bytes into frames and posts
 * copies to the Handler, and the Handler runs them on its own looper.
 */
package com.quatelix.ihealthkeeper.utils.helper;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import com.quatelix.ihealthkeeper.utils.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

/**
 * 经典蓝牙（RFCOMM 串口 SPP）连接服务：连接体温计，读取数据帧，把状态和数据发给 Handler。
 * 消息码即 RsHealthTempGMDeviceManager 的常量：
 * MESSAGE_STATE_CHANGE arg1 = 新状态（STATE_*）；MESSAGE_READ arg1 = 帧长度，obj = 一帧的字节；
 * MESSAGE_DEVICE_NAME obj = 设备名；CONNECT_LOST 连接断开；CONNECT_FAIL 连接失败。
 * 体温计一帧 4 个字节：AA 高字节 低字节 BB（温度的十倍）。
 * 连接失败或断开后状态回到 STATE_NONE；stop() 是主动断开，不再通知状态。
 */
public class BluetoothChatService {
    /**
     * Service name registered with the listening socket's service record.
     */
    private static final String NAME = "BluetoothChatService";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    /**
     * STATE_LISTEN comes from start() and STATE_CONNECTING from connect(); AcceptThread hands over
     * a socket only in one of these two.
     */
    public static final int STATE_NONE = 0;
    public static final int STATE_LISTEN = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;

    /**
     * The reader needs the head at index 0 and the tail at index 3; bytes in between are not
     * checked.
     */
    private static final int FRAME_LENGTH = 4;
    private static final int FRAME_HEAD = 0xAA;
    private static final int FRAME_TAIL = 0xBB;

    /**
     * Null when the phone has no Bluetooth adapter; the threads call it without a check, so an
     * adapter must exist before start() or connect().
     */
    private final BluetoothAdapter mAdapter;
    private final Handler mHandler;
    /**
     * At most one thread of each kind. A field is replaced only after its old thread is cancelled
     * or has ended, always under the monitor.
     */
    private AcceptThread mAcceptThread;
    private ConnectThread mConnectThread;
    private ConnectedThread mConnectedThread;
    /**
     * Device of the current link, compared in connect() to skip a redundant reconnect; cleared by
     * stop() and connectionLost().
     */
    private BluetoothDevice mDevice;
    /**
     * Apart from the constructor, read and written only inside synchronized methods or blocks on
     * this service.
     */
    private int mState;

    /**
     * Starts in STATE_NONE without posting a message; no thread runs until start() or connect().
     */
    public BluetoothChatService(Context context, Handler handler) {
        mAdapter = BluetoothAdapter.getDefaultAdapter();
        mHandler = handler;
        mState = STATE_NONE;
    }

    /**
     * The message is built after the assignment, so arg1 carries this value even if mState changes
     * again before the Handler runs; arg2 is always -1.
     */
    private synchronized void setState(int state) {
        mState = state;
        mHandler.obtainMessage(RsHealthTempGMDeviceManager.MESSAGE_STATE_CHANGE, state, -1).sendToTarget();
    }

    /**
     * 0 无连接，1 监听中，2 连接中，3 已连接
     */
    public synchronized int getState() {
        return mState;
    }

    /**
     * 开始监听，等待设备主动连上来
     */
    public synchronized void start() {
        // An outgoing attempt and a live link are dropped, but a running accept thread is kept, so
        // calling start() twice still opens only one server socket.
        cancelConnect();
        cancelConnected();
        if (mAcceptThread == null) {
            mAcceptThread = new AcceptThread();
            mAcceptThread.start();
        }
        // Set even when the server socket could not be opened; that AcceptThread then returns at
        // once and nothing ever connects in.
        setState(STATE_LISTEN);
    }

    /**
     * 连接设备；已连着同一台设备时保持现有连接
     */
    public synchronized void connect(BluetoothDevice device) {
        // A second connect() to the same device while still in STATE_CONNECTING does not match
        // here and restarts the attempt.
        if (mState == STATE_CONNECTED && device.equals(mDevice)) {
            return;
        }
        // The accept thread keeps running, so a device that connects in while this one is being
        // dialed is still taken.
        cancelConnect();
        cancelConnected();
        mConnectThread = new ConnectThread(device);
        mConnectThread.start();
        // The new thread's failure path needs this monitor, so STATE_CONNECTING is always posted
        // before any STATE_NONE that the attempt causes.
        setState(STATE_CONNECTING);
    }

    /**
     * Entered with the monitor held by the worker that produced the socket, so the cancels, the
     * new reader thread and both messages happen as one step.
     */
    private synchronized void connected(BluetoothSocket socket, BluetoothDevice device) {
        cancelConnect();
        cancelConnected();
        // Closing the server socket means only one link at a time; start() must be called again to
        // listen after this link ends.
        cancelAccept();
        mDevice = device;
        mConnectedThread = new ConnectedThread(socket);
        mConnectedThread.start();
        // Posted before the state change, so the Handler already has the name when STATE_CONNECTED
        // arrives.
        mHandler.obtainMessage(RsHealthTempGMDeviceManager.MESSAGE_DEVICE_NAME, device.getName()).sendToTarget();
        setState(STATE_CONNECTED);
    }

    /**
     * 主动断开并停止所有线程
     */
    public synchronized void stop() {
        // Each cancel marks its thread as cancelled before closing its socket, so the IOException
        // this causes ends that thread silently instead of reporting a failure or loss.
        cancelConnect();
        cancelConnected();
        cancelAccept();
        mDevice = null;
        mState = STATE_NONE;
    }

    /**
     * Only ConnectThread.run() calls this, so the thread is ending and needs no cancel. An accept
     * thread left by start() keeps running, but in STATE_NONE it closes any socket it accepts.
     */
    private synchronized void connectionFailed() {
        mConnectThread = null;
        mHandler.obtainMessage(RsHealthTempGMDeviceManager.CONNECT_FAIL).sendToTarget();
        setState(STATE_NONE);
    }

    /**
     * Called by the reader when its read fails. connected() already stopped listening, so nothing
     * accepts again until start().
     */
    private synchronized void connectionLost() {
        mConnectedThread = null;
        mDevice = null;
        mHandler.obtainMessage(RsHealthTempGMDeviceManager.CONNECT_LOST).sendToTarget();
        setState(STATE_NONE);
    }

    /**
     * Not synchronized itself; every caller is a synchronized method, which keeps the check,
     * cancel and clear steps together.
     */
    private void cancelConnect() {
        if (mConnectThread != null) {
            mConnectThread.cancel();
            mConnectThread = null;
        }
    }

    private void cancelConnected() {
        if (mConnectedThread != null) {
            mConnectedThread.cancel();
            mConnectedThread = null;
        }
    }

    private void cancelAccept() {
        if (mAcceptThread != null) {
            mAcceptThread.cancel();
            mAcceptThread = null;
        }
    }

    /**
     * Failures are only logged, since every caller is already giving the socket up.
     */
    private static void close(BluetoothSocket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            LogUtil.e("close socket failed: " + e);
        }
    }

    /**
     * 监听线程：接受一个连入的连接
     */
    private class AcceptThread extends Thread {
        private final BluetoothServerSocket mmServerSocket;

        AcceptThread() {
            // The server socket is opened here, on the thread that calls start() and under its
            // monitor. A failure leaves it null, and run() then ends without a message.
            super("BluetoothAccept");
            BluetoothServerSocket tmp = null;
            try {
                tmp = mAdapter.listenUsingRfcommWithServiceRecord(NAME, SPP_UUID);
            } catch (IOException e) {
                LogUtil.e("listen failed: " + e);
            }
            mmServerSocket = tmp;
        }

        @Override
        public void run() {
            if (mmServerSocket == null) {
                return;
            }
            BluetoothSocket socket;
            try {
                // Blocks until a device connects or cancel() closes the server socket from another
                // thread.
                socket = mmServerSocket.accept();
            } catch (IOException e) {
                // 监听被取消
                return;
            }
            // stop(), or a connect that finished, may have run while accept() blocked. A socket
            // accepted in STATE_NONE or STATE_CONNECTED is closed instead of replacing the current
            // state.
            synchronized (BluetoothChatService.this) {
                if (mState == STATE_LISTEN || mState == STATE_CONNECTING) {
                    connected(socket, socket.getRemoteDevice());
                } else {
                    close(socket);
                }
            }
        }

        /**
         * Closing from another thread is what unblocks accept().
         */
        void cancel() {
            if (mmServerSocket == null) {
                return;
            }
            try {
                mmServerSocket.close();
            } catch (IOException e) {
                LogUtil.e("close server socket failed: " + e);
            }
        }
    }

    /**
     * 连接线程：向设备发起 RFCOMM 连接
     */
    private class ConnectThread extends Thread {
        private final BluetoothDevice mmDevice;
        private final BluetoothSocket mmSocket;
        /**
         * Volatile because cancel() runs on the caller's thread while run() reads the flag after
         * connect() returns or throws.
         */
        private volatile boolean mmCanceled = false;

        ConnectThread(BluetoothDevice device) {
            super("BluetoothConnect");
            mmDevice = device;
            BluetoothSocket tmp = null;
            try {
                tmp = device.createRfcommSocketToServiceRecord(SPP_UUID);
            } catch (IOException e) {
                LogUtil.e("create socket failed: " + e);
            }
            mmSocket = tmp;
        }

        @Override
        public void run() {
            // 搜索会拖慢连接
            mAdapter.cancelDiscovery();
            // A socket that could not be created is reported as a failure from run(), after
            // STATE_CONNECTING has been posted.
            if (mmSocket == null) {
                connectionFailed();
                return;
            }
            try {
                // Blocks until the link is up or fails; a close by cancel() makes it throw, and
                // the flag then keeps this from being reported as a failure.
                mmSocket.connect();
            } catch (IOException e) {
                close(mmSocket);
                if (!mmCanceled) {
                    connectionFailed();
                }
                return;
            }
            // Checked again under the monitor, because cancel() may run between a successful
            // connect() and this block; the new link is then dropped rather than handed over.
            synchronized (BluetoothChatService.this) {
                if (mmCanceled) {
                    close(mmSocket);
                    return;
                }
                // Cleared before connected() so that its cancelConnect() does not close the socket
                // being handed over.
                mConnectThread = null;
                connected(mmSocket, mmDevice);
            }
        }

        /**
         * The flag is set before the close so run() sees the resulting exception as a cancel.
         */
        void cancel() {
            mmCanceled = true;
            if (mmSocket != null) {
                close(mmSocket);
            }
        }
    }

    /**
     * 已连接线程：读数据，拼成 AA .. .. BB 的 4 字节帧后发给 Handler
     */
    private class ConnectedThread extends Thread {
        private final BluetoothSocket mmSocket;
        private volatile boolean mmCanceled = false;

        ConnectedThread(BluetoothSocket socket) {
            super("BluetoothConnected");
            mmSocket = socket;
        }

        @Override
        public void run() {
            // buffer holds one read. frame keeps a partly built frame across reads, with have
            // bytes filled, so a frame split over two reads is still joined.
            byte[] buffer = new byte[256];
            byte[] frame = new byte[FRAME_LENGTH];
            int have = 0;
            try {
                InputStream in = mmSocket.getInputStream();
                while (true) {
                    // Blocks until data arrives; -1 at end of stream is sent down the same path as
                    // a broken link.
                    int bytes = in.read(buffer);
                    if (bytes < 0) {
                        throw new IOException("stream closed");
                    }
                    for (int i = 0; i < bytes; i++) {
                        // Masking to 0..255 lets the bytes match the int constants; the signed
                        // byte -86 becomes 0xAA (170).
                        int b = buffer[i] & 0xff;
                        if (have == 0 && b != FRAME_HEAD) {
                            // 等帧头
                            continue;
                        }
                        frame[have++] = (byte) b;
                        if (have < FRAME_LENGTH) {
                            continue;
                        }
                        // Posted only when the fourth byte is the tail. The clone keeps the
                        // message's bytes fixed while frame is reused for the next frame.
                        if (b == FRAME_TAIL) {
                            mHandler.obtainMessage(RsHealthTempGMDeviceManager.MESSAGE_READ, FRAME_LENGTH, -1,
                                    frame.clone()).sendToTarget();
                            have = 0;
                        } else {
                            // 帧尾不对：从帧内下一个帧头重新拼
                            int next = 1;
                            // Example: AA 12 AA 34 fails the tail check, next stops at 2, AA 34
                            // moves to the front and have becomes 2. With no head among the last
                            // three bytes, next reaches 4 and have becomes 0.
                            while (next < FRAME_LENGTH && (frame[next] & 0xff) != FRAME_HEAD) {
                                next++;
                            }
                            System.arraycopy(frame, next, frame, 0, FRAME_LENGTH - next);
                            have = FRAME_LENGTH - next;
                        }
                    }
                }
            } catch (IOException e) {
                close(mmSocket);
                // Read errors, end of stream and cancel all arrive here; only the case without a
                // cancel is reported as CONNECT_LOST.
                if (!mmCanceled) {
                    connectionLost();
                }
            }
        }

        /**
         * Closing the socket makes the blocked read() throw, which ends run().
         */
        void cancel() {
            mmCanceled = true;
            close(mmSocket);
        }
    }
}
