/*
 * Hosts the DFU settings screens as swipeable tabs chosen by a bit mask. Companion.newInstance
 * puts the mask into the launch intent. onCreate reads it, sets up the toolbar and builds parallel
 * lists of fragments and titles for each flag present. MyPagerAdapter serves those lists to a
 * ViewPager shown under a TabLayout. On stop, the saved debug setting is copied into
 * RtkDfu.DEBUG_ENABLE.
 */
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

public final class SettingsActivity extends BaseActivity {
    /**
     * Intent extra key for the tab mask. It is not final, so reassigning it changes the key that
     * both newInstance writes and onCreate reads.
     */
    public static String EXTRA_KEY_PREFERENCES_INDICATOR = "preferencesIndicator";
    public static final Companion Companion = new Companion();
    public HashMap viewCache;
    /**
     * Tab mask from the launch intent; if the activity has no intent it stays 0 and no tab is
     * added.
     */
    public int prefMask;
    public MyPagerAdapter pagerAdapter;

    public static final class Companion {
        public Companion() {
        }

        public final String getEXTRA_KEY_PREFERENCES_INDICATOR() {
            return SettingsActivity.EXTRA_KEY_PREFERENCES_INDICATOR;
        }

        /**
         * The value prefMask is a bit mask of SettingsHelper PREF_* flags. Each flag that is fully
         * set adds its tab.
         */
        public final void newInstance(Context context, int prefMask) {
            Objects.requireNonNull(context, "context");
            Intent intent = new Intent(context, SettingsActivity.class);
            intent.putExtra(getEXTRA_KEY_PREFERENCES_INDICATOR(), prefMask);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.rtk_dfu_activity_settings);
        Intent intent = getIntent();
        if (intent != null) {
            // A launch without the extra falls back to SettingsHelper.PREF_MASK.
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
                // The toolbar's up arrow behaves the same as the back button.
                SettingsActivity.this.onBackPressed();
            }
        });
        // Fragments and titles are appended in step, so index i of each list describes the same
        // tab. The tab order is DfuConfig, DfuConfigureAdv, Gatt, UsbGatt, then Development.
        ArrayList fragments = new ArrayList();
        ArrayList titles = new ArrayList();
        // The equality test needs every bit of the flag: for a two-bit flag 0b0110, a mask of
        // 0b0100 gives 0b0100, which does not equal the flag, so the tab is skipped.
        if ((prefMask & SettingsHelper.PREF_DFU) == SettingsHelper.PREF_DFU) {
            fragments.add(DfuConfigSettingsFragment.Companion.newInstance());
            titles.add(getString(R.string.pref_title_dfu));
        }
        if ((prefMask & SettingsHelper.PREF_DFU_DEV) == SettingsHelper.PREF_DFU_DEV) {
            fragments.add(DfuConfigureAdvSettingsFragment.Companion.newInstance());
            titles.add(getString(R.string.pref_title_dfu_dev));
        }
        if ((prefMask & SettingsHelper.PREF_DFU_GATT) == SettingsHelper.PREF_DFU_GATT) {
            fragments.add(GattSettingsFragment.Companion.newInstance());
            titles.add(getString(R.string.pref_title_dfu_config_gatt));
        }
        if ((prefMask & SettingsHelper.PREF_DFU_USB_GATT) == SettingsHelper.PREF_DFU_USB_GATT) {
            fragments.add(UsbGattSettingsFragment.Companion.newInstance());
            titles.add(getString(R.string.pref_title_dfu_usb_gatt));
        }
        if ((prefMask & SettingsHelper.PREF_KEY_GENERAL) == SettingsHelper.PREF_KEY_GENERAL) {
            fragments.add(DevelopmentPreferenceFragment.companion.newInstance());
            titles.add(getString(R.string.rtk_title_settigns_developer_optoins));
        }
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        Objects.requireNonNull(supportFragmentManager, "supportFragmentManager");
        this.pagerAdapter = new MyPagerAdapter(supportFragmentManager, titles, fragments);
        ViewPager mViewPager = (ViewPager) findCachedViewById(R.id.mViewPager);
        Objects.requireNonNull(mViewPager, "mViewPager");
        // setupWithViewPager below makes one tab per adapter page, titled by getPageTitle. Its
        // autoRefresh argument of true rebuilds the tabs when the adapter's data changes.
        mViewPager.setAdapter(this.pagerAdapter);
        ((TabLayout) findCachedViewById(R.id.mTabLayout)).setupWithViewPager((ViewPager) findCachedViewById(R.id.mViewPager), true);
    }

    /**
     * Serves pages from the lists built in onCreate, which it holds as given rather than copying.
     */
    public final class MyPagerAdapter extends FragmentPagerAdapter {
        public final List<Fragment> fragments;
        public final List<String> titles;

        public MyPagerAdapter(FragmentManager fm, List<String> mTitles, List<? extends Fragment> mFragments) {
            // With this behavior only the visible page's fragment reaches RESUMED; the others are
            // held at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            Objects.requireNonNull(fm, "fm");
            Objects.requireNonNull(mTitles, "mTitles");
            Objects.requireNonNull(mFragments, "mFragments");
            this.titles = mTitles;
            this.fragments = (List<Fragment>) mFragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            return this.fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            List<String> list = this.titles;
            // The modulo keeps the index inside the title list. With lists of equal length, as
            // onCreate builds them, it is simply the position.
            return list.get(position % list.size());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        RtkSettings instance = RtkSettings.getInstance();
        if (instance != null) {
            // Copies the saved debug setting into the SDK's global flag whenever the screen stops,
            // so the flag matches any change made in the settings tabs.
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
     * Finds the view with findViewById on a miss and caches it. A null result is stored, but a
     * null entry counts as a miss and is searched for again on the next call.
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
