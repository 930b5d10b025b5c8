/*
 * Runs a step-by-step sync of device state through a shared GarbeTraManager and keeps one instance
 * per process via getInstance. runSync calls the load steps in a fixed order. Each step stores its
 * step flag in the shared state, sends one request and blocks in waitForResponse. The two
 * listeners registered in getGarbeTraManager call notifyResponse only when the incoming indicator
 * or opcode belongs to the flag held in state at that moment. Connection changes reported by the
 * manager start and stop the sync, and destroy unregisters the listeners.
 */
package app.garbetra.sync;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import app.config.AppPref;
import com.realsil.sdk.bbpro.GarbeTraManager;
import com.realsil.sdk.bbpro.BumblebeeCallback;
import com.realsil.sdk.bbpro.model.DeviceInfo;
import com.realsil.sdk.core.logger.ZLogger;
import command.CommandResult;
import sync.BaseSyncManager;
import vendorclient.VendorModelCallback;

public class GarbeTraSyncManager extends BaseSyncManager {

    /**
     * volatile so the double-checked locking in getInstance sees a fully built instance.
     */
    public static volatile GarbeTraSyncManager instance;

    /**
     * Each step flag carries the STATE_SYNCING bits plus a step number. The callbacks test them
     * for equality, as the step numbers are not single bits.
     */
    public static int capabilityFlag = STATE_SYNCING | 0x02;
    public static int bredrNameFlag = STATE_SYNCING | 0x03;
    public static int batteryFlag = STATE_SYNCING | 0x04;
    public static int rwsFlag = STATE_SYNCING | 0x05;
    public static int languageFlag = STATE_SYNCING | 0x06;

    public GarbeTraSyncManager(Context context) {
        this.context = context;

        // Registers both listeners as soon as the object is built.
        getGarbeTraManager();
    }

    public CommandResult disconnect() {
        return getGarbeTraManager().disconnect();
    }

    public GarbeTraManager getGarbeTraManager() {
        // Fetches the shared manager and registers both listeners only while no manager is held;
        // destroy clears it, so the next call registers them again.
        if (garbeTraManager == null) {
            garbeTraManager = GarbeTraManager.getInstance(context);
            garbeTraManager.addManagerCallback(bumblebeeCallback);
            garbeTraManager.registerVendorModelCallback(vendorModelListener);
        }

        return garbeTraManager;
    }

    public DeviceInfo getDeviceInfo() {
        return getGarbeTraManager().getDeviceInfo();
    }

    /**
     * A nonzero status for opcode 31 during the battery or RWS step, or for opcode 30 during the
     * capability step, also answers the current step through notifyResponse.
     */
    public VendorModelCallback vendorModelListener = new VendorModelCallback() {
        @Override
        public void onOperationComplete(int opCode, byte status) {
            super.onOperationComplete(opCode, status);
            switch (opCode) {
                case 31:
                    if (status != 0 && (state == batteryFlag || state == rwsFlag)) {
                        notifyResponse();
                    }
                    break;
                case 30:
                    if (status != 0 && state == capabilityFlag) {
                        notifyResponse();
                    }
                    break;
            }
        }
    };

    public BumblebeeCallback bumblebeeCallback = new BumblebeeCallback() {
        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int previousState, int newState) {
            super.onConnectionStateChanged(device, previousState, newState);
            // State 0 marks the link disconnected and stops the sync; state 512 marks it connected
            // and starts one; other states only reach the base callback.
            if (newState == 0) {
                setState(STATE_DISCONNECTED, true);

                ZLogger.v("auto stop sync");
                stopSync();
            } else if (newState == 512) {
                setState(STATE_CONNECTED, true);

                ZLogger.v("auto start sync");
                startSync();
            }
        }

        @Override
        public void onDeviceInfoChanged(final DeviceInfo deviceInfo, int indicator) {
            super.onDeviceInfoChanged(deviceInfo, indicator);

            ZLogger.v(String.format("mState=0x%04X, indicator=0x%02X", state, indicator));
            // Indicators map to steps: 1 language, 2 BR/EDR name, 5 RWS, 17 capability, 7 battery.
            // Each check runs under stateLock and notifies only when state equals that step's
            // flag, so an indicator for another step or outside a sync is ignored.
            switch (indicator) {
                case 1: {
                    // Both languages are stored before the state check, so AppPref is updated even
                    // outside a sync; runSync later reads the current language back from it.
                    AppPref.getInstance().setCurrentLanguage(deviceInfo.getAppCurrentLanguage());
                    AppPref.getInstance().setSupportedLanguage(deviceInfo.getDspSupportedLanguage());
                    synchronized (stateLock) {
                        if (state == languageFlag) {
                            notifyResponse();
                        }
                    }
                    break;
                }
                case 2: {
                    synchronized (stateLock) {
                        if (state == bredrNameFlag) {
                            notifyResponse();
                        }
                    }
                    break;
                }
                case 5: {
                    synchronized (stateLock) {
                        if (state == rwsFlag) {
                            notifyResponse();
                        }
                    }
                    break;
                }
                case 17: {
                    synchronized (stateLock) {
                        if (state == capabilityFlag) {
                            notifyResponse();
                        }
                    }
                    break;
                }
                case 7: {
                    synchronized (stateLock) {
                        if (state == batteryFlag) {
                            notifyResponse();
                        }
                    }
                    break;
                }
            }
        }
    };

    // capability -> BR/EDR name -> battery -> RWS state -> language, then the TTS language is set
    @Override
    public boolean runSync() {
        // Stops at the first step that returns false; true comes back only when every step has
        // passed.
        if (!loadCapability()) return false;
        if (!loadBredrName()) return false;
        if (!loadBattery()) return false;
        if (!loadRwsState()) return false;
        if (!loadLanguage()) return false;
        // The language stored by indicator 1 during loadLanguage is narrowed to a byte and sent to
        // the device.
        getGarbeTraManager().setTtsLanguage((byte) AppPref.getInstance().getCurrentLanguage());
        return true;
    }

    public final boolean loadBattery() {
        // Each load step follows the same pattern: check canContinueSync, set its flag, send the
        // request, then block for the reply when the request status is 0, or log and set aborted
        // when it is not.
        if (!canContinueSync()) {
            aborted = true;
            return false;
        }

        setState(batteryFlag, true);
        waitingForResponse = true;

        // Status type 2 is the battery request; loadRwsState asks for type 0.
        CommandResult result = getGarbeTraManager().getStatus((byte) 2);
        if (result.status == 0) {
            waitForResponse();
        } else {
            ZLogger.w("loadBattery failed: " + result.message);
            aborted = true;
            ZLogger.w(result.message);
            return false;
        }
        return true;
    }

    public final boolean loadCapability() {
        if (!canContinueSync()) {
            aborted = true;
            return false;
        }

        setState(capabilityFlag, true);
        waitingForResponse = true;
        CommandResult result = getGarbeTraManager().reqCapability();
        if (result.status == 0) {
            waitForResponse();
        } else {
            ZLogger.w("loadCapability failed: " + result.message);
            aborted = true;
            setState(STATE_FAILED, true);
            return false;
        }
        return true;
    }

    public final boolean loadBredrName() {
        if (!canContinueSync()) {
            aborted = true;
            return false;
        }

        setState(bredrNameFlag, true);
        waitingForResponse = true;
        CommandResult result = getGarbeTraManager().reqDeviceName((byte) 1);
        if (result.status == 0) {
            waitForResponse();
        } else {
            ZLogger.w("loadBredrName failed: " + result.message);
            aborted = true;
            setState(STATE_FAILED, true);
            return false;
        }
        return true;
    }

    public final boolean loadLanguage() {
        if (!canContinueSync()) {
            return false;
        }

        setState(languageFlag, true);
        waitingForResponse = true;
        CommandResult result = getGarbeTraManager().getLanguage();
        if (result.status == 0) {
            waitForResponse();
        } else {
            ZLogger.w("getLanguage failed: " + result.message);
            aborted = true;
            setState(STATE_FAILED, true);
            return false;
        }
        // A stop (stopSync) while the last step waits fails it, so no stale TTS language is set.
        return !aborted;
    }

    public final boolean loadRwsState() {
        if (!canContinueSync()) {
            aborted = true;
            return false;
        }

        setState(rwsFlag, true);
        waitingForResponse = true;
        CommandResult result = getGarbeTraManager().getStatus((byte) 0);
        if (result.status == 0) {
            waitForResponse();
        } else {
            ZLogger.w("loadRwsState failed: " + result.message);
            aborted = true;
            setState(STATE_FAILED, true);
            return false;
        }
        return true;
    }

    public final boolean canContinueSync() {
        // Checks run in order: a lost connection also sets STATE_DISCONNECTED, then the aborted
        // flag, then a mask test under stateLock that treats any state holding all STATE_IDLE bits
        // as idle.
        if (!getGarbeTraManager().isConnected()) {
            setState(STATE_DISCONNECTED, true);
            ZLogger.d("sync interrupted, because of connection disconnected");
            return false;
        }

        if (aborted) {
            ZLogger.d("sync aborted");
            return false;
        }

        synchronized (stateLock) {
            if ((state & STATE_IDLE) == STATE_IDLE) {
                ZLogger.v("sync already in idle state");
                return false;
            }
        }

        return true;
    }

    public static GarbeTraSyncManager getInstance(Context context) {
        // Double-checked locking: only the first caller's context is kept, and later callers get
        // the same instance whatever context they pass.
        if (instance == null) {
            synchronized (GarbeTraSyncManager.class) {
                if (instance == null) {
                    instance = new GarbeTraSyncManager(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void destroy() {
        super.destroy();
        // Both listeners are removed and the manager reference cleared, so a later
        // getGarbeTraManager call registers them afresh.
        if (garbeTraManager != null) {
            garbeTraManager.removeManagerCallback(bumblebeeCallback);
            garbeTraManager.unregisterVendorModelCallback(vendorModelListener);
            garbeTraManager = null;
        }
    }

    @Override
    public void onSyncFinished() {
        super.onSyncFinished();

        // getGarbeTraManager fetches and registers a manager again if destroy has cleared it.
        ZLogger.v(getGarbeTraManager().getDeviceInfo().toString());
    }
}
