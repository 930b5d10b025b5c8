/*
 * Shows the about screen: the toolbar gets the about title and an up arrow that acts like the back
 * button, and an AboutFragment is placed in the fragment_content container of the settings layout.
 */
package com.realsil.bbpro.ui;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.support.base.BaseActivity;

import androidx.appcompat.app.ActionBar;

import androidx.fragment.app.FragmentTransaction;

import app.about.AboutFragment;

public final class AboutActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        Toolbar toolbar = findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle(com.realsil.sdk.dfu.support.R.string.rtk_title_about);
        setSupportActionBar(toolbar);
        // The action bar exists only after setSupportActionBar, so the up arrow is enabled after
        // that call.
        if (getSupportActionBar() != null) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The up arrow closes this screen the same way the system back key does.
                AboutActivity.this.onBackPressed();
            }
        });
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        AboutFragment aboutFragment = AboutFragment.Companion.newInstance(null);
        // Using replace rather than add means that when onCreate runs again after recreation, the
        // container holds the new fragment instead of two stacked ones.
        fragmentTransaction.replace(com.realsil.sdk.dfu.support.R.id.fragment_content, aboutFragment, AboutFragment.Companion.getTag());
        fragmentTransaction.commit();
    }
}
