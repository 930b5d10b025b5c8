package app.devicesync;

import android.content.Context;

import com.realsil.sdk.bbpro.model.DeviceInfo;
import com.realsil.sdk.core.logger.ZLogger;

import command.CommandResult;

/**
 * Runs the device settings sync on a background thread.
 */
public class SyncManager extends DeviceSyncBase {

    public SyncThread syncThread;
    public boolean aborted = false;
    public volatile static SyncManager instance = null;

    /**
     * Double-checked locking; the volatile field keeps a half-built instance from being seen. Only
     * the first caller's context is kept.
     */
    public static SyncManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SyncManager.class) {
                if (instance == null) {
                    instance = new SyncManager(context);
                }
            }
        }

        return instance;
    }

    public SyncManager(Context context) {
        super(context);
    }

    public class SyncThread extends Thread {
        public boolean needAnc;
        public int mode;
        public DeviceInfo deviceInfo;

        public SyncThread(boolean needAnc, int mode) {
            this.needAnc = needAnc;
            this.mode = mode;
        }

        @Override
        public void run() {
            setState(STATE_DATA_SYNC_PROCESSING, true);
            aborted = false;

            // Interruption is checked here. Later steps stop through checkConnected() or the end of
            // their wait seeing the aborted flag.
            if (!Thread.currentThread().isInterrupted()) {
                logDeviceInfo();

                // Run ANC query first
                if (needAnc && !runAncQuery()) return;

                // Mode 1 also queries the APT status, mode 2 only checks the connection
                if (mode == 1) {
                    if (!runAptQuery()) return;
                } else if (mode == 2) {
                    if (!verifyConnected()) return;
                }
            }

            // Failed steps return early and skip this, so STATE_COMPLETE is reported only when all
            // requested steps passed or the thread was interrupted before starting.
            aborted = true;
            setState(STATE_COMPLETE, true);
            logDeviceInfo();
        }

        public final void logDeviceInfo() {
            deviceInfo = getGarbeTraManager().getDeviceInfo();
            ZLogger.v(deviceInfo.toString());
        }

        /**
         * A lost connection is reported as STATE_DISCONNECTED. An abort that is already set just
         * returns false with no state change.
         */
        public final boolean checkConnected() {
            if (!getGarbeTraManager().isConnected()) {
                aborted = true;
                setState(STATE_DISCONNECTED, true);
                ZLogger.d("sync interrupted, because of connection disconnected");
                return false;
            }

            if (aborted) {
                ZLogger.d("sync aborted");
                return false;
            }

            return true;
        }

        public final boolean runAncQuery() {
            if (!checkConnected()) return false;

            setState(STATE_ANC_PROCESSING, true);
            // Set before sending so a reply arriving before waitForOperation() clears it, and the
            // wait is skipped instead of missed.
            pendingOperation = true;

            CommandResult commandResult = getGarbeTraManager().queryAnc((byte) 0x00);

            // Zero means the command was sent. A 5 s timeout while waiting for the reply still
            // counts as success; a stop (onStop) during the wait does not.
            if (commandResult.status == 0) {
                waitForOperation();
                return !aborted;
            } else {
                aborted = true;
                ZLogger.w("queryAnc failed: " + commandResult.message);
                setState(STATE_STOPPED, true);
                return false;
            }
        }

        public final boolean runAptQuery() {

            if (!checkConnected()) return false;

            setState(STATE_APT_PROCESSING, true);
            pendingOperation = true;

            CommandResult commandResult = getGarbeTraManager().getStatus((byte) 3);

            if (commandResult.status == 0) {
                waitForOperation();
                return !aborted;
            } else {
                aborted = true;
                ZLogger.w("getApt failed: " + commandResult.message);
                // Unlike the ANC step, a failure here is reported as its own state.
                setState(STATE_APT_FAILED, true);
                return false;
            }
        }

        public final boolean verifyConnected() {
            if (!checkConnected()) return false;
            return true;
        }
    }

    @Override
    public void onStop() {
        ZLogger.d("stop Sync ...");
        // The running thread stops at its next checkConnected(). The interrupt also ends a wait in
        // waitForOperation().
        aborted = true;

        if (syncThread != null) {
            syncThread.interrupt();
            syncThread = null;
        }

        setState(STATE_STOPPED, true);
    }

    /**
     * Mode 1 adds the APT query, mode 2 a connection check. Any other mode runs only the optional
     * ANC query. Returns false, starting nothing, while a data sync is already in progress.
     */
    public synchronized boolean startSync(boolean needAnc, int mode) {
        if (!canStartSync()) return false;

        try {
            if (syncThread == null) {
                syncThread = new SyncThread(needAnc, mode);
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
            // A Thread can be started only once, so starting a finished one throws
            // IllegalThreadStateException and lands here, where a new thread is created.
            e.printStackTrace();
            ZLogger.e(e.toString());
            syncThread = new SyncThread(needAnc, mode);
            syncThread.start();
        }

        return true;
    }
}
