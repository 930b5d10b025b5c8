/*
 * Runs MainActivity on a tall screen with simulated earbuds paired. MainActivity holds two pages,
 * WelcomeFragment and ConnectFragment, and switches by hiding one and showing the other, so the
 * helpers find a page by its type and check whether it is hidden. The tests go from the privacy
 * box through the scanner to a connection, across recreation, through a start with earbuds already
 * playing audio, and through a refused Bluetooth enable.
 */
package com.realsil.bbpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.android.bbproapplication.R;
import com.realsil.bbpro.PrivacyPolicyActivity;
import com.realsil.bbpro.UserAgreementActivity;
import com.realsil.sdk.core.bluetooth.BluetoothProfileManager;
import com.realsil.sdk.core.bluetooth.scanner.ScannerParams;
import com.realsil.sdk.support.scanner.ScannerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import app.config.AppPref;
import app.garbetra.sync.GarbeTraSyncManager;
import earbuds.Earbuds;
import welcome.ConnectFragment;
import welcome.WelcomeFragment;

/**
 * The h1200dp qualifier gives every test a screen 1200dp tall.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MainActivityTest {
    private Earbuds earbuds;
    /**
     * Kept so tests can drive the lifecycle: pause, stop, restart, recreate.
     */
    private ActivityController<MainActivity> controller;
    /**
     * Replaced after recreate, which builds a new activity.
     */
    private MainActivity main;

    @Before
    public void openMain() {
        // Clears any sync manager an earlier test left behind, so each test starts without one;
        // tearDown destroys the one this test created.
        GarbeTraSyncManager.instance = null;
        earbuds = Earbuds.pair("Buds", "00:11:22:33:44:55");
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Lets the start-up work posted to the main looper run.
        idle();
    }

    @After
    public void tearDown() {
        earbuds.turnOff();
        if (GarbeTraSyncManager.instance != null) {
            GarbeTraSyncManager.instance.destroy();
        }
    }

    private static void idle() {
        // Runs the main looper's tasks due within the next 100 ms of clock time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Up to 200 rounds of a 25 ms sleep and an idle, about five seconds, then fails if the
        // condition is still false.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Returns the first added fragment of the given type; the AssertionError names the type when
     * none is present.
     */
    private <T extends Fragment> T page(Class<T> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError(type.getSimpleName());
    }

    private boolean showing(Class<? extends Fragment> type) {
        return !page(type).isHidden();
    }

    private String nextStarted() {
        // Pops the next started intent; if nothing was started it is null and this call throws.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * Ticks the privacy box before Connect, the order the Connect button requires.
     */
    private void checkPrivacyAndConnect() {
        main.findViewById(R.id.checkPrivacy).performClick();
        main.findViewById(R.id.btnConnect).performClick();
    }

    /** Plays the scanner the app opened: picks the earbuds and hands the result back. */
    private void pickEarbudsInScanner() {
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The scanner must be started for result with request code 36.
        assertEquals(36, request.requestCode);
        // Builds a real ScannerActivity from the app's intent, so its list shows the paired
        // earbuds.
        ScannerActivity scanner = Robolectric.buildActivity(ScannerActivity.class, request.intent).setup().get();
        idle();
        RecyclerView list = scanner.findViewById(R.id.devices_list);
        // Clicks the row at adapter position 1 of the device list.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        // Returns the scanner's own result code and intent to MainActivity, as the system would.
        shadowOf(main).receiveResult(request.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void welcomeConnectNeedsThePrivacyBox() {
        assertTrue(showing(WelcomeFragment.class));
        main.findViewById(R.id.btnConnect).performClick();
        // Without the box ticked, Connect only shows the warning toast and starts nothing.
        assertEquals(main.getString(R.string.toast_privacy_warning), ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        checkPrivacyAndConnect();
        assertTrue(AppPref.getInstance().isPrivacyChecked());
        Intent scanner = shadowOf(main).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scanner.getComponent().getClassName());
        ScannerParams params = scanner.getParcelableExtra("scannerParams");
        // The scanner params ask for scan mechanism 32.
        assertEquals(32, params.getScanMechanism());
    }

    @Test
    public void welcomeOpensAboutAndTheTwoTexts() {
        Button about = main.findViewById(R.id.btnAbout);
        assertNotEquals(Color.WHITE, about.getCurrentTextColor()); // seen on the white page
        about.performClick();
        assertEquals(AboutActivity.class.getName(), nextStarted());
        main.findViewById(R.id.tvUserAgreement).performClick();
        assertEquals(UserAgreementActivity.class.getName(), nextStarted());
        main.findViewById(R.id.tvPrivacyPolicy).performClick();
        assertEquals(PrivacyPolicyActivity.class.getName(), nextStarted());
    }

    @Test
    public void pickedEarbudsConnectAndDisconnectReturnsToWelcome() throws Exception {
        checkPrivacyAndConnect();
        pickEarbudsInScanner();
        // The pages switch only after the earbuds connect, which takes more than one idle, so the
        // check is polled.
        await(() -> showing(ConnectFragment.class) && !showing(WelcomeFragment.class));
        TextView name = main.findViewById(R.id.tvDeviceName);
        assertEquals("Buds", name.getText().toString());
        TextView state = main.findViewById(R.id.tvConnectionState);
        assertEquals("Connected", state.getText().toString());
        TextView secondary = main.findViewById(R.id.tvSecondaryBtStatus);
        // The secondary earbud's battery arrives later than the connection itself.
        await(() -> "Secondary earbud: 80%".equals(secondary.getText().toString()));
        Toolbar toolbar = main.findViewById(R.id.mToolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        assertEquals("com.realsil.bbpro.ui.settings.SettingsActivity", nextStarted());

        main.findViewById(R.id.btnDisconnect).performClick();
        await(() -> showing(WelcomeFragment.class) && !showing(ConnectFragment.class));
        await(() -> !earbuds.isLinked()); // the earbuds see the link closed
    }

    @Test
    public void rotationKeepsOnePairOfPagesAndTheConnectedOneShown() throws Exception {
        checkPrivacyAndConnect();
        pickEarbudsInScanner();
        await(() -> showing(ConnectFragment.class));
        // recreate destroys the activity and builds a new one from its saved state.
        controller.recreate();
        main = controller.get();
        idle();
        // Exactly two fragments after recreation, so no second pair of pages was added.
        assertEquals(2, main.getSupportFragmentManager().getFragments().size());
        assertTrue(showing(ConnectFragment.class) && !showing(WelcomeFragment.class));

        main.findViewById(R.id.btnDisconnect).performClick();
        await(() -> showing(WelcomeFragment.class) && !showing(ConnectFragment.class));
        main.findViewById(R.id.btnConnect).performClick(); // the restored page still opens the scanner
        assertEquals(ScannerActivity.class.getName(), nextStarted());
    }

    @Test
    public void startConnectsEarbudsPlayingAudioWithoutAScan() throws Exception {
        // Stopped first so the restart below runs onStart again with the new Bluetooth state.
        controller.pause().stop();
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        // The earbuds appear as a connected A2DP device.
        shadowOf(a2dp).addDevice(earbuds.getDevice(), BluetoothProfile.STATE_CONNECTED);
        shadowOf(earbuds.getDevice()).setConnected(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        // the profile proxies are taken when the core SDK's profile manager starts
        ReflectionHelpers.setStaticField(BluetoothProfileManager.class, "instance", null);

        controller.restart().start().resume();
        // The restart finds the earbuds over A2DP and links them without opening the scanner.
        await(() -> showing(ConnectFragment.class) && earbuds.isLinked());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void refusingToEnableBluetoothCloses() {
        controller.pause().stop();
        // Bluetooth is turned off while the activity is stopped.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        controller.restart().start().resume();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The restart asks the system to enable Bluetooth.
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());

        // Refusing the request shows the bt_not_enabled toast and finishes the activity.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(main.getString(R.string.bt_not_enabled), ShadowToast.getTextOfLatestToast());
        assertTrue(main.isFinishing());
    }
}
