package com.realsil.sdk.dfu.support.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.ui.settings.DevelopmentPreferenceFragment;
import app.ui.settings.RtkSettings;

import com.google.android.material.tabs.TabLayout;
import com.realsil.sdk.dfu.RtkDfu;
import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.support.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.Objects;

/**
 * Tabbed settings screen. The caller's bit mask decides which settings fragments appear as tabs.
 */
public final class SettingsActivity extends BaseActivity {
    public static String EXTRA_KEY_PREFERENCES_INDICATOR = "preferencesIndicator";
    public static final Companion Companion = new Companion(null);
    public HashMap viewCache;
    public int prefMask;
    public MyPagerAdapter pagerAdapter;

    public static final class Companion {
        public Companion() {
        }

        public Companion(Object marker) {
            this();
        }

        public final String getEXTRA_KEY_PREFERENCES_INDICATOR() {
            return SettingsActivity.EXTRA_KEY_PREFERENCES_INDICATOR;
        }

        /**
         * The value i is a bit mask of SettingsHelper PREF_* flags. Each flag that is fully set
         * adds its tab.
         */
        public final void newInstance(Context context, int i) {
            Objects.requireNonNull(context, "context");
            Intent intent = new Intent(context, SettingsActivity.class);
            intent.putExtra(getEXTRA_KEY_PREFERENCES_INDICATOR(), i);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.rtk_dfu_activity_settings);
        Intent intent = getIntent();
        if (intent != null) {
            // Without the extra, the mask falls back to SettingsHelper.PREF_MASK.
            this.prefMask = intent.getIntExtra(SettingsActivity.Companion.getEXTRA_KEY_PREFERENCES_INDICATOR(), SettingsHelper.PREF_MASK);
        }
        ((Toolbar) findCachedViewById(R.id.mToolbar)).setTitle(R.string.rtk_dfu_title_settings);
        setSupportActionBar((Toolbar) findCachedViewById(R.id.mToolbar));
        if (getSupportActionBar() != null) {
            ActionBar supportActionBar = getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayHomeAsUpEnabled(true);
            } else {
                throw new NullPointerException();
            }
        }
        ((Toolbar) findCachedViewById(R.id.mToolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                SettingsActivity.this.onBackPressed();
            }
        });
        ArrayList arrayList = new ArrayList();
        ArrayList arrayList2 = new ArrayList();
        int i = this.prefMask;
        int i2 = SettingsHelper.PREF_DFU;
        // A flag counts only when all of its bits are set in the mask. The order of these blocks
        // fixes the tab order, so a mask of PREF_DFU | PREF_DFU_GATT gives the DFU tab first, then
        // GATT. A fragment and its title are always added together, so index i names the same tab
        // in both lists.
        if ((i & i2) == i2) {
            arrayList.add(DfuConfigSettingsFragment.Companion.newInstance());
            arrayList2.add(getString(R.string.pref_title_dfu));
        }
        int i3 = this.prefMask;
        int i4 = SettingsHelper.PREF_DFU_DEV;
        if ((i3 & i4) == i4) {
            arrayList.add(DfuConfigureAdvSettingsFragment.Companion.newInstance());
            arrayList2.add(getString(R.string.pref_title_dfu_dev));
        }
        int i5 = this.prefMask;
        int i6 = SettingsHelper.PREF_DFU_GATT;
        if ((i5 & i6) == i6) {
            arrayList.add(GattSettingsFragment.Companion.newInstance());
            arrayList2.add(getString(R.string.pref_title_dfu_config_gatt));
        }
        int i7 = this.prefMask;
        int i8 = SettingsHelper.PREF_DFU_USB_GATT;
        if ((i7 & i8) == i8) {
            arrayList.add(UsbGattSettingsFragment.Companion.newInstance());
            arrayList2.add(getString(R.string.pref_title_dfu_usb_gatt));
        }
        int i9 = this.prefMask;
        int i10 = SettingsHelper.PREF_KEY_GENERAL;
        if ((i9 & i10) == i10) {
            arrayList.add(DevelopmentPreferenceFragment.companion.newInstance());
            arrayList2.add(getString(R.string.rtk_title_settigns_developer_optoins));
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Objects.requireNonNull(supportFragmentManager, "supportFragmentManager");
        this.pagerAdapter = new MyPagerAdapter(supportFragmentManager, arrayList2, arrayList);
        ViewPager mViewPager = (ViewPager) findCachedViewById(R.id.mViewPager);
        Objects.requireNonNull(mViewPager, "mViewPager");
        mViewPager.setAdapter(this.pagerAdapter);
        ((TabLayout) findCachedViewById(R.id.mTabLayout)).setupWithViewPager((ViewPager) findCachedViewById(R.id.mViewPager), true);
    }

    public final class MyPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments;
        public final List<String> titles;

        public MyPagerAdapter(FragmentManager fm, List<String> mTitles, List<? extends Fragment> mFragments) {
            super(fm, 1);
            Objects.requireNonNull(fm, "fm");
            Objects.requireNonNull(mTitles, "mTitles");
            Objects.requireNonNull(mFragments, "mFragments");
            this.titles = mTitles;
            this.fragments = (List<Fragment>) mFragments;
        }

        @Override
        public Fragment getItem(int i) {
            return this.fragments.get(i);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int i) {
            List<String> list = this.titles;
            // Both lists have the same length, so the modulo never wraps. An empty title list
            // makes the modulo throw ArithmeticException.
            return list.get(i % list.size());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        RtkSettings instance = RtkSettings.getInstance();
        if (instance != null) {
            // This copies the debug setting into RtkDfu.DEBUG_ENABLE when the screen stops, so a
            // change on the developer tab takes effect on leaving. The copy runs even when that
            // tab is not shown.
            RtkDfu.DEBUG_ENABLE = instance.isDebugEnabled();
        } else {
            throw new NullPointerException();
        }
    }

    public void clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * A lookup that finds no view stores null. The next call sees null again and repeats the
     * lookup.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }
}
