/*
 * Base for a sync that runs its steps on a thread of its own. startSync() sets STATE_SYNCING and
 * starts the thread. The subclass's runSync() runs each step: it sets waitingForResponse to true,
 * sends a request and calls waitForResponse(). The reply handler calls notifyResponse(), which
 * clears the flag and wakes the waiting thread. stopSync() sets aborted and wakes any wait, and
 * runSync() must check aborted itself. The thread ends with STATE_COMPLETED, the end state a step
 * set, or STATE_ABORTED, and then runs onSyncFinished().
 */
package sync;

import android.content.Context;

import com.realsil.sdk.bbpro.GarbeTraManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Runs runSync() on its own thread: each step sets its state, sends one request and waits (at
 * most 5 s) until a reply calls notifyResponse(). Ends in STATE_COMPLETED, or the state a failed
 * step set (STATE_ABORTED if none).
 */
public abstract class BaseSyncManager {
    public static final int STATE_IDLE = SyncState.STATE_IDLE;
    public static final int STATE_SYNCING = SyncState.STATE_SYNCING;
    public static final int STATE_CONNECTED = SyncState.STATE_CONNECTED;
    public static final int STATE_DISCONNECTED = SyncState.STATE_DISCONNECTED;
    public static final int STATE_FAILED = SyncState.STATE_FAILED;

    public Context context;
    public GarbeTraManager garbeTraManager;
    /**
     * End states carry 0x0100 and running states 0x0200, so isProcessing tests the bit.
     */
    public volatile int state = STATE_IDLE;
    public final Object stateLock = new Object();
    /**
     * Must be set to true before the request is sent: a reply that arrives before
     * waitForResponse() clears it, and the wait is then skipped.
     */
    public volatile boolean waitingForResponse;
    public volatile boolean aborted;

    private final Object responseLock = new Object();
    private final List<StateChangeListener> listeners = new CopyOnWriteArrayList<>();
    private Thread syncThread;

    public void setState(int newState, boolean notify) {
        synchronized (stateLock) {
            state = newState;
        }
        // Listeners run on the calling thread, often the sync thread, and outside stateLock.
        if (notify) {
            for (StateChangeListener listener : listeners) {
                listener.onStateChanged(newState);
            }
        }
    }

    public void waitForResponse() {
        synchronized (responseLock) {
            if (waitingForResponse) {
                try {
                    // Returns on a reply, after 5 s, or on a spurious wakeup; the flag is cleared
                    // in every case, so the next step starts fresh.
                    responseLock.wait(5000);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag for runSync to see.
                    Thread.currentThread().interrupt();
                }
            }
            waitingForResponse = false;
        }
    }

    public void notifyResponse() {
        synchronized (responseLock) {
            waitingForResponse = false;
            responseLock.notifyAll();
        }
    }

    /** False while a sync runs. */
    public synchronized boolean startSync() {
        // A thread that is still running refuses a second sync; a finished one can be replaced.
        if (syncThread != null && syncThread.isAlive()) {
            return false;
        }
        aborted = false;
        setState(STATE_SYNCING, true);
        syncThread = new Thread(() -> {
            if (runSync()) {
                setState(SyncState.STATE_COMPLETED, true);
            } else if (isProcessing()) {
                setState(SyncState.STATE_ABORTED, true);
            }
            onSyncFinished();
        }, getClass().getSimpleName());
        syncThread.start();
        return true;
    }

    /** The running step gives up its wait; the sync ends at its next check. */
    public void stopSync() {
        // Only cuts the current wait short; the thread goes on until runSync checks aborted.
        aborted = true;
        notifyResponse();
    }

    public abstract boolean runSync();

    public void onSyncFinished() {
    }

    public void destroy() {
        stopSync();
        listeners.clear();
    }

    public boolean isProcessing() {
        // Example: 0x0201 gives true, while STATE_COMPLETED (0x0104) gives false.
        return (state & STATE_SYNCING) == STATE_SYNCING;
    }

    public void addStateChangeListener(StateChangeListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeStateChangeListener(StateChangeListener listener) {
        listeners.remove(listener);
    }
}
