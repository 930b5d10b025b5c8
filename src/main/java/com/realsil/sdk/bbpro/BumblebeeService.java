/*
 * Runs a bound service that owns one SPP link to a paired audio device and publishes its
 * connection state to clients. A connection starts in one of three ways: a client calls
 * ServiceBinder.connectDevice, autoConnectDevice runs on the handler thread at start, or
 * SppServerThread accepts an inbound socket and sppServerCallback passes it to startConnect.
 * startConnect moves connectState to 256 and hands the device to the shared ApplicationLayer. From
 * then on, layerCallback drives connectState, stopping and restarting the SPP server, the single
 * reconnect retry and the fan-out of each change through notifyCallbacks. Acks and events from the
 * link go to GarbeTraManager. The static configure must run before onStartCommand for its
 * parameters to apply; otherwise a default GarbeTraParams is created on first use.
 */
package com.realsil.sdk.bbpro;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.realsil.android.bbproapplication.R;

import bumblebee.Bumblebee;
import bumblebee.BumblebeeServiceCallback;

import com.realsil.sdk.bbpro.internal.BaseService;
import com.realsil.sdk.bbpro.model.DeviceInfo;
import com.realsil.sdk.bbpro.utilities.BbproUtils;
import com.realsil.sdk.core.bluetooth.BluetoothHelper;
import com.realsil.sdk.core.bluetooth.BluetoothProfileManager;
import com.realsil.sdk.core.logger.ZLogger;

import spp.SppServerCallback;
import spp.SppServerThread;

import packet.AckPacket;
import layer.ApplicationLayer;
import packet.EventPacket;
import layer.LayerCallback;

import java.io.IOException;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Bound service that keeps one SPP link to an audio device through ApplicationLayer, tracks its
 * connection state and reports every change to registered BumblebeeServiceCallback listeners.
 */
public class BumblebeeService extends BaseService {
    public static final String TAG = "BumblebeeService";
    public static final String ACTION_KEEP_ALIVE = "com.realsil.sdk.action.KEEP_ALIVE";
    public static final String BUMBLEBEE_SERVICE_NAME = "com.realsil.sdk.bbpro.BumblebeeService";//引用该服务类的名称
    /**
     * Static, so one configuration is shared by every instance. configure replaces it and
     * getGarbeTraParams creates it on first use.
     */
    public static GarbeTraParams garbeTraParams = null;

    public BluetoothAdapter bluetoothAdapter;
    public BluetoothDevice mDevice;
    public HandlerThread handlerThread;
    public Handler handler;

    /**
     * When true, the next drop to state 0 retries startConnect once on the reported device instead
     * of re-arming the SPP server. It is cleared both on reaching 512 and when the retry fires, so
     * each setting gives at most one retry.
     */
    public boolean autoReconnect;

    /**
     * A copy-on-write list lets notifyCallbacks iterate while binder threads register or
     * unregister. The explicit synchronized blocks on it also make contains-then-add in
     * registerCallback a single step.
     */
    public List<BumblebeeServiceCallback> callbacks = new CopyOnWriteArrayList<>();

    // 连接状态: 0 已断开, 256 连接中, 512 已连接, 768 断开中
    public int connectState = 0;
    /**
     * Holds the value connectState had before its latest change. It is read only for logging and
     * by the binder's isReady and getStatus.
     */
    public int lastConnectState = 0;

    public SppServerThread sppServerThread = null;
    /**
     * Volatile because it is written from binder, server and layer callbacks on different threads.
     * It gates every startSppServerThread call.
     */
    public volatile boolean serverStopped = false;

    public DeviceInfo deviceInfo;
    public ApplicationLayer applicationLayer;

    /**
     * Attached to ApplicationLayer by getApplicationLayer and detached here when the link falls to
     * 0, so each new layer acquisition gets exactly one registration.
     */
    public LayerCallback layerCallback = new LayerCallback() {
        @Override
        public void onAckReceive(AckPacket packet) {
            super.onAckReceive(packet);
            //when receive ack,process command or event ack
            GarbeTraManager.getInstance(getContext(BumblebeeService.this)).processAckPacket(packet);
        }

        @Override
        public void onDataReceive(EventPacket packet) {
            super.onDataReceive(packet);
            //when receive event,process the packet
            GarbeTraManager.getInstance(getAppContext(BumblebeeService.this)).processEventPacket(packet);
        }

        @Override
        public void onConnectionStateChanged(BluetoothDevice device, boolean status, int newStatus) {
            super.onConnectionStateChanged(device, status, newStatus);
            ZLogger.v(String.format(Locale.US, "status=%b, newState=%d", status, newStatus));
            // Only a successful report with a nonzero state counts as a live state. A failure, or
            // a report of 0, is treated as a disconnect: deviceInfo is reset and mDevice is
            // cleared.
            if (status && newStatus != 0) {
                // A BR/EDR name already filled in is kept; the device name is copied only when the
                // stored name is empty.
                if (TextUtils.isEmpty(getDeviceInfo().getBrEdrName())) {
                    getDeviceInfo().setBrEdrName(device.getName());
                }

                lastConnectState = connectState;
                connectState = newStatus;

                setDevice(device);
                ZLogger.v(getDeviceInfo().toString());
            } else {
                deviceInfo = new DeviceInfo();
                lastConnectState = connectState;
                connectState = 0;
                setDevice(null);
            }

            // Once linked, the listening server is stopped and any pending retry is cancelled
            // before listeners hear 512.
            if (connectState == 512) {
                stopSppServerThread();
                autoReconnect = false;
                notifyCallbacks();
            } else if (connectState == 0) {
                // The callback is detached before disconnect so that no report the old layer
                // raises during teardown is handled here again. Nulling the field makes the next
                // getApplicationLayer call fetch the layer and re-register.
                if (applicationLayer != null) {
                    applicationLayer.removeCallback(layerCallback);

                    applicationLayer.disconnect();
                    applicationLayer = null;
                }

                // Listeners are not told about the drop in this branch. Their next notice is 512
                // from layerCallback on success, or the 0 from a later failure report, which lands
                // in the else branch because the flag is now false.
                if (autoReconnect) {
                    autoReconnect = false;
                    ZLogger.v(String.format(Locale.US, "state=0x%04X -> 0x%04X", lastConnectState, connectState));
                    startConnect(device);
                } else {
                    // The server is armed again for the earbuds' next link.
                    serverStopped = false;
                    startSppServerThread();
                    notifyCallbacks();
                }
            } else {
                // States 256 and 768, or any other value reported, are forwarded to listeners
                // unchanged.
                notifyCallbacks();
            }
        }
    };

    //SPP的接收服务端主动连接
    public SppServerCallback sppServerCallback = new SppServerCallback() {
        @Override
        public void onConnectionResult(BluetoothDevice device, boolean status, BluetoothSocket socket) {
            // On a failed accept the socket is closed and listening resumes, still subject to the
            // serverStopped gate.
            if (!status) {
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                startSppServerThread();//连接失败，继续监听
            } else {
                if (socket != null && device != null) {
                    // The accepted socket is passed through so ApplicationLayer uses the inbound
                    // link rather than opening its own.
                    startConnect(device, socket);
                } else {
                    ZLogger.v("something error");
                }
            }
        }
    };

    /**
     * 配置参数
     */
    public static void configure(GarbeTraParams params) {
        // Static, so it affects every service instance. It takes effect only if called before
        // onStartCommand reads the parameters.
        garbeTraParams = params;
    }

    /**
     * 返回配置
     */
    public GarbeTraParams getGarbeTraParams() {
        if (garbeTraParams == null) {
            garbeTraParams = new GarbeTraParams();
        }
        return garbeTraParams;
    }

    /**
     * 获得连接设备的信息
     */
    public DeviceInfo getDeviceInfo() {
        if (deviceInfo == null) {
            deviceInfo = new DeviceInfo();
        }
        return deviceInfo;
    }

    /**
     * 返回服务是否与设备已连接
     */
    public boolean isConnected() {
        // Reads the layer's own state rather than connectState, so it can disagree with what
        // listeners were last told. It is false whenever no layer has been obtained or the layer
        // has been torn down.
        if (applicationLayer == null) {
            return false;
        }
        return applicationLayer.getConnectionState() == 512;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ZLogger.d("onCreate");
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // The handler must exist before onStartCommand posts message 1 to it.
        initHandler();

        mBinder = new ServiceBinder(this);

        // Opens the gate so the startSppServerThread call below listens when the configured
        // parameters enable the SPP server.
        serverStopped = false;
        startSppServerThread();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ZLogger.d("BumblebeeServiceonDestroy()");

        // Teardown order: quit the handler thread, disconnect through closeAll, stop the server
        // (which also sets serverStopped so no callback restarts it), then broadcast
        // ACTION_KEEP_ALIVE last.
        if (handlerThread != null) {
            handlerThread.quit();
        }
        closeAll();
        stopSppServerThread();

        //当被系统杀死时要能重启进程
        ZLogger.d("prepare to restart BumblebeeService when killed");
        Intent intent = new Intent(ACTION_KEEP_ALIVE);

        sendBroadcast(intent);//发送广播反唤醒
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        ZLogger.d("beeParams:" + getGarbeTraParams().toString());

        // A configured Notification takes priority; otherwise a default one is built around the
        // configured PendingIntent. startForeground therefore always runs first, and
        // stopForeground(true) then removes it when foreground mode is disabled.
        if (getGarbeTraParams().getNotification() != null) {
            startForeground(getNotificationId(), getGarbeTraParams().getNotification());
        } else {
            showForegroundNotification(getGarbeTraParams().getPendingIntent());
        }
        if (!getGarbeTraParams().isForegroundEnabled()) {
            ZLogger.d("stopForeground");
            stopForeground(true);
        }

        if (getGarbeTraParams().isAutoConnectOnStart()) {
            ZLogger.d("AUTO_CONNECT_ON_START");
            // Auto-connect runs as message 1 on the handler thread. A plain thread is the fallback
            // if the handler is missing.
            if (handler != null) {
                handler.sendMessage(handler.obtainMessage(1));
            } else {
                ZLogger.w("mHandler == null");
                new Thread(() -> autoConnectInBackground()).start();
            }
        }
        ZLogger.v("onStartCommand--");
        return START_STICKY;
    }

    public static Context getAppContext(BumblebeeService bumblebeeService) {
        return bumblebeeService.mContext;
    }

    /**
     * Marks 768 locally and asks the layer to disconnect; the final 0 arrives later through
     * layerCallback. The method always returns 0.
     */
    public int disconnect() {
        if (connectState != 0) {
            lastConnectState = connectState;
            connectState = 768;
            if (applicationLayer != null) {
                applicationLayer.disconnect();
            }
        } else {
            ZLogger.w("connection already disconnected");
            notifyCallbacks();
        }//没连接时也要通知UI连接断开
        return 0;
    }

    public int startConnect(BluetoothDevice device) {
        return startConnect(device, null);
    }


    /**
     * Return codes: 32 when no layer exists, 0 when sendData accepts the bytes, 1 when it refuses
     * them.
     */
    public int sendCommand(byte[] bytes) {
        int result = 1;
        if (applicationLayer == null) {
            return 32;
        }

        if (applicationLayer.sendData(bytes)) {
            result = 0;
        } else {
            result = 1;
        }
        return result;
    }

    public void closeAll() {
        disconnect();
    }

    /**
     * Listens only when serverStopped is false and the SPP server is enabled in the parameters.
     * Each call builds a new SppServerThread and replaces the reference. Failures during
     * construction or start are logged and swallowed.
     */
    public void startSppServerThread() {
        if (!serverStopped && getGarbeTraParams().isSppServerEnabled()) {
            try {
                sppServerThread = new SppServerThread(mContext, sppServerCallback);
                sppServerThread.start();
            } catch (Exception e) {
                ZLogger.w(e.toString());
            }
        }
    }

    public void stopSppServerThread() {
        // The flag is set before cancelling so that any later startSppServerThread call, including
        // one from sppServerCallback after the cancel, has no effect until the link ends.
        serverStopped = true;
        if (sppServerThread != null) {
            sppServerThread.cancel();
        }
    }

    @Override
    public String getChannelId() {
        return TAG;
    }

    @Override
    public String getChannelName() {
        return TAG;
    }

    @Override
    public int getNotificationId() {
        // 1112 keeps this service's foreground notification separate from JobHandlerService's
        // 1111.
        return 1112;
    }

    private void autoConnectInBackground() {
        autoConnectDevice();
    }

    //初始化异步handler
    public final void initHandler() {
        // All auto-connect work is serialized on this dedicated looper thread.
        handlerThread = new HandlerThread("BumbleBeeService-thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1://AUTO_CONNECT:
                        autoConnectDevice();
                        break;
                    default:
                        ZLogger.d("receive message : " + msg.what);
                        break;
                }
            }
        };
    }

    /**
     * Locks the service and then the list, so two notifications never interleave. A
     * RemoteException from one client is logged and the loop continues to the rest. Listeners
     * receive mDevice, which is null after a disconnect, together with connectState.
     */
    public final synchronized void notifyCallbacks() {
        ZLogger.v(String.format(Locale.US, "state=0x%04X -> 0x%04X", lastConnectState, connectState));
        synchronized (callbacks) {
            if (callbacks == null || callbacks.size() <= 0) {
                ZLogger.v("no callback registered");
                return;
            }
            for (BumblebeeServiceCallback callback : callbacks) {
                try {
                    callback.onDeviceEvent(mDevice, connectState);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 已连接时，直接notify callbacks
     */
    public int startConnect(BluetoothDevice device, BluetoothSocket socket) {
        // Return codes: 48 for a null device; 0 for accepted, already connecting or already
        // connected; 1 when the layer's connect returns false. For example, in state 0 a failed
        // connect goes 0 to 256 and back to 0 without notifying anyone, yet mDevice stays set to
        // the device.
        int responseCode;
        if (device == null) {
            ZLogger.w("device is null");
            return 48;
        }

        // This branch keys off the layer's state. When the layer is already up, connectState is
        // forced to 512 and listeners are re-notified, so a repeated connectDevice returns 0 and
        // triggers onDeviceEvent(device, 512).
        if (!isConnected()) {
            ZLogger.d("address=" + device.getAddress() + ", bondState=" + device.getBondState());

            // A second request during 256 returns 0 without touching the layer, even when it names
            // a different device.
            if (connectState == 256) {
                responseCode = 0;
                ZLogger.d("is already in connecting...");
            } else {
                lastConnectState = connectState;
                connectState = 256;
                ZLogger.d(String.format(Locale.US, "connectState= 0x%04X->0x%04X", lastConnectState, connectState));
                setDevice(device);//反馈给UI设备地址
                if (getApplicationLayer().connect(device, socket)) {
                    responseCode = 0;
                } else {
                    responseCode = 1;
                    connectState = lastConnectState;
                    ZLogger.w("applicationLayer.connect failed");
                }
            }
        } else {
            ZLogger.d("address=" + device.getAddress() + " already connected");
            responseCode = 0;
            lastConnectState = connectState;
            connectState = 512;
            setDevice(device);//反馈给UI已连接相关信息
            notifyCallbacks();
        }
        return responseCode;
    }

    /**
     * Lazily takes the ApplicationLayer singleton and attaches layerCallback, once per
     * acquisition.
     */
    public ApplicationLayer getApplicationLayer() {
        if (applicationLayer == null) {
            applicationLayer = ApplicationLayer.getInstance();
            applicationLayer.addCallback(layerCallback);
        }
        return applicationLayer;
    }

    /**
     * Tries the device list from BluetoothProfileManager first. If that list is non-empty, the
     * method returns after trying it, even when no entry is an audio device or every attempt
     * fails. Otherwise, with the adapter enabled, it tries the BluetoothHelper list when no device
     * is remembered, or reconnects mDevice only while connectState is 0.
     */
    public final synchronized void autoConnectDevice() {
        ZLogger.v("autoConnectDevice++");

        List<BluetoothDevice> connectedDevices = BluetoothProfileManager.getInstance().getConnectedDevices(1);

        if (connectedDevices != null && connectedDevices.size() > 0) {
            for (BluetoothDevice device : connectedDevices) {
                if (BbproUtils.isAudioDevice(device)) {
                    int ret = startConnect(device);
                    ZLogger.d("connect rsponseCode= " + ret);
                    // Stops at the first device startConnect accepts with 0; a result of 1 moves
                    // on to the next device.
                    if (ret == 0) {
                        break;
                    }
                } else {
                    ZLogger.w("is not a audio device: " + device.toString());
                }
            }
            return;
        }

        if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {
            if (mDevice == null) {
                connectedDevices = BluetoothHelper.getConnectedBluetoothDevices(2);
                if (connectedDevices != null && connectedDevices.size() > 0) {
                    for (BluetoothDevice device : connectedDevices) {
                        if (BbproUtils.isAudioDevice(device)) {
                            int ret = startConnect(device);
                            ZLogger.d("connect rsponseCode= " + ret);
                            if (ret == 0) {
                                break;
                            }
                        } else {
                            ZLogger.w("is not a audio device: " + device.toString());
                        }
                    }
                } else {
                    ZLogger.d("no connected device exist.");
                }
            } else {
                ZLogger.v("curDevice: " + mDevice.toString());

                if (connectState == 0) {
                    int ret = startConnect(mDevice);
                    ZLogger.d("connect rsponseCode= " + ret);
                } else {
                    ZLogger.v("already connected");
                }
            }

        } else {
            ZLogger.d(true, "bt not enabled");
        }
    }

    public final void showForegroundNotification(PendingIntent pendingIntent) {
        // The app name serves as both the ticker and the base of the description.
        String ticker = getString(R.string.app_name);
        String descripton = getString(R.string.app_name) + " is running";
        int icon = R.drawable.ic_launcher;
        int iconLarge = R.drawable.ic_launcher;

        showNotification(ticker, descripton, pendingIntent, icon, iconLarge);
    }

    /**
     * These static helpers read or write the service's fields directly, with no checks. The
     * setters notify no listener, so a state set through them reaches clients only on the next
     * notifyCallbacks.
     */
    public static void setDevice(BumblebeeService bumblebeeService, BluetoothDevice bluetoothDevice) {
        bumblebeeService.setDevice(bluetoothDevice);
    }

    public final void setDevice(BluetoothDevice bluetoothDevice) {
        mDevice = bluetoothDevice;

        if (mDevice == null) {
            ZLogger.v("clear device info");
        } else {
            ZLogger.v(String.format(Locale.US, "address=%s", mDevice.getAddress()));
        }
    }

    public static int getLastConnectState(BumblebeeService bumblebeeService) {
        return bumblebeeService.lastConnectState;
    }

    public static int getConnectState(BumblebeeService bumblebeeService) {
        return bumblebeeService.connectState;
    }

    public static int setConnectState(BumblebeeService bumblebeeService, int newStatus) {
        bumblebeeService.connectState = newStatus;
        return bumblebeeService.connectState;
    }

    public static int setLastConnectState(BumblebeeService bumblebeeService, int oldStatus) {
        bumblebeeService.lastConnectState = oldStatus;
        return bumblebeeService.lastConnectState;
    }

    public static Context getContext(BumblebeeService bumblebeeService) {
        return bumblebeeService.mContext;
    }

    public static void autoConnectDevice(BumblebeeService bumblebeeService) {
        bumblebeeService.autoConnectDevice();
    }

    public static List getCallbacks(BumblebeeService bumblebeeService) {
        return bumblebeeService.callbacks;
    }

    public static void notifyCallbacks(BumblebeeService bumblebeeService) {
        bumblebeeService.notifyCallbacks();
    }

    public static boolean setAutoReconnect(BumblebeeService bumblebeeService, boolean b) {
        bumblebeeService.autoReconnect = b;
        return bumblebeeService.autoReconnect;
    }

    public static ApplicationLayer setApplicationLayer(BumblebeeService bumblebeeService, ApplicationLayer applicationLayer) {
        bumblebeeService.applicationLayer = applicationLayer;
        return bumblebeeService.applicationLayer;
    }

    public static boolean isAutoReconnect(BumblebeeService bumblebeeService) {
        return bumblebeeService.autoReconnect;
    }

    public static ApplicationLayer getApplicationLayer(BumblebeeService bumblebeeService) {
        return bumblebeeService.applicationLayer;
    }

    public static LayerCallback getLayerCallback(BumblebeeService bumblebeeService) {
        return bumblebeeService.layerCallback;
    }

    /**
     * Binder handed to clients. Each call delegates to the service; those that use getService
     * return false, null or 16 when the service reference is null.
     */
    public class ServiceBinder extends Bumblebee.BumblebeeStub implements IBinder {
        public BumblebeeService service;

        public ServiceBinder(BumblebeeService svc) {
            service = svc;
        }

        @Override
        public BluetoothDevice getDevice() {
            return mDevice;
        }

        @Override
        public int getState() {
            return getConnectState(BumblebeeService.this);
        }

        @Override
        public void onFinishBind() {
            ZLogger.v(true, "onFinishBind");
        }

        public final BumblebeeService getService() {
            if (service != null) {
                return service;
            }
            return null;
        }

        @Override
        public void registerCallback(String packageName, BumblebeeServiceCallback callback) {
            // Null callbacks are ignored, and a callback already registered is not added a second
            // time.
            if (callback != null) {
                synchronized (getCallbacks(BumblebeeService.this)) {
                    if (!getCallbacks(BumblebeeService.this).contains(callback)) {
                        getCallbacks(BumblebeeService.this).add(callback);
                    }
                    ZLogger.v(true, "mCallbacks's size=" + getCallbacks(BumblebeeService.this).size());
                }
            }
        }

        @Override
        public void unregisterCallback(String packageName, BumblebeeServiceCallback callback) {
            if (callback != null) {
                synchronized (getCallbacks(BumblebeeService.this)) {
                    getCallbacks(BumblebeeService.this).remove(callback);
                    ZLogger.v(true, "mCallbacks's size=" +  getCallbacks(BumblebeeService.this).size());
                }
            }
        }

        @Override
        public boolean isReady() throws RemoteException {
            // True when the latest transition changed the value. For example, after 256 to 512,
            // last is 256 and current is 512, so it returns true; after a failed startConnect both
            // are 0, so it returns false.
            return getConnectState(BumblebeeService.this) != getLastConnectState(BumblebeeService.this);
        }

        @Override
        public DeviceInfo getDeviceInfo() {
            BumblebeeService service = getService();
            if (service == null) {
                return null;
            }
            return service.getDeviceInfo();
        }

        @Override
        public int disconnect() {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }
            return service.disconnect();
        }

        @Override
        public int getStatus() throws RemoteException {
            // Returns the previous state, while getState returns the current one.
            return getLastConnectState(BumblebeeService.this);
        }

        @Override
        public boolean isEnabled() {
            BumblebeeService service = getService();
            if (service == null) {
                return false;
            }
            // Reports whether the layer is connected, not whether Bluetooth is enabled.
            return service.isConnected();
        }

        @Override
        public int connectDevice(BluetoothDevice device) {
            BumblebeeService service = getService();

            if (service == null) {
                return 16;
            }
            return service.startConnect(device);
        }

        @Override
        public int sendData(byte[] data) {
            BumblebeeService service = getService();
            if (service == null) {
                return 16;
            }
            return service.sendCommand(data);
        }
    }
}
