/*
 * Requests a fixed series of properties from the connected Bluetooth device and publishes progress
 * as step codes through the inherited sync state. syncAll runs loadOtaDeviceInfo (which chains
 * loadLeAddress), loadBredrName, loadRwsChannel and loadGamingMode in that order, and stops at the
 * first false. Each loader first passes checkConnection, then publishes its step, sets
 * stepStarted, sends its request and calls completeStep when the status is 0. On failure a loader
 * sets the shared aborted flag and STATE_ERROR, so every later loader returns false at
 * checkConnection. The two callbacks call resumeSync on selected device events and failed
 * operations, and a disconnect stops the sync.
 */
package app.garbetra.sync;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;

import com.realsil.sdk.bbpro.GarbeTraManager;
import com.realsil.sdk.bbpro.BumblebeeCallback;
import com.realsil.sdk.bbpro.model.DeviceInfo;
import com.realsil.sdk.core.logger.ZLogger;

import command.CommandResult;
import app.config.AppPref;
import app.sync.BaseSyncManager;
import vendorclient.VendorModelCallback;

public class DeviceSyncManager extends BaseSyncManager {

    /**
     * Volatile so that a thread that sees a non-null reference in the unsynchronized first check
     * of getInstance also sees a fully constructed object.
     */
    public static volatile DeviceSyncManager instance;

    /**
     * Each step code ORs a small number onto STEP_BASE, so all steps share the base bits; for
     * example rwsChannelStep is STEP_BASE | 0x0A. The opcode 31 handler compares syncState against
     * these values.
     */
    public static int otaInfoStep = STEP_BASE | 2;
    public static int leAddrStep = STEP_BASE | 3;
    public static int bredrNameStep = STEP_BASE | 4;
    public static int deviceNameStep = STEP_BASE | 5;
    public static int rwsChannelStep = STEP_BASE | 0x0A;
    public static int gamingModeStep = STEP_BASE | 0x14;

    /**
     * Field initializers run before this body, so managerCallback and vendorCallback are already
     * non-null when getManager registers them here.
     */
    public DeviceSyncManager(Context context) {
        this.context = context;
        getManager();
    }

    /**
     * Double-checked locking: only the first caller's context is stored, and later calls ignore
     * their argument.
     */
    public static DeviceSyncManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceSyncManager.class) {
                if (instance == null) {
                    instance = new DeviceSyncManager(context);
                }
            }
        }

        return instance;
    }

    @Override
    public void printDeviceInfo() {
        ZLogger.v(getManager().getDeviceInfo().toString());
    }

    @Override
    public boolean syncAll() {
        printDeviceInfo();
        // A false from any step ends the whole sync; the failing loader has already set the
        // resulting state.
        if (!loadOtaDeviceInfo()) {
            return false;
        }

        if (!loadBredrName()) {
            return false;
        }

        if (!loadRwsChannel()) {
            return false;
        }

        if (!loadGamingMode()) {
            return false;
        }

        // Logged a second time so the device info before and after the steps can be compared.
        printDeviceInfo();

        return true;
    }

    @Override
    public synchronized boolean finishSync() {
        boolean finished = super.finishSync();
        if (finished) {
            // The syncing preference is cleared only when the base class reports the sync as
            // actually finished.
            AppPref.getInstance().setSyncing(false);
        }
        return finished;
    }

    @Override
    public void stopSync() {
        ZLogger.d("stop Sync ...");
        super.stopSync();
        // Runs after super.stopSync, so STATE_STOPPED is the last state published.
        setSyncStep(BaseSyncManager.STATE_STOPPED, true);
    }

    /**
     * Lazy, so the two callbacks are registered once, on the first call, which the constructor
     * makes.
     */
    public GarbeTraManager getManager() {
        if (garbeTraManager == null) {
            garbeTraManager = GarbeTraManager.getInstance(context);
            garbeTraManager.addManagerCallback(managerCallback);
            garbeTraManager.registerVendorModelCallback(vendorCallback);
        }
        return garbeTraManager;
    }

    public BumblebeeCallback managerCallback = new BumblebeeCallback() {

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo, int reason) {
            super.onDeviceInfoChanged(deviceInfo, reason);

            // Only the listed reasons resume a waiting step; any other reason changes nothing
            // here.
            switch (reason) {
                case 2:
                case 3:
                case 4:
                case 6:
                case 8:
                case 15:
                case 37:
                case 69:
                    resumeSync();
                    break;
            }
        }

        @Override
        public void onConnectionStateChanged(BluetoothDevice bluetoothDevice, int oldState, int newState) {
            super.onConnectionStateChanged(bluetoothDevice, oldState, newState);

            // 蓝牙连接断开
            if (newState == 0) {
                // DISCONNECTED is published first, and the stopSync call that follows then
                // overwrites it with STATE_STOPPED.
                setSyncStep(BaseSyncManager.STATE_DISCONNECTED, true);
                stopSync();
            }

        }
    };

    public VendorModelCallback vendorCallback = new VendorModelCallback() {
        @Override
        public void onOperationComplete(int opCode, byte status) {
            super.onOperationComplete(opCode, status);
            // For opcodes 5 and 24, any non-zero status resumes the sync, while status 0 does
            // nothing in this handler.
            switch (opCode) {
                case 5:
                    if (status != 0) {
                        resumeSync();
                    }
                    break;
                case 24:
                    if (status != 0) {
                        resumeSync();
                    }
                    break;
                case 31:
                    if (status != 0) {

                        // only relevant while the rws channel or gaming mode step is running
                        if (syncState == rwsChannelStep || syncState == gamingModeStep) {
                            resumeSync();
                        }
                    }
                    break;
            }
        }
    };

    /**
     * A lost connection also sets aborted, so the rest of the chain stops even if the device
     * reconnects before the next step.
     */
    public final boolean checkConnection() {
        if (!getManager().isConnected()) {
            aborted = true;
            setSyncStep(BaseSyncManager.STATE_DISCONNECTED, true);
            ZLogger.d("sync interrupted, because of connection disconnected");
            return false;
        }

        if (aborted) {
            ZLogger.d("sync aborted");
            return false;
        }

        return true;
    }

    /**
     * Sends two name requests, with argument 0x01 under bredrNameStep and then argument 0 under
     * deviceNameStep. The second runs only if the first returns status 0.
     */
    public final boolean loadBredrName() {
        if (!checkConnection()) {
            return false;
        }

        setSyncStep(bredrNameStep, true);
        stepStarted = true;
        CommandResult commandResult = getManager().reqDeviceName((byte) 0x01);
        if (commandResult.status == 0) {
            completeStep();
            setSyncStep(deviceNameStep, true);
            stepStarted = true;
            commandResult = getManager().reqDeviceName((byte) 0);
            if (commandResult.status == 0) {
                completeStep();
            } else {
                ZLogger.w("reqDeviceName failed: " + commandResult.message);
                aborted = true;
                setSyncStep(BaseSyncManager.STATE_ERROR, true);
                return false;
            }
        } else {
            ZLogger.w("loadBredrName failed: " + commandResult.message);
            aborted = true;
            setSyncStep(BaseSyncManager.STATE_ERROR, true);
            return false;
        }

        return true;
    }

    public final boolean loadGamingMode() {

        if (!checkConnection()) {
            return false;
        }

        setSyncStep(gamingModeStep, true);
        stepStarted = true;
        // The request goes through the vendor client rather than the manager itself.
        CommandResult commandResult = getManager().getVendorClient().getGamingModeStatus();
        if (commandResult.status == 0) {
            completeStep();
        } else {
            ZLogger.w("loadGamingMode failed: " + commandResult.message);
            aborted = true;
            setSyncStep(BaseSyncManager.STATE_ERROR, true);
            return false;
        }

        return true;
    }


    /**
     * A cached non-empty LE address ends the step at once and sends no request. If the request
     * fails, only a warning is logged and aborted is not set, but the false still stops syncAll
     * through loadOtaDeviceInfo.
     */
    public final boolean loadLeAddress() {
        if (!checkConnection()) {
            return false;
        }

        setSyncStep(leAddrStep, true);
        stepStarted = true;

        String leAddr = getManager().getDeviceLeAddr();
        if (!TextUtils.isEmpty(leAddr)) {
            ZLogger.v("leAddr: " + leAddr);

            return true;
        }

        // leAddress is empty or null. reqLeAddress again
        CommandResult commandResult = getManager().getLeAddr();
        if (commandResult.status == 0) {
            completeStep();
        } else {
            ZLogger.w(commandResult.message);
            return false;
        }

        return true;
    }

    public final boolean loadOtaDeviceInfo() {
        if (!checkConnection()) {
            return false;
        }

        setSyncStep(otaInfoStep, true);
        stepStarted = true;
        CommandResult commandResult = getManager().getOtaDeviceInfo();
        if (commandResult.status == 0) {
            completeStep();

            // The LE address is read only after the OTA info request has succeeded.
            if (!loadLeAddress()) {
                return false;
            }
        } else {
            ZLogger.w("loadOtaDeviceInfo failed: " + commandResult.message);
            aborted = true;
            setSyncStep(BaseSyncManager.STATE_ERROR, true);
            return false;
        }

        return true;
    }

    public final boolean loadRwsChannel() {
        if (!checkConnection()) {
            return false;
        }

        setSyncStep(rwsChannelStep, true);
        stepStarted = true;
        CommandResult commandResult = getManager().getStatus((byte) 0x01);
        if (commandResult.status == 0) {
            completeStep();
        } else {
            ZLogger.w("loadRwsChannel failed: " + commandResult.message);
            aborted = true;
            setSyncStep(BaseSyncManager.STATE_ERROR, true);
            return false;
        }

        return true;
    }


}
