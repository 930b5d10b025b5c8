/*
 * Tests the splash screen's route to MainActivity. After a delay it shows the privacy consent
 * dialog while the stored privacy flag is on, and otherwise starts MainActivity and finishes.
 * Leaving the screen during the delay holds that step until the screen resumes, finishing the
 * screen cancels it, and refused permissions lead to a dialog whose cancel closes the screen.
 */
package com.realsil.bbpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;

import com.realsil.android.bbproapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.config.AppPref;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private static SplashScreenActivity openSplash(boolean grant) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        if (grant) {
            // Grants every permission the manifest requests, so none is left to ask for.
            shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions);
        }
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        // 600 ms passes the 500 ms delay, so the delayed step has run by the time this returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        return splash;
    }

    private static void assertOpensMain(SplashScreenActivity splash) {
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // The splash must finish as it starts MainActivity.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunAsksForConsentAndStoresTheChoice() throws Exception {
        // The privacy flag is on for a fresh install, so the dialog is due.
        assertTrue(AppPref.getInstance().isPrivacyEnabled());
        SplashScreenActivity splash = openSplash(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // Nothing starts while the dialog is open.
        assertEquals(null, shadowOf(splash).getNextStartedActivity());

        // a checked box means "do not ask again"
        dialog.findViewById(R.id.checkbox).performClick();
        dialog.findViewById(R.id.btnSubmit).performClick();
        // The checked box plus submit stores the flag as off and moves on to MainActivity.
        assertFalse(AppPref.getInstance().isPrivacyEnabled());
        assertOpensMain(splash);
    }

    @Test
    public void laterRunGoesStraightToMain() throws Exception {
        AppPref.getInstance().setPrivacyEnabled(false);
        SplashScreenActivity splash = openSplash(true);
        // With the flag off, no dialog is shown at all.
        assertEquals(null, ShadowDialog.getLatestDialog());
        assertOpensMain(splash);
    }

    @Test
    public void splashLeftDuringTheDelayMovesOnOnlyWhenBackAndNotAfterBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions);
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        controller.pause().stop(); // home pressed within the 500 ms
        // The delay passes while the screen is stopped, and nothing is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(null, ShadowDialog.getLatestDialog());

        controller.restart().start().resume();
        // Back in front, the delayed step runs after a fresh delay and shows the dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Flag off, so this second splash would start MainActivity if its step ran.
        AppPref.getInstance().setPrivacyEnabled(false);
        ActivityController<SplashScreenActivity> backedOut = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        backedOut.get().finish(); // back pressed within the 500 ms
        backedOut.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // The finished and destroyed splash started nothing after the delay.
        assertEquals(null, shadowOf(backedOut.get()).getNextStartedActivity());
    }

    @Test
    public void refusedPermissionShowsTheDialogWhoseCancelCloses() throws Exception {
        SplashScreenActivity splash = openSplash(false);
        // The permissions the splash asked for, all answered as denied below.
        String[] asked = shadowOf(splash).getLastRequestedPermission().requestedPermissions;
        int[] refused = new int[asked.length];
        java.util.Arrays.fill(refused, PackageManager.PERMISSION_DENIED);
        // Delivers the denial straight to the activity with the request code it used.
        splash.onRequestPermissionsResult(shadowOf(splash).getLastRequestedPermission().requestCode, asked, refused);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView message = dialog.findViewById(android.R.id.message);
        assertTrue(message.getText().toString().startsWith("Permission denied"));
        ((androidx.appcompat.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }
}
