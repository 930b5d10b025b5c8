/*
 * Base for device sync tasks run against the shared GarbeTraManager, whose callbacks are
 * registered on construction and removed by release. A sync step sets pendingOperation, sends a
 * command and calls waitForOperation; the device callbacks call onOperationDone to clear the flag
 * and wake it. The current state code is guarded by stateLock and pushed to the listener through
 * setState, and a disconnect sets the disconnected state and calls the subclass's onStop.
 */
package app.devicesync;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.realsil.sdk.bbpro.GarbeTraManager;
import com.realsil.sdk.bbpro.BumblebeeCallback;
import com.realsil.sdk.bbpro.model.DeviceInfo;
import com.realsil.sdk.core.logger.ZLogger;

import sync.StateChangeListener;
import vendorclient.VendorModelCallback;

public abstract class DeviceSyncBase {
    /**
     * States with this bit set count as in progress: STATE_ANC_PROCESSING is 0x205, and 0x205 &
     * 0x200 gives 0x200, while STATE_COMPLETE, 0x103, gives 0.
     */
    public static int FLAG_PROCESSING_MASK = 0x200;

    public static int STATE_IDLE = 0x0100 + 1;
    public static int STATE_DISCONNECTED = 0x0100 + 2;
    public static int STATE_COMPLETE = 0x0100 + 3;

    public static int STATE_APT_FAILED = 0x0100 + 4;
    public static int STATE_STOPPED = 0x0100 + 5;

    public static int STATE_DATA_SYNC_PROCESSING = 0x0200 + 1;
    public static int STATE_APT_PROCESSING = 0x0200 + 2;
    public static int STATE_ANC_PROCESSING = 0x0200 + 5;

    public int state = STATE_IDLE;
    public final Object stateLock = new Object();
    public Object notifyLock = new Object();
    public Context context;
    /**
     * Set true before a command is sent and cleared by onOperationDone; if the reply lands before
     * waitForOperation runs, the cleared flag makes the wait return at once.
     */
    public boolean pendingOperation = false;

    public GarbeTraManager garbeTraManager;

    public StateChangeListener syncStateListener;

    public VendorModelCallback operationCallback = new VendorModelCallback() {
        @Override
        public void onOperationComplete(int opcode, byte status) {
            super.onOperationComplete(opcode, status);

            // Opcode 31 is the get-status command; a non-zero status means the device rejected it
            if (opcode == 31 && status != 0 && state == STATE_APT_PROCESSING) {
                ZLogger.v("CMD_GET_STATUS not supported");
                // Wakes the waiting step so an unsupported status query does not hold it for the
                // full 5 s timeout.
                onOperationDone();
            }
        }
    };

    public BumblebeeCallback managerCallback = new BumblebeeCallback() {
        @Override
        public void onConnectionStateChanged(BluetoothDevice device, int previousState,
                                             int newState) {
            super.onConnectionStateChanged(device, previousState, newState);

            if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                // Disconnected is set and reported before onStop, so the listener sees it ahead of
                // any state onStop sets.
                setState(STATE_DISCONNECTED, true);
                onStop();
            }
        }

        @Override
        public void onDeviceInfoChanged(DeviceInfo deviceInfo, int type) {
            super.onDeviceInfoChanged(deviceInfo, type);

            // These info updates answer a pending query
            if (type == 8
                    || type == 48
                    || type == 49) {
                onOperationDone();
            }
        }
    };

    public DeviceSyncBase(Context context) {
        this.context = context;
        // Registers both callbacks now, so device events reach this object from construction on.
        getGarbeTraManager();
    }

    public void release() {
        // Runs before the listener is cleared so STATE_STOPPED still reaches it. A later
        // getGarbeTraManager() registers the callbacks again.
        onStop();
        clearSyncStateListener();

        if (garbeTraManager != null) {
            garbeTraManager.unregisterVendorModelCallback(operationCallback);
            garbeTraManager.removeManagerCallback(managerCallback);
            garbeTraManager = null;
        }
    }

    public abstract void onStop();

    public GarbeTraManager getGarbeTraManager() {
        if (garbeTraManager == null) {
            garbeTraManager = GarbeTraManager.getInstance(context);
            garbeTraManager.addManagerCallback(managerCallback);
            garbeTraManager.registerVendorModelCallback(operationCallback);
        }

        return garbeTraManager;
    }

    public boolean isSyncing() {
        return (state & FLAG_PROCESSING_MASK) == FLAG_PROCESSING_MASK;
    }

    public void setState(int newState, boolean notify) {
        synchronized (stateLock) {
            // Only a real change is logged, but with notify set the listener is called on every
            // call, outside stateLock, with the state read after the lock is released.
            if (newState != state) {
                ZLogger.d(String.format("settingsSync 0x%04X > 0x%04X", state, newState));
                state = newState;
            }
        }

        //#slide 状态改变后需 notify sync 状态
        if (notify) {
            if (syncStateListener != null) {
                syncStateListener.onStateChanged(state);
            }
        }
    }

    public void onOperationDone() {
        synchronized (notifyLock) {
            pendingOperation = false;
            notifyLock.notifyAll();
        }
    }

    public void setSyncStateListener(StateChangeListener listener) {
        syncStateListener = listener;
    }

    public synchronized boolean canStartSync() {
        synchronized (stateLock) {
            // Only a running data sync blocks a new one; the ANC or APT processing states still
            // return true.
            if (state == STATE_DATA_SYNC_PROCESSING) {
                ZLogger.v("already STATE_DATA_SYNC_PROCESSING");
                return false;
            } else {
                return true;
            }
        }
    }

    public void clearSyncStateListener() {
        syncStateListener = null;
    }

    /**
     * Waits at most 5000 ms and does not loop, so it returns on notify, timeout or spurious
     * wakeup. An interrupt ends the wait and is kept in the thread's interrupt flag.
     */
    public void waitForOperation() {
        synchronized (notifyLock) {
            // Without a pending operation there is nothing to wait for, so the call returns at
            // once.
            if (pendingOperation) {
                try {
                    notifyLock.wait(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    Thread.currentThread().interrupt();
                }
            }
        }
    }
}
