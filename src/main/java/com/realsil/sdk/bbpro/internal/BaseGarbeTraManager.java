/*
 * Binds a BumblebeeService for a Bluetooth device, sends vendor command bytes through it, and
 * tracks a connection state code. Incoming ACK, event and status packets pass through a chain of
 * handlers, and whatever no handler claims goes to registered BumblebeeCallback listeners. When
 * the service reports a connected device, a SyncThread sends a series of queries chosen by bits in
 * loadFlag. After each query it waits on syncLock until an ACK, indicator or operation-complete
 * callback calls notifyAckReceived, or until 5 seconds pass. The service binder and the parameters
 * are static, so every instance shares them. The packet paths use vendorClient without a null
 * check, so initialize or getVendorClient must run before packets arrive.
 */
package com.realsil.sdk.bbpro.internal;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import bumblebee.Bumblebee;
import bumblebee.BumblebeeServiceCallback;

import com.realsil.sdk.bbpro.GarbeTraManager;
import com.realsil.sdk.bbpro.GarbeTraParams;
import com.realsil.sdk.bbpro.BumblebeeCallback;
import com.realsil.sdk.bbpro.BumblebeeService;
import com.realsil.sdk.bbpro.DspConfig;
import com.realsil.sdk.bbpro.equalizer.EqModelClient;
import com.realsil.sdk.bbpro.model.DeviceInfo;
import com.realsil.sdk.bbpro.model.DspParams;
import com.realsil.sdk.bbpro.tts.TtsCallback;
import com.realsil.sdk.bbpro.tts.TtsManager;
import com.realsil.sdk.bbpro.utilities.BbproUtils;
import com.realsil.sdk.core.bluetooth.BluetoothProfileManager;
import com.realsil.sdk.core.bluetooth.RtkBluetoothManager;
import com.realsil.sdk.core.bluetooth.RtkBluetoothManagerCallback;
import com.realsil.sdk.core.logger.ZLogger;

import command.CommandBuilder;
import packet.AckPacket;
import packet.EventPacket;
import command.CommandResult;
import vendorclient.VendorClient;
import vendorclient.VendorModelCallback;
import vendormodel.VendorModel;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class BaseGarbeTraManager {
    /**
     * State codes are grouped by their high byte. 0x0100 marks connection and idle states, and
     * 0x0200 marks a sync in progress. For example, STATE_DEVICE_CONNECTED is 0x0100 | 0x07 =
     * 0x0107 and STATE_DATA_SYNC_PROCESSING is 0x0201. setState passes these codes to listeners
     * unchanged.
     */
    public static final int STATE_IDLE_MASK = 0x0100;
    public static final int STATE_INIT = STATE_IDLE_MASK | 0x01;
    public static final int STATE_INIT_BINDING_SERVICE = STATE_IDLE_MASK | 0x02;
    public static final int STATE_SERVICE_CONNECTED = STATE_IDLE_MASK | 0x03;
    public static final int STATE_DEVICE_DISCONNECTED = STATE_IDLE_MASK | 0x04;
    public static final int STATE_DEVICE_CONNECTING = STATE_IDLE_MASK | 0x05;
    public static final int STATE_DEVICE_DISCONNECTING = STATE_IDLE_MASK | 0x06;
    public static final int STATE_DEVICE_CONNECTED = STATE_IDLE_MASK | 0x07;
    public static final int STATE_DATA_PREPARED = STATE_IDLE_MASK | 0x08;
    public static final int STATE_DATA_SYNC_FAILED = STATE_IDLE_MASK | 0x09;

    public static final int STATE_DATA_SYNC_MASK = 0x0200;
    public static final int STATE_DATA_SYNC_PROCESSING = STATE_DATA_SYNC_MASK | 0x01;

    /**
     * Only bits 1 and 2 have names here. updateLoadFlags and SyncThread also use the unnamed bits
     * 0x08, 0x10 and 0x20, and no step in this class uses bit 0.
     */
    public static final int LOAD_NA = 0;
    public static final int LOAD_BREDR_NAME = 1 << 1;
    public static final int LOAD_LANGUAGE = 1 << 2;

    /**
     * startService(false) compares this name with the class names of running services to skip a
     * second start.
     */
    private static final String PACKAGE_NAME = "com.realsil.sdk.bbpro";
    private static final String SERVICE_CLASSNAME = PACKAGE_NAME + ".BumblebeeService";

    /**
     * Static, so the binder and the callback registered on it are shared by every instance in the
     * process. onServiceConnected sets it, and service loss or unbindBumblebeeService clears it.
     * While it is null, commands return status 16.
     */
    public static Bumblebee sService;
    /**
     * initialize replaces this. getGarbeTraParams creates a default instance when none was set, so
     * readers that go through it never get null.
     */
    public static GarbeTraParams garbeTraParams;

    /**
     * Holds the last device reported by the service. onDeviceEvent and getCurDevice write it, and
     * the A2DP checks read it.
     */
    public BluetoothDevice connectedDevice = null;

    @Keep
    public Context mContext;
    /**
     * Cache of the last value from the service's getState; it is reset to 0 when no binder exists.
     */
    public int connState;
    public int loadFlag = LOAD_NA;

    public VendorClient vendorClient;
    public DspConfig dspConfig;
    public BluetoothAdapter bluetoothAdapter;

    /**
     * Current state code. setState is the only method that changes it.
     */
    public int state = STATE_INIT;
    public Object syncLock = new Object();
    /**
     * A sync step sets this flag before sending its command, and notifyAckReceived clears it.
     * waitForAck reads it under syncLock to decide whether to wait at all.
     */
    public boolean waitingAck = false;
    /**
     * A CopyOnWriteArrayList lets notification loops run while listeners are added or removed from
     * other threads. clearManagerCallback sets it to null, so every loop checks for null first.
     */
    public List<BumblebeeCallback> managerCallbacks = new CopyOnWriteArrayList<>();
    public TtsManager ttsManager = null;
    /**
     * Keyed by each model's getVendorEvent value. A second model registered for the same opcode
     * replaces the first, and processEventPacket looks up exactly one model per opcode.
     */
    public Map<Integer, VendorModel> modelsByEvent = new HashMap<>();
    /**
     * The extension model gets the first chance at ACK, event and status packets, ahead of the
     * built-in handling and vendorClient.
     */
    public VendorModel vendorModelEx;
    public SyncThread syncThread;
    /**
     * SyncThread.run sets this when it starts. It is cleared when the sync finishes, fails or is
     * stopped, and syncData checks it to avoid starting a second thread.
     */
    public boolean syncProcessing = false;

    /**
     * TtsManager hands its command packets back through this callback, and they go to the device
     * like any vendor command. The send result is dropped.
     */
    public TtsCallback ttsCallback = new TtsCallback() {
        @Override
        public void onPacketReady(byte[] data) {
            sendVendorCommand(data);
        }
    };

    /**
     * Arms an A2DP connect for when bonding completes. onConnectionStateChanged sets it for an
     * unbonded device, and connectA2dpLater and disconnection clear it, so each arming posts at
     * most one request.
     */
    public boolean autoConnectA2dp = true;

    /**
     * Bond changes are the only event acted on; the state-change override only calls the parent.
     */
    public RtkBluetoothManagerCallback bluetoothManagerCallback = new RtkBluetoothManagerCallback() {
        @Override
        public void onBluetoothStateChaned(BluetoothDevice device, int state) {
            super.onBluetoothStateChaned(device, state);
        }

        @Override
        public void onBondStateChanged(BluetoothDevice device, int bondState) {
            super.onBondStateChanged(device, bondState);
            // Only bond changes of the current device matter. When it becomes bonded while armed
            // and A2DP is not connected, a delayed A2DP connect is scheduled.
            if (connectedDevice != null
                    && connectedDevice.equals(device)) {
                int a2dpState = BluetoothProfileManager.getInstance()
                        .getConnectionState(BluetoothProfile.A2DP, connectedDevice);
                int deviceBondState = device.getBondState();
                ZLogger.v(String.format(Locale.US, "a2dpState=0x%02X, bondState=%d",
                        a2dpState,
                        deviceBondState));
                if (deviceBondState == BluetoothDevice.BOND_BONDED) {
                    if (autoConnectA2dp
                            && a2dpState != BluetoothProfile.STATE_CONNECTED) {
                        ZLogger.d("auto connect a2dp when paired");
                        connectA2dpLater(connectedDevice);
                    }
                }
            }
        }
    };
    /**
     * Receives indicator and operation results decoded by vendorClient. Several cases call
     * notifyAckReceived to release a sync step blocked in waitForAck.
     */
    public VendorModelCallback vendorModelCallback = new VendorModelCallback() {

        @Override
        public void onIndicatorChanged(int indicator, DeviceInfo deviceInfo) {
            super.onIndicatorChanged(indicator, deviceInfo);
            // The indicators a sync step may wait on call notifyAckReceived. Every indicator,
            // handled here or not, is then passed to listeners through notifyDeviceInfoChanged.
            switch (indicator) {
                case 1: // language
                    if (getGarbeTraParams().isTtsEnabled()) {
                        setTtsLanguage(deviceInfo.getAppCurrentLanguage());
                    }

                    // A language report that arrives before the sync reaches its language step
                    // makes that step skip. For example, loadFlag 0x06 becomes 0x02.
                    loadFlag &= ~LOAD_LANGUAGE;
                    ZLogger.v(String.format(">> INDICATOR_LANGUAGE,loadFlag=0x%04X", loadFlag));
                    notifyAckReceived();
                    break;
                case 2:
                    notifyAckReceived();
                    break;
                case 12: // dsp status
                    // DSP status 4 calls syncZenneRo, which in this class only returns a success
                    // result.
                    if (4 == deviceInfo.getDspStatus()) {
                        ZLogger.d("DSP_STATUS_ACTION_A2DP_DECODE");
                        syncZenneRo();
                    }
                    notifyAckReceived();
                    break;
                case 15: // tts flow mechanism
                    if (getGarbeTraParams().isTtsEnabled()) {
                        getTtsManager().setTtsFlowMechanism(
                                getDeviceInfo().getTtsFlowMechanism());
                    }
                    // This runs whether or not TTS is enabled. Mechanism 1 removes bit 0x08; any
                    // other value adds 0x08 when TTS is enabled, so a later sync pass sends the
                    // TTS-connected request again.
                    updateTtsMechanismFlag(deviceInfo.getTtsFlowMechanism());
                    notifyAckReceived();
                    break;
                case 17:
                    notifyAckReceived();
                    break;
                default:
                    break;
            }
            notifyDeviceInfoChanged(deviceInfo, indicator);
        }

        @Override
        public void onOperationComplete(int opcode, byte status) {
            super.onOperationComplete(opcode, status);

            // For these opcodes, only a non-zero status releases a waiting sync step here. On
            // success this callback releases nothing, so the wait ends through another
            // notifyAckReceived call or the 5 second timeout.
            switch (opcode) {
                case 23: // get name
                    if (status != 0) {
                        notifyAckReceived();
                    }
                    break;
                case 30:
                    if (status != 0) {
                        notifyAckReceived();
                    }
                    break;
                case 31:
                    if (status != 0) {
                        notifyAckReceived();
                    }
                    break;
                case 27:
                    // A successful opcode 27 triggers getLanguage, the same query the sync's
                    // language step sends.
                    if (status == 0) {
                        getLanguage();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Registered with the service under GarbeTraManager's class name; device info pushed through
     * onDeviceInfo is ignored.
     */
    public BumblebeeServiceCallback.CallbackStub connectionCallback = new BumblebeeServiceCallback.CallbackStub() {

        @Override
        public void onDeviceInfo(DeviceInfo info, int type) throws RemoteException {
        }

        @Override
        public void onDeviceEvent(BluetoothDevice device, int event) {
            // Any TTS transfer in progress is aborted on every device event, before the new
            // connection code is handled.
            BaseGarbeTraManager.this.connectedDevice = device;

            if (null != ttsManager) {
                ttsManager.abort();
            }
            BaseGarbeTraManager.this.onConnectionStateChanged(device, event);
        }
    };

    /**
     * Binding ties the static binder to this instance's callbacks. Service loss triggers an
     * immediate rebind.
     */
    public final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            ZLogger.d("onServiceConnected：" + className.getPackageName());
            // asInterface wraps the binder as the Bumblebee interface. A failed callback
            // registration is only logged, and the state still moves to service connected.
            sService = Bumblebee.BumblebeeStub.asInterface(service);
            if (sService != null) {
                try {
                    sService.registerCallback(GarbeTraManager.class.getName(), connectionCallback);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            setState(STATE_SERVICE_CONNECTED, true);
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                for (BumblebeeCallback callback : managerCallbacks) {
                    callback.onServiceConnectionStateChanged(true);
                }
            } else {
                ZLogger.d("no callback registed");
            }

            // If the service already holds a connected device, the connection handling is
            // replayed, so listeners and the sync start without waiting for a new device event.
            if (isConnected()) {
                int currentState = getConnState();
                onConnectionStateChanged(getCurDevice(), currentState);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            ZLogger.d("onServiceDisconnected：" + className.getPackageName());
            try {
                if (sService != null) {
                    sService.unregisterCallback(GarbeTraManager.class.getName(), connectionCallback);
                }
            } catch (RemoteException e) {
            }
            // The binder is cleared before listeners are told, so any command they send from the
            // callback gets status 16.
            sService = null;
            setState(STATE_INIT, true);
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                for (BumblebeeCallback callback : managerCallbacks) {
                    callback.onServiceConnectionStateChanged(false);
                }
            } else {
                ZLogger.d("no callback registed");
            }

            // Rebind the service after it was disconnected
            ZLogger.d("restart BumblebeeService...");
            // An explicit unbindBumblebeeService does not come through here, because Android does
            // not call onServiceDisconnected when a client unbinds itself, so only an unexpected
            // loss rebinds.
            bindBumblebeeService();
        }
    };

    /**
     * Keeps only the application context and creates the DSP config. It initializes the
     * RtkBluetoothManager singleton when needed, then registers the bond listener; binding waits
     * for initialize.
     */
    public BaseGarbeTraManager(Context context) {
        mContext = context.getApplicationContext();
        /**
         * get bluetooth adapter
         */
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        loadFlag = LOAD_NA;

        syncLock = new Object();

        getDspConfig();

        if (RtkBluetoothManager.getInstance() == null) {
            RtkBluetoothManager.initial(context);
        }
        if (RtkBluetoothManager.getInstance() != null) {
            RtkBluetoothManager.getInstance().addManagerCallback(bluetoothManagerCallback);
        }
    }

    public static GarbeTraParams getGarbeTraParams() {
        if (garbeTraParams == null) {
            garbeTraParams = new GarbeTraParams();
        }
        return garbeTraParams;
    }

    /**
     * Null and duplicate listeners are ignored. The list is recreated if clearManagerCallback had
     * set it to null.
     */
    public void addManagerCallback(BumblebeeCallback mManagerCallback) {
        if (mManagerCallback == null) {
            return;
        }
        if (managerCallbacks == null) {
            managerCallbacks = new CopyOnWriteArrayList<BumblebeeCallback>();
        }
        if (!managerCallbacks.contains(mManagerCallback)) {
            managerCallbacks.add(mManagerCallback);
        }
        ZLogger.d("mManagerCallback.size=" + managerCallbacks.size());
    }

    /**
     * Each command wrapper builds bytes with CommandBuilder and sends them. The result is the send
     * status from the service, not the device's answer, which comes back later as an ACK or event.
     */
    public CommandResult changeDeviceName(byte indicator, String deviceId) {
        return sendVendorCommand(CommandBuilder.buildChangeNameCommand(indicator, deviceId));
    }

    public CommandResult changeRwsChannelSetting() {
        return sendVendorCommand(CommandBuilder.buildMmiCommand((byte) 116));
    }

    /**
     * Afterwards notifications only log until addManagerCallback creates a new list.
     */
    public void clearManagerCallback() {
        if (managerCallbacks != null) {
            managerCallbacks.clear();
            managerCallbacks = null;
        }
    }

    public CommandResult configureAnc(byte subFunction, byte featureMask) {
        return sendVendorCommand(CommandBuilder.buildDataCommand((short) 3105,
                new byte[]{subFunction, featureMask}));
    }

    /**
     * connect device
     *
     * @param device
     * @return
     */
    public CommandResult connect(BluetoothDevice device) {
        // Returns 16 without a service. When a device is already connected, it replays the
        // connected handling (code 512) for the given device and returns 0 without asking the
        // service to connect.
        if (sService == null) {
            ZLogger.w("ERR_SERVICE_NOT_INITIALIZED");
            return new CommandResult(16);
        }

        if (isConnected()) {
            ZLogger.d("already connected");
            onConnectionStateChanged(device, 512);
            return new CommandResult(0);
        }

        try {
            // Otherwise the status comes from the service's connectDevice, and a RemoteException
            // maps to status 1 with its message.
            int status = sService.connectDevice(device);
            return new CommandResult(status);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new CommandResult(1, e.getMessage());
        }
    }

    /**
     * Disconnects while the binder still exists, then drops the models and the vendor callback and
     * resets ack and load state. After that it unbinds and stops sync and listeners. The final
     * state is set without notifying, since the listener list is already null by then.
     */
    public void destroy() {
        ZLogger.v(true, "destroy...");
        disconnect();
        if (null != vendorModelEx) {
            vendorModelEx = null;
        }
        if (modelsByEvent != null) {
            modelsByEvent.clear();
        }
        vendorClient.unregisterCallback(vendorModelCallback);
        waitingAck = false;
        loadFlag = LOAD_NA;

        unbindBumblebeeService();
        stopSyncThread();

        if (RtkBluetoothManager.getInstance() != null) {
            RtkBluetoothManager.getInstance().removeManagerCallback(bluetoothManagerCallback);
        }
        clearManagerCallback();
        setState(STATE_INIT, false);
    }

    /**
     * disconnect device connection
     */
    public CommandResult disconnect() {
        // TTS is aborted even when there is no service to send the disconnect to.
        if (null != ttsManager) {
            ttsManager.abort();
        }
        if (sService == null) {
            ZLogger.w("ERR_SERVICE_NOT_INITIALIZED");
            return new CommandResult(16);
        }

        try {
            sService.disconnect();
        } catch (RemoteException e) {
            e.printStackTrace();
            return new CommandResult(1, e.getMessage());
        }
        return new CommandResult(0);
    }

    public CommandResult enterPairingMode() {
        return sendVendorCommand(
                CommandBuilder.buildMmiCommand((byte) 81));
    }

    public CommandResult exitPairingMode() {
        return sendVendorCommand(
                CommandBuilder.buildMmiCommand((byte) 82));
    }

    /**
     * Refreshes the cache from the service. On a RemoteException the previous cached value is
     * returned, and without a service the result is 0.
     */
    public int getConnState() {
        if (sService != null) {
            try {
                connState = sService.getState();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            connState = 0;
        }

        return connState;
    }

    /**
     * On a RemoteException the last known device is kept and returned; without a service the field
     * becomes null.
     */
    public BluetoothDevice getCurDevice() {
        if (sService != null) {
            try {
                connectedDevice = sService.getDevice();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        } else {
            connectedDevice = null;
        }
        return connectedDevice;
    }

    public DeviceInfo getDeviceInfo() {
        // Without a vendor client each call returns a new empty DeviceInfo, so values written to
        // it are not kept.
        return null != vendorClient ? vendorClient.getDeviceInfo() : new DeviceInfo();
    }

    public DspConfig getDspConfig() {
        if (dspConfig == null) {
            dspConfig = new DspConfig();
        }
        return dspConfig;
    }

    public CommandResult getDspParams() {
        return sendVendorCommand(
                CommandBuilder.buildCommand((short) 515));
    }

    public CommandResult getLanguage() {
        return sendVendorCommand(CommandBuilder.buildCommand((short) 21));
    }

    public CommandResult getLeAddr() {
        return sendVendorCommand(CommandBuilder.buildCommand((short) 261));
    }

    public CommandResult getLgCustomizedFeature(byte subFunction) {
        return sendVendorCommand(CommandBuilder.buildDataCommand((short) 2564,
                new byte[]{subFunction}));
    }

    public CommandResult getName(byte nameSrc) {
        return reqDeviceName(nameSrc);
    }

    public CommandResult getOtaDeviceInfo() {
        return sendVendorCommand(CommandBuilder.buildCommand((short) 1536));
    }

    public int getState() {
        return state;
    }

    public CommandResult getStatus(byte statusIndex) {
        return sendVendorCommand(CommandBuilder.buildByteCommand((short) 24, statusIndex));
    }

    /**
     * Setup and callback registration run only on the call that finds vendorClient null.
     */
    public VendorClient getVendorClient() {
        if (null == vendorClient) {
            vendorClient = VendorClient.getInstance();
            if (null != vendorClient) {
                vendorClient.setup(this);
                vendorClient.registerCallback(vendorModelCallback);
            }
        }
        return vendorClient;
    }

    /**
     * Waits only while waitingAck is still true, so an ACK that came between sending and this call
     * lets the step go on at once. The wait ends on notifyAckReceived or after 5000 ms, and the
     * calling step treats a timeout the same as an answer.
     */
    public void waitForAck() {
        synchronized (syncLock) {
            if (waitingAck) {
                try {
                    syncLock.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // stopSyncThread interrupted the wait: the sync thread sees the flag and stops.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    /**
     * Parameters are stored and passed to BumblebeeService.configure on every call, even when it
     * then returns false because a bind is already pending.
     */
    public boolean initialize(GarbeTraParams beeParams) {
        loadFlag = LOAD_NA;
        garbeTraParams = beeParams;
        BumblebeeService.configure(getGarbeTraParams());
        ZLogger.d("beeParams:" + getGarbeTraParams().toString());

        if (state == STATE_INIT_BINDING_SERVICE) {
            ZLogger.w("STATE_INIT_BINDING_SERVICE ...");
            return false;
        }

        // The vendor, EQ and TTS clients are set up before binding, so their handlers exist once a
        // connected device starts sending packets.
        VendorClient.initialize(mContext);
        vendorClient = VendorClient.getInstance();
        if (null != vendorClient) {
            vendorClient.setup(this);
            vendorClient.registerCallback(vendorModelCallback);
        }

        EqModelClient.initialize(mContext);
        EqModelClient.getInstance().setup(this);

        getTtsManager();

        boolean bindSerivceResult;
        // Binds only when no binder exists. With one already bound, the current state is
        // re-broadcast and the result is true. The bindService result only says the request was
        // accepted; onServiceConnected follows later.
        if (sService == null) {
            setState(STATE_INIT_BINDING_SERVICE, true);
            bindSerivceResult = bindBumblebeeService();
        } else {
            setState(state, true);
            bindSerivceResult = true;
        }

        // The TTS engine and SoC playback setting are applied only when a binder exists or the
        // bind request was accepted.
        if (bindSerivceResult) {
            if (getGarbeTraParams().isTtsEnabled()) {
                ZLogger.d("initialize tts engine...");
                TtsManager.getInstance(mContext).setTtsEngine(
                        getGarbeTraParams().getTtsEngine());
                TtsManager.getInstance(mContext).setSocPlayEnable(
                        getGarbeTraParams().isSocPlayEnabled());
            }
        }
        return bindSerivceResult;
    }

    /**
     * True only when a binder exists and its isEnabled returns true; a RemoteException counts as
     * not connected.
     */
    public boolean isConnected() {
        try {
            return !(sService == null || !sService.isEnabled());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the service's isReady. A missing binder or any exception gives false, which makes
     * onConnectionStateChanged skip the sync and report data prepared.
     */
    public boolean isConnectionStateChanged() {
        try {
            if (sService != null) {
                return sService.isReady();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean isServiceRunning() {
        return sService != null;
    }

    public void notifyDeviceInfoChanged(DeviceInfo deviceInfo, int indicatorType) {
        if (managerCallbacks != null && managerCallbacks.size() > 0) {
            ZLogger.v(true, deviceInfo.toString());
            for (BumblebeeCallback callback : managerCallbacks) {
                callback.onDeviceInfoChanged(deviceInfo, indicatorType);
            }
        } else {
            ZLogger.v("no callback registed");
        }
    }

    public CommandResult powerOff() {
        return sendVendorCommand(CommandBuilder.buildMmiCommand((byte) 86));
    }

    /**
     * Tries handlers in order: vendorModelEx, the built-in opcode cases, vendorClient, then the EQ
     * client when EQ is enabled. The first one that returns true ends the chain. ACKs nobody
     * claims go to listeners, and the method returns false.
     */
    public boolean processAckPacket(AckPacket ackPacket) {
        if (null != vendorModelEx) {
            if (vendorModelEx.processAckPacket(ackPacket)) {
                return true;
            }
        }
        int opcode = ackPacket.getOpcode();
        byte status = ackPacket.getStatus();
        switch (opcode) {
            // A failed MMI command releases a waiting sync step. A successful one is only logged
            // and still falls through to the later handlers.
            case 0x04: // CMD_MMI
                if (status != 0) {
                    ZLogger.d("CMD_MMI not supported");
                    notifyAckReceived();
                } else {
                    ZLogger.v("ACK CMD_MMI");
                }
                break;
            // TTS ACKs are consumed here even when TTS is disabled. The wait is released only when
            // TtsManager does not take the status itself.
            case 0x0B: // CMD_TTS
                if (getGarbeTraParams().isTtsEnabled()) {
                    ZLogger.v("ACK-CMD_TTS");
                    if (!getTtsManager().processAckPacket(status)) {
                        notifyAckReceived();
                    }
                }
                return true;
            // After a successful language change, the language is queried back, like opcode 27 in
            // onOperationComplete.
            case 0x16: // set language
                if (status == 0) {
                    getLanguage();
                }
                break;
        }

        if (vendorClient.processAckPacket(ackPacket)) {
            return true;
        }

        // The EQ client gets the flow mechanism the device reported, read from the current
        // DeviceInfo.
        if (getGarbeTraParams().isEqEnabled()) {
            boolean ret = EqModelClient.getInstance().processAckPacket(getDeviceInfo()
                    .getEqFlowMechanism(), ackPacket);
            if (ret) {
                return true;
            }
        }

        if (managerCallbacks != null && managerCallbacks.size() > 0) {
            for (BumblebeeCallback callback : managerCallbacks) {
                callback.onAckReceived(opcode, status);
            }
        } else {
            ZLogger.v("no callback registed");
        }

        return false;
    }

    /**
     * Events pass through a chain where the first handler returning true wins: the model
     * registered for this opcode, vendorModelEx, vendorClient, TTS when enabled, then the EQ
     * client when enabled. The built-in DSP handling follows when the EQ flow mechanism is 0.
     * Unclaimed events reach listeners with their data bytes, and the method returns false.
     */
    public boolean processEventPacket(EventPacket eventPacket) {
        int type = eventPacket.getOpcode();
        byte[] data = eventPacket.getData();
        byte[] payload = eventPacket.getPayload();

        // Status reports go to the GarbeTraManager singleton for this context, not to this instance,
        // and are always consumed.
        switch (type) {
            case 0x19: // EVENT_REPORT_STATUS
                ZLogger.v(">> EVENT_REPORT_STATUS");
                GarbeTraManager.getInstance(mContext).processStatusReport(data);
                return true;
        }

        // Only the model registered for this exact opcode is asked, and it receives the data bytes
        // rather than the whole packet.
        VendorModel model = modelsByEvent.get(type);
        if (model != null) {
            if (model.processEvent(data)) {
                return true;
            }
        }

        if (null != vendorModelEx) {
            if (vendorModelEx.processEventPacket(eventPacket)) {
                return true;
            }
        }

        if (vendorClient.processEventPacket(eventPacket)) {
            return true;
        }

        if (getGarbeTraParams().isTtsEnabled()) {
            boolean ret = getTtsManager().processTtsEvent(eventPacket);
            if (ret) {
                return true;
            }
        }

        if (getGarbeTraParams().isEqEnabled()) {
            if (EqModelClient.getInstance().processEventPacket(getDeviceInfo().getEqFlowMechanism
                    (), eventPacket)) {
                return true;
            }
            // With any flow mechanism other than 0, DSP events that EqModelClient does not take go
            // on to listeners instead of handleDspEvent.
            if (getDeviceInfo().getEqFlowMechanism() == 0 && handleDspEvent(eventPacket)) {
                return true;
            }
        }

        if (managerCallbacks != null && managerCallbacks.size() > 0) {
            for (BumblebeeCallback callback : managerCallbacks) {
                callback.onEventReported(type, data);
            }
        } else {
            ZLogger.v("no callback registed");
        }

        return false;
    }

    /**
     * The first byte is the status index. vendorModelEx, then vendorClient, each receive that
     * index and the whole array, first byte included. Null or empty data, or a report no handler
     * takes, returns false.
     */
    public boolean processStatusReport(byte[] data) {
        if (null != data && data.length > 0) {
            byte statusIndex = data[0];
            byte length = 0;

            if (data.length > 2) {
                length = data[1];
            } else if (data.length > 1) {
                length = data[1];
            }
            if (null != vendorModelEx) {
                if (vendorModelEx.processStatusReport(statusIndex, data)) {
                    return true;
                }
            }
            if (null != vendorClient) {
                if (vendorClient.processStatusReport(statusIndex, data)) {
                    return true;
                }
            }
            ZLogger.v(String.format("ignore statusIndex=0x%02x", statusIndex));
        }
        return false;
    }

    public CommandResult queryAnc(byte subFunction) {
        return sendVendorCommand(CommandBuilder.buildDataCommand((short) 3104,
                new byte[]{subFunction}));
    }

    /**
     * The model is stored under its own getVendorEvent value before its setup runs. A null model
     * is rejected with false.
     */
    public boolean registerModel(VendorModel model) {
        if (model == null) {
            ZLogger.w("model can not be null");
            return false;
        }

        modelsByEvent.put(model.getVendorEvent(), model);
        model.setup(this);
        return true;
    }

    public void registerVendorModelCallback(VendorModelCallback vendorModelCallback) {
        if (null != vendorClient) {
            vendorClient.registerCallback(vendorModelCallback);
        }
    }

    /**
     * Only one extension model is kept, and a new one replaces the previous one without any
     * teardown of it.
     */
    public boolean registerVendorModelEx(VendorModel model) {
        if (model == null) {
            ZLogger.w("model can not be null");
            return false;
        }
        vendorModelEx = model;
        model.setup(this);
        return true;
    }

    public void removeManagerCallback(BumblebeeCallback bbproManagerCallback) {
        if (null != managerCallbacks) {
            managerCallbacks.remove(bbproManagerCallback);
            ZLogger.v("mManagerCallback.size=" + managerCallbacks.size());
        }
    }

    /**
     * get bumblebeepro capability
     */
    public CommandResult reqCapability() {
        return sendVendorCommand(CommandBuilder.buildInfoRequest((byte) 1));
    }

    /**
     * get bumblebeepro cmdset version
     */
    public CommandResult reqCmdSetVersion() {
        return sendVendorCommand(CommandBuilder.buildInfoRequest((byte) 0));
    }

    /**
     * nameSrc 1 requests the BR/EDR name
     */
    public CommandResult reqDeviceName(byte nameSrc) {
        return sendVendorCommand(CommandBuilder.buildByteCommand((short) 23, nameSrc));
    }

    public CommandResult sendATone(int flow) {
        return sendVendorCommand(CommandBuilder.buildDataCommand((short) 8, new byte[]{(byte) flow}));
    }

    public CommandResult sendUserCommand(byte[] data) {
        return sendVendorCommand(data);
    }

    /**
     * Every command wrapper ends here. Status 16 means no binder, status 1 carries a
     * RemoteException message, and any other value is whatever the service's sendData returned.
     */
    public CommandResult sendVendorCommand(byte[] data) {
        if (sService == null) {
            return new CommandResult(16);
        }

        try {
            int status = sService.sendData(data);
            return new CommandResult(status);
        } catch (RemoteException e) {
            e.printStackTrace();
            return new CommandResult(1, e.getMessage());
        }
    }

    /**
     * The local language id is converted by BbproUtils using the command-set version stored in
     * DeviceInfo before it is sent.
     */
    public CommandResult setLanguage(byte languageId) {
        return sendVendorCommand(CommandBuilder.buildByteCommand((short) 22,
                BbproUtils.convertLocalLang2Server(getDeviceInfo().getCmdSetVersion(), languageId)));
    }

    /**
     * Only updates the local TtsManager and sends nothing to the device. It returns 0 even when no
     * TtsManager exists yet.
     */
    public CommandResult setTtsLanguage(byte languageId) {
        if (null != ttsManager) {
            ttsManager.setTtsLanguage(languageId);
        }
        return new CommandResult(0);
    }

    public CommandResult setVolumeDown() {
        return sendVendorCommand(CommandBuilder.buildMmiCommand((byte) 49));
    }

    public CommandResult setVolumeUp() {
        return sendVendorCommand(CommandBuilder.buildMmiCommand((byte) 48));
    }

    public void startService() {
        startService(true);
    }

    public CommandResult syncZenneRo() {
        return new CommandResult(0);
    }

    /**
     * 同步指令
     */
    public synchronized boolean syncData() {
        // updateLoadFlags always adds the version and capability bits, so a plain call always runs
        // at least those two steps.
        updateLoadFlags();
        return syncData(loadFlag);
    }

    public CommandResult toggleDspPassthrough() {
        return sendVendorCommand(
                CommandBuilder.buildMmiCommand((byte) 101));
    }

    public CommandResult triggerBleAdvertising() {
        return sendVendorCommand(CommandBuilder.buildMmiCommand((byte) -96));
    }

    public void unregisterVendorModelCallback(VendorModelCallback vendorModelCallback) {
        if (null != vendorClient) {
            vendorClient.unregisterCallback(vendorModelCallback);
        }
    }

    public CommandResult requestTtsConnected() {
        return sendVendorCommand(CommandBuilder.buildByteCommand((short) 11, (byte) 2));
    }

    /**
     * With forceStart false, the start is skipped when a running service has SERVICE_CLASSNAME.
     * Otherwise a foreground start is requested, and any exception is only logged.
     */
    public void startService(boolean forceStart) {
        if (!forceStart && isServiceRunningByName(mContext, SERVICE_CLASSNAME)) {
            ZLogger.v(String.format("%s is alredy running", SERVICE_CLASSNAME));
        } else {
            try {
                ZLogger.d("startForegroundService:" + SERVICE_CLASSNAME);
                Intent startIntent = new Intent(mContext, BumblebeeService.class);
                ContextCompat.startForegroundService(mContext, startIntent);
            } catch (Exception e) {
                ZLogger.e(e.toString());
            }
        }
    }

    /**
     * Requested bits are merged into loadFlag before the running checks, so a call made during a
     * sync still adds its steps. The running thread picks them up at its later flag checks. It
     * returns false only when no binder exists.
     */
    public synchronized boolean syncData(int flags) {
        if (sService == null) {
            ZLogger.w("mService == null");
            return false;
        }

        loadFlag = loadFlag | flags;
        ZLogger.v(String.format("loadFlag=0x%04X", loadFlag));
        if (state == STATE_DATA_SYNC_PROCESSING) {
            ZLogger.v("already STATE_DATA_SYNC_PROCESSING");
            return true;
        }

        ZLogger.d("isSyncProcess=" + syncProcessing);

        if (syncProcessing) {
            ZLogger.d("isSyncProcess ...");
            return true;
        }

        // Thread.start on a finished thread throws IllegalThreadStateException, so restarting a
        // dead syncThread ends in the catch block, which replaces it with a new SyncThread.
        try {
            if (null == syncThread) {
                syncThread = new SyncThread();
                syncThread.start();
            } else {
                ZLogger.v("sync thread isAlive:" + syncThread.isAlive());
                if (!syncThread.isAlive()) {
                    ZLogger.d("restart sync thread when it's dead");
                    syncThread.start();
                } else {
                    ZLogger.d("sync thread is already started");
                }
            }
        } catch (Exception e) {
            ZLogger.e(e.toString());
            syncThread = new SyncThread();
            syncThread.start();
        }

        return true;
    }

    /**
     * handles a change of the device connection state
     *
     * @param connectionState
     */
    public final void onConnectionStateChanged(BluetoothDevice device, int connectionState) {
        // The code is mapped to a state: 512 to connected, 768 to disconnecting, 0 to
        // disconnected, any other value to connecting. Listeners then receive the raw code with 0
        // as the middle argument. A2DP is started only when the parameters allow it and the link
        // is fully disconnected; an unbonded device arms autoConnectA2dp instead.
        if (connectionState == 512) {
            if (null != connectedDevice
                    && getGarbeTraParams().isAutoConnectA2dpEnabled()) {
                int a2dpState = BluetoothProfileManager.getInstance()
                        .getConnectionState(BluetoothProfile.A2DP, connectedDevice);
                int bondState = device.getBondState();
                ZLogger.v(String.format(Locale.US, "a2dpState=0x%02X, bondState=%d",
                        a2dpState,
                        bondState));
                if (a2dpState == BluetoothProfile.STATE_DISCONNECTED) {
                    if (bondState == BluetoothDevice.BOND_BONDED) {
                        ZLogger.v("wait to connect a2dp");
                        connectA2dpLater(connectedDevice);
                    } else {
                        ZLogger.d("wait paired and then to connect a2dp");
                        autoConnectA2dp = true;
                    }
                }
            }

            // Load bits are added on every connection. For example, with TTS and BR/EDR name
            // enabled, loadFlag becomes 0x3E. With sync disabled or the service not ready the bits
            // stay set, and the state goes straight to data prepared.
            setState(STATE_DEVICE_CONNECTED, true);
            updateLoadFlags();

            if (isConnectionStateChanged()) {
                if (getGarbeTraParams().isSyncDataEnabled()) {
                    syncData();
                } else {
                    setState(STATE_DATA_PREPARED, true);
                    ZLogger.v(getDeviceInfo().toString());
                }
            } else {
                ZLogger.v("connection state no changed");
                setState(STATE_DATA_PREPARED, true);
                ZLogger.v(getDeviceInfo().toString());
            }
        } else if (connectionState == 768) {
            setState(STATE_DEVICE_DISCONNECTING, true);
        } else if (connectionState != 0) {
            setState(STATE_DEVICE_CONNECTING, true);
        } else {
            // Disconnection clears pending loads and A2DP arming and interrupts any running sync,
            // which ends its wait early.
            setState(STATE_DEVICE_DISCONNECTED, true);
            loadFlag = LOAD_NA;
            autoConnectA2dp = false;
            ZLogger.v(String.format("loadFlag=0x%04X", loadFlag));
            stopSyncThread();
        }

        if (managerCallbacks != null && managerCallbacks.size() > 0) {
            for (BumblebeeCallback callback : managerCallbacks) {
                callback.onConnectionStateChanged(device, 0, connectionState);
            }
        } else {
            ZLogger.v("no callback registed");
        }
    }

    /**
     * ACK
     */
    public void notifyAckReceived() {
        // With nobody waiting, this only clears the flag. That does not disturb the next step,
        // because each step sets waitingAck to true again before it sends.
        synchronized (syncLock) {
            waitingAck = false;
            syncLock.notifyAll();
        }
    }

    /**
     * @param state
     * @param notifyCallbacks whether registered callbacks are told about the state
     */
    public void setState(int state, boolean notifyCallbacks) {
        // Only a real change is logged, but listeners are notified on every call with
        // notifyCallbacks true, so the same state can be reported twice.
        if (state != this.state) {
            ZLogger.d(String.format("state 0x%04X > 0x%04X", this.state, state));
            this.state = state;
        }

        if (notifyCallbacks) {
            if (managerCallbacks != null && managerCallbacks.size() > 0) {
                for (BumblebeeCallback callback : managerCallbacks) {
                    callback.onStateChanged(this.state);
                }
            } else {
                ZLogger.v("no callback registed");
            }
        }
    }

    /**
     * Opcode 0x0203 parses the data into DspParams and reports indicator 13. Opcode 0x0201 stores
     * the first data byte as the DSP status and reports indicator 12. Both are consumed even when
     * EQ is disabled or the data is empty; other opcodes return false.
     */
    public final boolean handleDspEvent(EventPacket eventPacket) {
        int type = eventPacket.getOpcode();
        byte[] data = eventPacket.getData();
        byte[] payload = eventPacket.getPayload();
        boolean ret = false;

        switch (type) {
            case 0x0203: { // EVENT_DSP_REPORT_PARAM
                ZLogger.d(">> EVENT_DSP_REPORT_PARAM");
                DspParams dspParams = new DspParams(data);
                getDeviceInfo().setDspParams(dspParams);
                notifyDeviceInfoChanged(getDeviceInfo(), 13);
                ret = true;
            }
            break;
            case 0x0201: { // EVENT_DSP_STATUS
                if (getGarbeTraParams().isEqEnabled()) {
                    if (null != data && data.length > 0) {
                        ZLogger.d(">> EVENT_DSP_STATUS");
                        byte dspStatus = data[0];
                        getDeviceInfo().setDspStatus(dspStatus);
                        notifyDeviceInfoChanged(getDeviceInfo(), 12);
                    }
                } else {
                    ZLogger.v("not supported function module");
                }
                ret = true;
            }
            break;
            default:
                break;
        }

        return ret;
    }

    /**
     * For example, loadFlag 0x3E with mechanism 1 becomes 0x36, so the TTS-connected step is
     * skipped.
     */
    public final void updateTtsMechanismFlag(int mechanism) {
        if (mechanism == 1) {
            loadFlag = loadFlag & ~8;
        } else {
            if (getGarbeTraParams().isTtsEnabled()) {
                loadFlag = loadFlag | 8;
            }
        }
        ZLogger.v(String.format(Locale.US, "ttsMechanism=0x%04X, loadFlag=0x%04X",
                mechanism, loadFlag));
    }

    /**
     * Synchronized on serviceConnection, so two callers cannot unbind twice. The binder is cleared
     * before unbindService, and nothing happens when none is set.
     */
    public final void unbindBumblebeeService() {
        synchronized (serviceConnection) {
            if (sService != null) {
                try {
                    ZLogger.v("doUnbind");
                    try {
                        sService.unregisterCallback(GarbeTraManager.class.getName(), connectionCallback);
                    } catch (Exception re) {
                        // A dead service cannot take the callback back; the binding is still
                        // released below.
                    }
                    sService = null;
                    mContext.unbindService(serviceConnection);
                } catch (Exception re) {
                    ZLogger.e("Unable to unbind BumblebeeService " + re.toString());
                }
            }
        }
    }

    /**
     * The TtsManager is fetched once and gets ttsCallback attached, so its packets go out through
     * sendVendorCommand.
     */
    public final TtsManager getTtsManager() {
        if (null == ttsManager) {
            ttsManager = TtsManager.getInstance(mContext);
            ttsManager.setCallback(ttsCallback);
        }
        return ttsManager;
    }

    /**
     * The intent action is the Bumblebee interface name, and BIND_AUTO_CREATE creates the service
     * when needed. The result says whether the bind request was accepted.
     */
    public final boolean bindBumblebeeService() {
        ZLogger.v("doBind");
        final Intent intent = new Intent(mContext, BumblebeeService.class);
        intent.setAction(Bumblebee.class.getName());
        return mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Disarms autoConnectA2dp first, so the bond listener cannot post a second request. The A2DP
     * connect then runs on the main looper after 1000 ms.
     */
    public final void connectA2dpLater(final BluetoothDevice device) {
        autoConnectA2dp = false;
        if (null == device) {
            return;
        }
        try {
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ZLogger.d("connect a2dp");

                    int ret = BluetoothProfileManager.getInstance().connectA2dpSource(device
                            .getAddress());
                    ZLogger.d("connectA2dpSource:" + ret);
                }
            }, 1 * 1000);
        } catch (Exception e) {
            ZLogger.e(e.toString());
        }
    }

    /**
     * Checks the class names of at most 100 running services from ActivityManager. A missing
     * ActivityManager or an empty list gives false.
     */
    public final boolean isServiceRunningByName(Context context, String serviceName) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context
                .ACTIVITY_SERVICE);
        if (activityManager == null) return false;
        List<ActivityManager.RunningServiceInfo> infos = activityManager.getRunningServices(100);
        if (infos != null && infos.size() > 0) {
            for (ActivityManager.RunningServiceInfo runningServiceInfo : infos) {
                if (runningServiceInfo.service.getClassName().equals(serviceName)) {
                    ZLogger.d("runningServiceInfo.service.getClassName()=" +
                            runningServiceInfo.service.getClassName());
                    return true;
                }
            }
        } else {
            ZLogger.d("no RunningServiceInfo exist");
        }
        return false;
    }

    /**
     * Interrupts the thread and forgets it. The interrupt ends a pending waitForAck, and the
     * interrupt checks in run then stop it without a report. syncProcessing is cleared at once, so
     * a new syncData can start a thread.
     */
    public final void stopSyncThread() {
        if (syncThread != null) {
            syncThread.interrupt();
            syncThread = null;
        }
        syncProcessing = false;
    }

    /**
     * Only adds bits and never clears them. For example, TTS enabled with BR/EDR name disabled
     * gives 0x08|0x04|0x10|0x20 = 0x3C.
     */
    public final void updateLoadFlags() {
        // 0x08: tts connected, 0x10: cmd set version, 0x20: capability
        if (getGarbeTraParams().isTtsEnabled()) {
            loadFlag = loadFlag | 8 | LOAD_LANGUAGE;
        }
        if (getGarbeTraParams().isLoadBredrNameEnabled()) {
            loadFlag = loadFlag | LOAD_BREDR_NAME;
        }
        loadFlag = loadFlag | 0x10 | 0x20;
        ZLogger.d(String.format("loadFlag=0x%04X", loadFlag));
    }

    /**
     * An inner thread, so its steps read and clear the manager's loadFlag and waitingAck directly.
     */
    public class SyncThread extends Thread {
        public SyncThread() {
        }

        /**
         * On a lost link, the disconnected state is set without telling listeners.
         */
        public final boolean isConnectedForSync() {
            if (!isConnected()) {
                setState(STATE_DEVICE_DISCONNECTED, false);
                ZLogger.v("sync interrupted, because of connection disconnected");
                return false;
            }
            return true;
        }

        /**
         * Each load step follows one pattern: check the link, set waitingAck, clear its own bit
         * before sending so it is not repeated, send, then wait. A send failure clears
         * syncProcessing and reports STATE_DATA_SYNC_FAILED, while a wait timeout still returns
         * true.
         */
        public final boolean loadBredrName() {
            if (!isConnectedForSync()) {
                syncProcessing = false;
                return false;
            }
            ZLogger.d(String.format(">> LOAD_BREDR_NAME,loadFlag=0x%04X", loadFlag));
            waitingAck = true;
            loadFlag = loadFlag & ~LOAD_BREDR_NAME;
            CommandResult result = reqDeviceName((byte) 1);
            if (result.status == 0) {
                waitForAck();
                return true;
            }
            ZLogger.w("loadBredrName failed: " + result.message);
            syncProcessing = false;
            setState(STATE_DATA_SYNC_FAILED, true);
            return false;
        }

        /**
         * Same pattern as loadBredrName, for bit 0x20 and reqCapability.
         */
        public final boolean loadCapability() {
            if (!isConnectedForSync()) {
                syncProcessing = false;
                return false;
            }
            ZLogger.v(String.format(">> LOAD_CAPABILITY,loadFlag=0x%04X", loadFlag));
            waitingAck = true;
            loadFlag = loadFlag & ~0x20;
            CommandResult result = reqCapability();
            if (result.status == 0) {
                waitForAck();
                return true;
            }
            ZLogger.d("loadCapability failed: " + result.message);
            syncProcessing = false;
            setState(STATE_DATA_SYNC_FAILED, true);
            return false;
        }

        /**
         * Same pattern for bit 0x10 and reqCmdSetVersion.
         */
        public final boolean loadCmdSetVersion() {
            if (!isConnectedForSync()) {
                syncProcessing = false;
                return false;
            }

            ZLogger.v(String.format(">> LOAD_CMD_SET_VERSION,loadFlag=0x%04X", loadFlag));
            waitingAck = true;
            loadFlag = loadFlag & ~0x10;
            CommandResult result = reqCmdSetVersion();
            if (result.status == 0) {
                waitForAck();
                return true;
            }
            ZLogger.w("loadCmdSetVersion failed: " + result.message);
            syncProcessing = false;
            setState(STATE_DATA_SYNC_FAILED, true);
            return false;
        }

        /**
         * Same pattern for bit 0x08 and requestTtsConnected.
         */
        public final boolean loadTtsConnected() {
            if (!isConnectedForSync()) {
                syncProcessing = false;
                return false;
            }
            ZLogger.d(String.format(">> LOAD_TTS_CONNECTED,loadFlag=0x%04X", loadFlag));
            waitingAck = true;
            loadFlag = loadFlag & ~8;
            CommandResult result = requestTtsConnected();
            if (result.status == 0) {
                waitForAck();
                return true;
            }
            ZLogger.w("loadTtsConnected failed: " + result.message);
            syncProcessing = false;
            setState(STATE_DATA_SYNC_FAILED, true);
            return false;
        }

        @Override
        public void run() {
            // The processing state is set before syncProcessing, and syncData checks both, so a
            // call that arrives between the two lines still returns early.
            setState(STATE_DATA_SYNC_PROCESSING, true);
            syncProcessing = true;
            // Steps run in a fixed order: command-set version, capability, TTS connection, BR/EDR
            // name, language. setLanguage converts ids with the command-set version, so that
            // version has to be loaded before the language step. Interruption is checked at the
            // top of each pass and before the end is reported.
            restart:
            while (!Thread.currentThread().isInterrupted()) {
                // Any step returning false ends run at once. The state that step set, failed or
                // disconnected, remains, and no data-prepared report follows.
                if ((loadFlag & 0x10) == 0x10) {
                    if (!loadCmdSetVersion()) {
                        return;
                    }
                }

                if ((loadFlag & 0x20) == 0x20) {
                    if (!loadCapability()) {
                        return;
                    }
                }

                if ((loadFlag & 8) == 8) {
                    if (!loadTtsConnected()) {
                        return;
                    }
                }

                if ((loadFlag & LOAD_BREDR_NAME) == LOAD_BREDR_NAME) {
                    if (!loadBredrName()) {
                        return;
                    }
                }

                if ((loadFlag & LOAD_LANGUAGE) == LOAD_LANGUAGE) {
                    // After a successful send and wait, the loop starts a new pass. Bits set in
                    // the meantime, for example 0x08 from a TTS flow-mechanism indicator, are then
                    // handled.
                    loadFlag = loadFlag & ~LOAD_LANGUAGE;
                    ZLogger.d(String.format(">> LOAD_LANGUAGE,loadFlag=0x%04X", loadFlag));
                    waitingAck = true;
                    CommandResult result = getLanguage();
                    if (result.status == 0) {
                        waitForAck();
                        continue restart;
                    } else {
                        // A failed language query ends the loop but still reaches data prepared,
                        // unlike the other steps.
                        ZLogger.w(result.message);
                        break;
                    }
                }
                ZLogger.d(String.format(">> no more data to sync,loadFlag=0x%04X", loadFlag));
                break;
            }
            // A stopped sync (disconnect, destroy) reports nothing.
            if (Thread.currentThread().isInterrupted()) {
                return;
            }

            // A normal end clears syncProcessing and reports data prepared. syncThread stays set,
            // so a later syncData finds it dead.
            syncProcessing = false;
            setState(STATE_DATA_PREPARED, true);
            ZLogger.v(getDeviceInfo().toString());
        }
    }
}
