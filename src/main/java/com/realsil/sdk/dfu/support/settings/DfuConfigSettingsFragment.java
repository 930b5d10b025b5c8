/*
 * Shows the DFU settings screen from the pref_dfu resource and keeps the battery low threshold
 * preference enabled only while SettingsHelper reports the battery check as enabled. That enabled
 * state is set once when the preferences are built and again each time the battery-check key
 * changes in shared preferences. Changes to the file suffix go through handlePreferenceChange,
 * which refuses an empty value before deferring to the base class. A lazily created map caches
 * views looked up by id and is emptied when the fragment's view is destroyed.
 */
package com.realsil.sdk.dfu.support.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.preference.Preference;

import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.support.R;

import java.util.HashMap;

import app.ui.settings.BasePreferenceFragment;

public final class DfuConfigSettingsFragment extends BasePreferenceFragment {
    public static String TAG = DfuConfigSettingsFragment.class.getSimpleName();

    public static String EXTRA_KEY_PREFERENCES_INDICATOR = "preferencesIndicator";

    /**
     * Single holder object whose accessors return the static fields above, plus a factory for new
     * fragments.
     */
    public static final Companion Companion = new Companion();

    public static final class Companion {

        public final String getTAG() {
            return DfuConfigSettingsFragment.TAG;
        }

        public final String getEXTRA_KEY_PREFERENCES_INDICATOR() {
            return DfuConfigSettingsFragment.EXTRA_KEY_PREFERENCES_INDICATOR;
        }

        /**
         * Returns a new instance of this fragment.
         */
        public final DfuConfigSettingsFragment newInstance() {
            // The attached arguments bundle is empty; nothing in this class reads from it.
            DfuConfigSettingsFragment fragment = new DfuConfigSettingsFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }
    }

    /* End of the companion object. */

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Preferences must be inflated first, since every findPreference call below searches this
        // hierarchy.
        setPreferencesFromResource(R.xml.pref_dfu, rootKey);

        //init preference
        new BasePreferenceFragment.SummaryReplacingListener(SettingsHelper.KEY_DFU_FILE_SUFFIX);

        // Sets the initial enabled state; if the key is absent from the resource, this only logs
        // and nothing else happens.
        Preference batteryThresholdPreference = findPreference(SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD);
        if (batteryThresholdPreference != null) {
            ZLogger.v("find:" + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD);
            SettingsHelper helper = SettingsHelper.Companion.getInstance();
            batteryThresholdPreference.setEnabled(helper.isDfuBatteryCheckEnabled());
        } else {
            ZLogger.d("not find : " + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD);
        }
    }

    @Override
    public boolean handlePreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();

        // Only the suffix key is checked here; every other key goes straight to the base handler.
        if(SettingsHelper.KEY_DFU_FILE_SUFFIX.equals(key)) {
            String suffix = (String) newValue;
            // A null value throws here instead of reaching the empty check.
            if (suffix == null) {
                throw new NullPointerException();
            }
            // An empty suffix shows a toast and returns false without consulting the base class.
            if(TextUtils.isEmpty(suffix)) {
                showShortToast("非法的后缀名");
                return false;
            }
        }

        return super.handlePreferenceChange(preference,newValue);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ZLogger.v("onSharedPreferenceChanged:" + key);
        // The new state is read back through SettingsHelper rather than from the sharedPreferences
        // argument.
        if (SettingsHelper.KEY_DFU_BATTERY_CHECK.equals(key)) {
            Preference batteryThresholdPreference = findPreference(SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD);
            if (batteryThresholdPreference != null) {
                ZLogger.v("find:" + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD);
                SettingsHelper helper = SettingsHelper.Companion.getInstance();
                batteryThresholdPreference.setEnabled(helper.isDfuBatteryCheckEnabled());
            } else {
                ZLogger.d("not find : " + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD);
            }
        }
    }

    /**
     * Maps autoboxed view ids to View instances; it is created on the first lookup.
     */
    public HashMap viewCache;

    /**
     * On a miss, the view is searched for under the fragment's root view, and the result is
     * stored. If there is no root view yet, this returns null and caches nothing. If findViewById
     * returns null, that null is stored, so the next call for the same id searches again.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap = this.viewCache;
        View view = (View) hashMap.get(i);
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(i);
            hashMap.put(i, view);
        }
        return view;
    }

    /**
     * Empties the map but keeps the instance, so the next lookup refills it.
     */
    public void clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Runs after the base teardown so that views from the destroyed hierarchy are never
        // returned once a new view is created.
        clearFindViewByIdCache();
    }
}
