/*
 * Hosts one settings screen chosen by the intent action: the scan-filter action shows the scanner
 * settings fragment and the developer-options action shows the development preference fragment,
 * each under its own toolbar title. Any other or missing action adds no fragment and keeps the
 * generic settings title.
 */
package com.realsil.sdk.support.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.realsil.sdk.support.base.BaseActivity;

import com.realsil.android.bbproapplication.R;
import app.bluetooth.scanner.BluetoothScannerSettingsFragment;
import app.ui.settings.DevelopmentPreferenceFragment;

public class SettingsActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtk_activity_settings);
        // The intent is checked for null, and the action then stays null so neither branch below
        // matches.
        Intent mIntent = getIntent();
        String action = null;
        if (mIntent != null) {
            action = mIntent.getAction();
        }
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        mToolbar.setTitle(R.string.rtk_title_settings);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The toolbar's up arrow behaves exactly like the back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The constant sits on the left of equals, so a null action simply fails the match.
        if ("rtk.action.settings.BT_SCAN_FILTER".equals(action)) {
            mToolbar.setTitle(R.string.rtk_title_bt_scan_filter);
            // replace removes whatever fragment already sits in the content container before
            // adding the new one, under a tag for later lookup.
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_content,
                    BluetoothScannerSettingsFragment.newInstance(), "ScannerFilterPreferenceFragment");
            fragmentTransaction.commit();
        } else if ("rtk.action.settings.DEVELOPER_OPTIONS".equals(action)) {
            mToolbar.setTitle(R.string.rtk_title_settigns_developer_optoins);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.fragment_content,
                    DevelopmentPreferenceFragment.companion.newInstance(),
                    DevelopmentPreferenceFragment.companion.getTag());
            fragmentTransaction.commit();
        }
    }
}
