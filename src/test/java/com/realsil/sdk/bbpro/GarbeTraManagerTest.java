/*
 * Exercises GarbeTraManager against paired Earbuds under Robolectric: connecting, reading and
 * changing the name and language, refused and lost links, reconnection, and the steps of
 * GarbeTraSyncManager. Each test first idles the main looper so the service binding is delivered,
 * then takes the manager singleton. It registers a callback that pushes every connection state
 * into a queue, and pairs fresh earbuds that tearDown turns off again. The manager reports from
 * its own threads, so tests block on that queue or poll a condition for up to 30 seconds. Sync
 * tests clear the static GarbeTraSyncManager.instance before and after, so each one builds its own
 * sync manager with its own listener.
 */
package com.realsil.sdk.bbpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.realsil.sdk.bbpro.internal.BaseGarbeTraManager;
import com.realsil.sdk.bbpro.model.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import app.config.AppPref;
import app.garbetra.sync.GarbeTraSyncManager;
import earbuds.Earbuds;
import sync.StateChangeListener;
import sync.SyncState;
import vendorclient.VendorClient;
import vendorclient.VendorModelCallback;

/** The app's link to the earbuds stand-in, through GarbeTraManager and BumblebeeService. */
@RunWith(RobolectricTestRunner.class)
public class GarbeTraManagerTest {
    /**
     * Every state the manager reports, in arrival order; connect and the tests read it to wait for
     * a particular state.
     */
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
    private GarbeTraManager manager;
    private Earbuds earbuds;

    /**
     * The callback only queues states, so tests can wait for them on the test thread while the
     * manager reports from elsewhere.
     */
    private final BumblebeeCallback callback = new BumblebeeCallback() {
        @Override
        public void onStateChanged(int state) {
            states.add(state);
        }
    };

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // the application bound BumblebeeService at start; the binding arrives on the main looper
        ShadowLooper.idleMainLooper();
        manager = GarbeTraManager.getInstance(app);
        // This fails if the binding was not delivered on the looper idled above.
        assertTrue(manager.isServiceRunning());
        manager.addManagerCallback(callback);
        earbuds = Earbuds.pair("Buds", "00:11:22:33:44:55");
    }

    @After
    public void tearDown() {
        earbuds.turnOff();
    }

    /**
     * Discards any other values until value arrives, so intermediate states do not fail the wait.
     * poll returns null after 30 seconds with nothing new; that ends the loop and the assert fails
     * on null. Example: with 1, 2, 5 queued and value 5, the 1 and 2 are dropped and 5 passes.
     */
    private static void await(BlockingQueue<Integer> queue, int value) throws InterruptedException {
        Integer next;
        do {
            next = queue.poll(30, TimeUnit.SECONDS);
        } while (next != null && next != value);
        assertEquals(Integer.valueOf(value), next);
    }

    /**
     * Polls every 10 ms until the deadline. The last assert checks once more, so a condition that
     * turns true on the final pass still passes.
     */
    private static void awaitThat(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** A new sync manager whose states go to the queue; it stops its sync as state stopAt is set (-1: never). */
    private static GarbeTraSyncManager newSyncManager(BlockingQueue<Integer> syncStates, int stopAt) {
        // Clearing the static instance makes getInstance build a new sync manager instead of
        // returning one left by an earlier test.
        GarbeTraSyncManager.instance = null;
        GarbeTraSyncManager syncManager = GarbeTraSyncManager.getInstance(RuntimeEnvironment.getApplication());
        syncManager.addStateChangeListener(new StateChangeListener() {
            @Override
            public void onStateChanged(int state) {
                // The stop is requested before the state is queued, so a test can wait for stopAt
                // and then read what follows it.
                if (state == stopAt) {
                    syncManager.stopSync();
                }
                syncStates.add(state);
            }
        });
        return syncManager;
    }

    private void connect() throws InterruptedException {
        // Status 0 only means the request was accepted; the link is usable once
        // STATE_DATA_PREPARED arrives.
        assertEquals(0, manager.connect(earbuds.getDevice()).status);
        await(states, BaseGarbeTraManager.STATE_DATA_PREPARED);
    }

    @Test
    public void connectLoadsTheEarbudsNameAndLanguage() throws Exception {
        earbuds.language = 1;
        connect();
        // Tests expect 512 while connected and 0 after a disconnect.
        assertEquals(512, manager.getConnState());
        assertEquals("Buds", manager.getDeviceName());
        assertEquals(1, manager.getDeviceInfo().getAppCurrentLanguage());
        // 0x0003 is what the earbuds report when the test leaves supportedLanguages alone.
        assertEquals(0x0003, manager.getDeviceInfo().getDspSupportedLanguage());
        assertTrue(manager.getDeviceInfo().getDspCapability().isGamingModeSupported());
    }

    @Test
    public void newNameIsReadBack() throws Exception {
        connect();
        // Name type 1 is both written and read. Only the read updates getDeviceName, so the test
        // waits for it, and leName stays Buds.
        assertEquals(0, manager.changeDeviceName((byte) 1, "Studio").status);
        assertEquals(0, manager.reqDeviceName((byte) 1).status);
        awaitThat(() -> "Studio".equals(manager.getDeviceName()));
        assertEquals("Buds", earbuds.leName);
    }

    @Test
    public void languageTheEarbudsLackIsRefused() throws Exception {
        BlockingQueue<Integer> results = new LinkedBlockingQueue<>();
        manager.registerVendorModelCallback(new VendorModelCallback() {
            @Override
            public void onOperationComplete(int operation, byte status) {
                // Only language results are queued, so await sees the outcome of setLanguage and
                // of no other vendor operation.
                if (operation == VendorClient.OP_SET_LANGUAGE) {
                    results.add((int) status);
                }
            }
        });
        connect();
        manager.setLanguage((byte) 1);
        await(results, 0);
        // the app reads the new language back
        awaitThat(() -> manager.getDeviceInfo().getAppCurrentLanguage() == 1);
        // Language 5 is refused with status 2, and the earbuds keep language 1.
        manager.setLanguage((byte) 5);
        await(results, 2);
        assertEquals(1, earbuds.language);
    }

    @Test
    public void refusedConnectEndsDisconnectedAndCanBeRetried() throws Exception {
        earbuds.refuseConnections(true);
        // Even while the earbuds refuse, the connect request is accepted locally; the refusal
        // shows only as connecting followed by disconnected.
        assertEquals(0, manager.connect(earbuds.getDevice()).status);
        await(states, BaseGarbeTraManager.STATE_DEVICE_CONNECTING);
        await(states, BaseGarbeTraManager.STATE_DEVICE_DISCONNECTED);
        assertEquals(0, manager.getConnState());

        earbuds.refuseConnections(false);
        // A retry on the same manager succeeds, so a refused connect leaves nothing in the way of
        // a new one.
        connect();
        assertEquals(512, manager.getConnState());
    }

    @Test
    public void lostLinkEndsDisconnected() throws Exception {
        connect();
        // The drop starts at the earbuds' side; the manager must notice it without any call from
        // the app.
        earbuds.dropLink();
        await(states, BaseGarbeTraManager.STATE_DEVICE_DISCONNECTED);
        assertEquals(0, manager.getConnState());
        assertTrue(!earbuds.isLinked());
    }

    @Test
    public void earbudsReachThePhoneAgainAfterALostLink() throws Exception {
        // A static parameter shared by all tests; it is reset at the end so other tests keep the
        // client-only path.
        BaseGarbeTraManager.getGarbeTraParams().sppServerEnabled = true;
        connect();
        earbuds.dropLink();
        await(states, BaseGarbeTraManager.STATE_DEVICE_DISCONNECTED);
        // the service listens again, and the earbuds open the link themselves
        assertTrue(earbuds.dialPhone());
        // Data is prepared again without the app calling connect.
        await(states, BaseGarbeTraManager.STATE_DATA_PREPARED);
        assertEquals(512, manager.getConnState());
        BaseGarbeTraManager.getGarbeTraParams().sppServerEnabled = false;
    }

    @Test
    public void disconnectGoesBackToZero() throws Exception {
        connect();
        assertEquals(0, manager.disconnect().status);
        await(states, BaseGarbeTraManager.STATE_DEVICE_DISCONNECTED);
        assertEquals(0, manager.getConnState());
        // the earbuds wait for the next link
        connect();
    }

    @Test
    public void syncManagerStoresTheLanguage() throws Exception {
        BlockingQueue<Integer> syncStates = new LinkedBlockingQueue<>();
        // -1 matches no state, so every step runs through.
        GarbeTraSyncManager syncManager = newSyncManager(syncStates, -1);
        earbuds.language = 1;
        earbuds.supportedLanguages = 0x0007;
        // Only connect is called; the sync starts from the manager's reports.
        assertEquals(0, manager.connect(earbuds.getDevice()).status);
        await(syncStates, SyncState.STATE_COMPLETED);
        assertEquals(1, AppPref.getInstance().getCurrentLanguage());
        assertEquals(0x0007, AppPref.getInstance().getLanguageIndex());
        // Battery and RWS state were loaded during the same sync.
        assertEquals(90, manager.getDeviceInfo().getPrimaryBattery());
        assertEquals(1, manager.getRwsState());
        // Destroying the manager and clearing instance keep it from reacting to connections in
        // later tests.
        syncManager.destroy();
        GarbeTraSyncManager.instance = null;
    }

    @Test
    public void syncStoppedInItsLastStepIsNotReportedComplete() throws Exception {
        BlockingQueue<Integer> syncStates = new LinkedBlockingQueue<>();
        // the language step is stopped as it starts
        GarbeTraSyncManager syncManager = newSyncManager(syncStates, GarbeTraSyncManager.languageFlag);
        assertEquals(0, manager.connect(earbuds.getDevice()).status);
        await(syncStates, GarbeTraSyncManager.languageFlag);
        // The very next state after the language step must be aborted, so a stop in the last step
        // never shows as completed.
        assertEquals(Integer.valueOf(SyncState.STATE_ABORTED), syncStates.poll(30, TimeUnit.SECONDS));
        syncManager.destroy();
        GarbeTraSyncManager.instance = null;
    }

    @Test
    public void syncStepWaitsForItsOwnReport() {
        GarbeTraSyncManager.instance = null;
        GarbeTraSyncManager syncManager = GarbeTraSyncManager.getInstance(RuntimeEnvironment.getApplication());
        DeviceInfo info = manager.getDeviceInfo();
        // Puts the manager in the language step, waiting for its answer, without any connection.
        syncManager.setState(GarbeTraSyncManager.languageFlag, false);
        syncManager.waitingForResponse = true;
        // capability (17) and battery (7) reports share bits with the language step's number
        syncManager.bumblebeeCallback.onDeviceInfoChanged(info, 17);
        syncManager.bumblebeeCallback.onDeviceInfoChanged(info, 7);
        // Neither report ends the wait, so the step checks for its own report number and not for
        // shared bits.
        assertTrue(syncManager.waitingForResponse);
        // Report 1 is the one that ends the wait.
        syncManager.bumblebeeCallback.onDeviceInfoChanged(info, 1);
        assertTrue(!syncManager.waitingForResponse);
        syncManager.destroy();
        GarbeTraSyncManager.instance = null;
    }
}
