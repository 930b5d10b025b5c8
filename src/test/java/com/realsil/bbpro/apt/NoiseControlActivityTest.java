/*
 * Drives the noise-control page under Robolectric against connected Earbuds and checks sync,
 * pass-through, noise cancelling and scenario choice, each shown from what the earbuds report.
 * setUp clears the SyncManager singleton, pairs the earbuds, keeps the shadow of the socket the
 * link will use and waits until the manager's data is prepared. open builds the activity with the
 * same extras the settings page gives it, and openSynced also waits for the sync to end. The last
 * two tests drive SyncManager directly to check its start guard and a stop during a wait.
 */
package com.realsil.bbpro.apt;

import static host.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.bbpro.GarbeTraManager;
import com.realsil.sdk.bbpro.internal.BaseGarbeTraManager;
import com.realsil.sdk.bbpro.model.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLooper;


import app.config.ResourceIds;
import app.devicesync.DeviceSyncBase;
import app.devicesync.SyncManager;
import earbuds.Earbuds;
import layer.ApplicationLayer;

/** The noise-control page against the earbuds stand-in: sync, pass-through, noise cancelling, scenario. */
@RunWith(RobolectricTestRunner.class)
public class NoiseControlActivityTest {
    private GarbeTraManager manager;
    private Earbuds earbuds;
    /** The socket the app's link will run on (Robolectric hands it out until the next one is armed). */
    private ShadowBluetoothSocket linkSocket;
    private ActivityController<NoiseControlActivity> controller;
    private NoiseControlActivity activity;

    @Before
    public void setUp() throws Exception {
        SyncManager.instance = null; // the singleton of an earlier test's application
        ShadowLooper.idleMainLooper();
        manager = GarbeTraManager.getInstance(RuntimeEnvironment.getApplication());
        earbuds = Earbuds.pair("Buds", "00:11:22:33:44:55");
        // The socket is created for the SPP UUID before connect, so its shadow is the one the
        // app's link runs on and can later be closed from the test.
        linkSocket = Shadow.extract(earbuds.getDevice().createRfcommSocketToServiceRecord(ApplicationLayer.SPP_UUID));
        manager.connect(earbuds.getDevice());
        // Pages are opened only after the manager's state is STATE_DATA_PREPARED, so the device
        // info used for the extras has been read.
        waitFor(() -> manager.getState() == BaseGarbeTraManager.STATE_DATA_PREPARED);
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // The activity is taken through pause, stop and destroy before the earbuds are turned
            // off.
            controller.pause().stop().destroy();
        }
        earbuds.turnOff();
    }

    /** Opens the page with the extras the settings page gives it. */
    private void open() {
        DeviceInfo info = manager.getDeviceInfo();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoiseControlActivity.class)
                .putExtra(NoiseControlActivity.EXTRA_ANC_SUPPORTED_KEY, info.getDspCapability().isAncSupported())
                .putExtra(NoiseControlActivity.EXTRA_APT_FEATURE_TYPE_KEY, info.getAptFeatureType());
        controller = Robolectric.buildActivity(NoiseControlActivity.class, intent).setup();
        activity = controller.get();
    }

    private void openSynced() throws InterruptedException {
        open();
        SyncManager sync = SyncManager.getInstance(activity);
        // Waits for a complete sync state, an ended sync thread and no progress dialog, so the
        // checks see the finished page.
        waitFor(() -> sync.state == DeviceSyncBase.STATE_COMPLETE && !sync.syncThread.isAlive() && idle());
    }

    private boolean idle() {
        // A page that never created its progress dialog counts as idle.
        return activity.progressDialog == null || !activity.progressDialog.isShowing();
    }

    private TextView row(int position) {
        RecyclerView list = activity.findViewById(ResourceIds.senarioRecyclerView);
        // The list is measured and laid out at 480 by 800 so that it binds view holders; without a
        // layout, findViewHolderForAdapterPosition has none to return.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.name);
    }

    @Test
    public void passThroughSwitchShowsTheStatusReadBack() throws Exception {
        earbuds.passthrough = 1;
        openSynced();
        SwitchCompat apt = activity.findViewById(ResourceIds.switchDspApt);
        // The switch starts checked because the sync read passthrough 1 from the earbuds.
        assertTrue(apt.isChecked());

        apt.performClick();
        // The switch is checked only after the earbuds hold 0 and the dialog has closed, so it
        // shows the read-back status.
        waitFor(() -> earbuds.passthrough == 0 && idle());
        assertFalse(apt.isChecked());
    }

    @Test
    public void noiseCancellingSwitchTurnsItOnAndUnmasksTheScenarios() throws Exception {
        openSynced();
        SwitchCompat anc = activity.findViewById(ResourceIds.switchAnc);
        View mask = activity.findViewById(ResourceIds.maskView);
        assertFalse(anc.isChecked());
        // With noise cancelling off, the mask covers the scenarios.
        assertEquals(View.VISIBLE, mask.getVisibility());

        anc.performClick();
        // The mask hides only after the earbuds report noise cancelling on.
        waitFor(() -> mask.getVisibility() == View.GONE && idle());
        assertEquals(1, earbuds.anc);
        assertTrue(anc.isChecked());
    }

    @Test
    public void pickedScenarioIsSentAndMarkedAsTheEarbudsReport() throws Exception {
        earbuds.anc = 1;
        earbuds.ancScenario = 1;
        openSynced();
        assertEquals("Outdoor", row(1).getText().toString());
        // Scenario 1, "Outdoor", is marked selected because the earbuds report it as active.
        assertTrue(row(1).isSelected());

        ((View) row(2).getParent()).performClick();
        // Waits for the manager's ANC group to report index 2 as active, the earbuds' report and
        // not the click.
        waitFor(() -> manager.getDeviceInfo().getAncGroup().activeGroupIndex == 2 && idle());
        assertEquals(2, earbuds.ancScenario);
        assertEquals(1, earbuds.anc);
        assertTrue(row(2).isSelected());
        // The selection moves: row 2 is marked, row 1 no longer is.
        assertFalse(row(1).isSelected());
    }

    @Test
    public void ancQueryThatCannotBeSentEndsTheSync() throws Exception {
        // the earbuds stop taking what the phone sends while the link still looks up
        linkSocket.getOutputStreamSink().close();
        open();
        SyncManager sync = SyncManager.getInstance(activity);
        // The failed ANC query ends the sync in STATE_STOPPED, with its thread ended and no dialog
        // left.
        waitFor(() -> sync.state == DeviceSyncBase.STATE_STOPPED && !sync.syncThread.isAlive() && idle());
        assertFalse(sync.isSyncing());
        // The sync menu item is visible again, so the user can retry.
        assertTrue(Shadow.<org.robolectric.shadows.ShadowActivity>extract(activity).getOptionsMenu()
                .findItem(R.id.action_sync).isVisible());
    }

    @Test
    public void noSecondSyncStartsWhileADataSyncRuns() {
        SyncManager sync = SyncManager.getInstance(RuntimeEnvironment.getApplication());
        // With the state set to a running data sync, startSync refuses and creates no sync thread.
        sync.setState(DeviceSyncBase.STATE_DATA_SYNC_PROCESSING, false);
        assertFalse(sync.startSync(true, 0));
        assertNull(sync.syncThread);
    }

    @Test
    public void stopWhileTheLastStepWaitsEndsTheSyncStopped() throws Exception {
        SyncManager sync = SyncManager.getInstance(RuntimeEnvironment.getApplication());
        Thread thread;
        // the ANC-only sync is held where it starts to wait for the reply, and stopped there
        synchronized (sync.notifyLock) {
            assertTrue(sync.startSync(true, 0));
            thread = sync.syncThread;
            waitFor(() -> thread.getState() == Thread.State.BLOCKED
                    && "waitForOperation".equals(thread.getStackTrace()[0].getMethodName()));
            // onStop is called while the lock is still held, so the thread sees the stop only
            // after the block ends.
            sync.onStop();
        }
        waitFor(() -> !thread.isAlive());
        // The sync ends in STATE_STOPPED, not complete.
        assertEquals(DeviceSyncBase.STATE_STOPPED, sync.state);
    }
}
