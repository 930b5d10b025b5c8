package app.sync;

import android.content.Context;

import com.realsil.sdk.bbpro.GarbeTraManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import sync.StateChangeListener;

/**
 * Runs syncAll() on its own thread: each step sets its step code (STEP_BASE | n), sends one
 * request and waits in completeStep() (at most 5 s) until a reply calls resumeSync(). Ends in
 * STATE_COMPLETE, or the state a failed step set (STATE_ERROR if none).
 */
public abstract class BaseSyncManager {
    public static final int STEP_BASE = 0x0200;
    public static final int STATE_IDLE = 0x0100;
    public static final int STATE_STOPPED = STATE_IDLE | 0x01;
    public static final int STATE_DISCONNECTED = STATE_IDLE | 0x02;
    public static final int STATE_ERROR = STATE_IDLE | 0x03;
    public static final int STATE_COMPLETE = STATE_IDLE | 0x04;

    public Context context;
    public GarbeTraManager garbeTraManager;
    public volatile boolean aborted;
    public volatile boolean stepStarted;
    public volatile int syncState = STATE_IDLE;

    private final Object stepLock = new Object();
    private final List<StateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private Thread syncThread;

    public void setSyncStep(int step, boolean notify) {
        syncState = step;
        if (notify) {
            for (StateChangeListener listener : listeners) {
                listener.onStateChanged(step);
            }
        }
    }

    public void completeStep() {
        synchronized (stepLock) {
            if (stepStarted) {
                try {
                    stepLock.wait(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            stepStarted = false;
        }
    }

    public void resumeSync() {
        synchronized (stepLock) {
            stepStarted = false;
            stepLock.notifyAll();
        }
    }

    public abstract boolean syncAll();

    public void printDeviceInfo() {
    }

    /** Starts syncing all steps on its own thread; false while a sync runs. */
    public synchronized boolean startSync() {
        if (syncThread != null && syncThread.isAlive()) {
            return false;
        }
        aborted = false;
        setSyncStep(STEP_BASE, true);
        syncThread = new Thread(() -> {
            boolean done = syncAll();
            if (finishSync()) {
                setSyncStep(done ? STATE_COMPLETE : STATE_ERROR, true);
            }
        }, getClass().getSimpleName());
        syncThread.start();
        return true;
    }

    /** Ends the sync as its steps are over; false if it had ended already (stopped). */
    public synchronized boolean finishSync() {
        return isSyncing();
    }

    /** The running step gives up its wait; the sync ends at its next check. */
    public void stopSync() {
        aborted = true;
        resumeSync();
    }

    public void addStateChangeListener(StateChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public boolean isSyncing() {
        return (syncState & STEP_BASE) == STEP_BASE;
    }

    public boolean isStepRunning(int step) {
        return syncState == step;
    }

    public void release() {
        stopSync();
        listeners.clear();
    }
}
