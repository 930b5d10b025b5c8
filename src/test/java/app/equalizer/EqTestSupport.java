/*
 * Shared fixture for the equalizer tests. connect pairs an Earbuds object, sets its EQ flow
 * mechanism and waits until the manager reaches STATE_DATA_PREPARED. open then starts EQActivity
 * with the flow mechanism the manager decoded, and waits for EqSyncManager to finish. connect must
 * come before open, and close turns the earbuds off after a test.
 */
package app.equalizer;

import static org.junit.Assert.assertEquals;
import static host.Waits.waitFor;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.realsil.bbpro.database.MyRoomDatabase;
import com.realsil.bbpro.equalizer.EQActivity;
import com.realsil.sdk.bbpro.GarbeTraManager;
import com.realsil.sdk.bbpro.internal.BaseGarbeTraManager;
import com.realsil.sdk.support.view.AdvVeriticalSeekBar;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import app.zennero.EqSyncManager;
import earbuds.Earbuds;

/** Connects the earbuds stand-in and opens the EQ screen as the settings page does. */
public class EqTestSupport {
    public final Context app = RuntimeEnvironment.getApplication();
    public Earbuds earbuds;
    public ActivityController<EQActivity> controller;
    public EQActivity activity;

    public void connect(String address, int eqFlowMechanism) {
        // Runs main-looper tasks already queued before the earbuds are paired.
        ShadowLooper.idleMainLooper();
        earbuds = Earbuds.pair("Buds", address);
        // Set before connect, so it is in place when the connection loads the device info that
        // open later reads.
        earbuds.eqFlowMechanism = eqFlowMechanism;
        GarbeTraManager manager = GarbeTraManager.getInstance(app);
        // Status 0 only means the request was accepted; the connection finishes later, hence the
        // wait for STATE_DATA_PREPARED.
        assertEquals(0, manager.connect(earbuds.getDevice()).status);
        waitFor(() -> manager.getState() == BaseGarbeTraManager.STATE_DATA_PREPARED);
    }

    /** Opens the EQ screen with the earbuds' flow mechanism and waits for its sync and rebuild. */
    public EQActivity open() {
        Intent intent = new Intent(app, EQActivity.class).putExtra(EQActivity.EXTRA_KEY_FLOW_MECHANISM,
                GarbeTraManager.getInstance(app).getDeviceInfo().getEqFlowMechanism());
        controller = Robolectric.buildActivity(EQActivity.class, intent);
        activity = controller.setup().get();
        // Idling first runs the work posted during activity setup, then the wait covers the sync
        // that work may start.
        ShadowLooper.idleMainLooper();
        waitFor(() -> !EqSyncManager.getInstance(app).isProcessing());
        return activity;
    }

    public void close() {
        // Does nothing when connect was never called.
        if (earbuds != null) {
            earbuds.turnOff();
        }
    }

    /** A finger pressed on the top of the bar and lifted: the bar goes to its maximum. */
    public static void dragToTop(AdvVeriticalSeekBar bar) {
        View seekBar = bar.seekBar;
        long t = SystemClock.uptimeMillis();
        // The down and up share one down time and sit at x 0, y 0, and the up comes 50 ms later;
        // per the method's doc, this single press at the top takes the bar to its maximum.
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 0, 0));
        seekBar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 0, 0));
    }

    /** Runs a query off the main thread, as Room wants. */
    public <T> T query(Callable<T> query) {
        // get blocks until the query ends on its own thread. Any failure, including the query's
        // own exception wrapped by the task, becomes an AssertionError, so the test fails with the
        // cause attached.
        FutureTask<T> task = new FutureTask<>(query);
        new Thread(task).start();
        try {
            return task.get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public MyRoomDatabase db() {
        return MyRoomDatabase.getDatabase(app);
    }
}
