/*
 * Splash screen that asks for location, contacts and storage permissions on launch, then moves on
 * half a second after they are granted. The delayed step is a Runnable kept in splashRunnable and
 * posted on the base class handler, so onStop and onStart can pull and re-post it. When it fires,
 * it either opens MainActivity directly or, if the privacy preference is on, first shows the
 * privacy dialog. In that case MainActivity opens after the user's choice is saved, and opening
 * MainActivity finishes the splash.
 */
package com.realsil.bbpro.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.support.base.BaseActivity;

import java.util.ArrayList;

import app.config.AppPref;

import androidx.fragment.app.DialogFragment;

import androidx.fragment.app.FragmentTransaction;

import app.about.PrivacyDialogFragment;

public final class SplashScreenActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        requestPermissions();
    }

    @Override
    public ArrayList<String> getRequestPermissions() {
        ArrayList<String> permissions = new ArrayList<>();
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);

        // The two literals differ, so this condition is always true and READ_CONTACTS is always
        // requested.
        if (!"exampleCustomer".equals("google")) {
            permissions.add(Manifest.permission.READ_CONTACTS);
        }

        permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
       return permissions;
    }

    /**
     * The pending move on from the splash. onStop takes it off the handler and onStart posts it
     * again, so it never runs while the splash is stopped or after it is gone.
     */
    public Runnable splashRunnable;

    @Override
    public void onStart() {
        super.onStart();
        // splashRunnable is non-null only between onPermissionsGranted and the moment the runnable
        // runs, so nothing is posted before the grant or after it has fired. Removing first keeps
        // a single pending post and restarts the full 500 ms delay.
        if (splashRunnable != null) {
            handler.removeCallbacks(splashRunnable);
            handler.postDelayed(splashRunnable, SPLASH_DELAY_MS);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        handler.removeCallbacks(splashRunnable);
    }

    @Override
    public void onPermissionsGranted() {
        super.onPermissionsGranted();
        splashRunnable = new Runnable() {
            @Override
            public final void run() {
                // Clearing the field first means a later onStart, for example after the privacy
                // dialog or MainActivity has covered the splash, finds null and does not run this
                // step a second time.
                splashRunnable = null;
                ZLogger.v("AppPref.getInstance().isPrivacyEnabled" + AppPref.getInstance().isPrivacyEnabled());

                // With privacy on, the move on is handed to the dialog's listener instead of
                // happening here.
                if (AppPref.getInstance().isPrivacyEnabled()) {
                    showPrivacyDialog();
                    return;
                }
                openMainActivity();
            }
        };
        handler.postDelayed(splashRunnable, SPLASH_DELAY_MS);
    }

    public final void openMainActivity() {
        Intent intent = new Intent(this, MainActivity.class);
        // finish() keeps back from returning to the splash.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    public final void showPrivacyDialog() {
        Bundle arg = new Bundle();
        DialogFragment fragment = PrivacyDialogFragment.Companion.newInstance(
                arg, new PrivacyDialogFragment.ConsentListener() {
                    @Override
                    public void onConsentChanged(boolean isEnable) {
                        // The choice is stored whichever way the user answered, and MainActivity
                        // opens in both cases.
                        AppPref.getInstance().setPrivacyEnabled(isEnable);

                        openMainActivity();
                    }
                }
        );

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        fragment.show(fragmentTransaction, "SetLanDialogFragment");
    }

    /**
     * Milliseconds before the splash moves on, used both for the first post and for each re-post
     * from onStart.
     */
    public static final int SPLASH_DELAY_MS = 500;
}
