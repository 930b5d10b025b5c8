/*
 * Hosts one local-information screen chosen by the intent action: the dependence action shows the
 * dependence-library fragment, while the device-info action, and any other or missing action,
 * shows the device-info fragment.
 */
package com.realsil.sdk.support.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.realsil.sdk.support.base.BaseActivity;

import com.realsil.android.bbproapplication.R;
import app.ui.local.DependenceFragment;
import app.ui.local.DeviceInfoFragment;

public class LocalActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtk_activity_fragment);
        Intent mIntent = getIntent();
        // The action may be null; the equals checks below then fail and the default branch runs.
        String action = mIntent.getAction();

        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        // Set up front because the default branch below does not set a title of its own.
        mToolbar.setTitle(R.string.rtk_title_device_info);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        if ("rtk.action.local.DEVICE_INFO".equals(action)) {
            mToolbar.setTitle(R.string.rtk_title_device_info);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Each fragment is added under a fixed tag so it can be found again by name.
            fragmentTransaction.replace(R.id.fragment_content, DeviceInfoFragment.newInstance(),
                    "DeviceInfoFragment");
            fragmentTransaction.commit();
        } else if ("rtk.action.local.DEPENDENCE_INFO".equals(action)) {
            mToolbar.setTitle(R.string.rtk_title_dependences_library);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // replace removes any fragment already in the container, so only one screen shows at a
            // time.
            fragmentTransaction.replace(R.id.fragment_content, DependenceFragment.newInstance(),
                    "DependenceFragment");
            fragmentTransaction.commit();
        } else {
            // also add DeviceInfoFragment as default action
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            // Same fragment and tag as the device-info branch, so an unknown action looks
            // identical to that one.
            fragmentTransaction.replace(R.id.fragment_content, DeviceInfoFragment.newInstance(),
                    "DeviceInfoFragment");
            fragmentTransaction.commit();
        }
    }
}
