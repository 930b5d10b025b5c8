/*
 * Shows the GATT-related DFU preferences inflated from an XML resource, fills their summaries with
 * current values, validates edits and enables or disables dependent fields. onCreatePreferences
 * inflates the screen and attaches a SummaryListener to the OTA service UUID, AES key and latency
 * timeout. Each listener fills a "{v}" summary template and rejects bad UUIDs or keys. The three
 * numeric edit-text fields get input-type binders. onSharedPreferenceChanged re-reads the
 * battery-check and latency switches through the SettingsHelper singleton and toggles the fields
 * they gate. A small id-to-view cache is emptied in onDestroyView.
 */
package com.realsil.sdk.dfu.support.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;

import app.ui.settings.BasePreferenceFragment;

import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.support.R;

import java.util.HashMap;

import java.util.Objects;


public final class GattSettingsFragment extends BasePreferenceFragment {

    public static String TAG = "GattSettingsFragment";
    public static final Companion Companion = new Companion();
    /**
     * Maps view ids to views found under the fragment's root view; created on the first lookup and
     * emptied when the view is destroyed.
     */
    public HashMap viewCache;

    public static final class Companion {

        /**
         * Attaches an empty argument bundle, so getArguments() on the new fragment returns a
         * bundle rather than null.
         */
        public final GattSettingsFragment newInstance() {
            Bundle args = new Bundle();
            GattSettingsFragment instance = new GattSettingsFragment();
            instance.setArguments(args);
            return instance;
        }


        public Companion() {
        }

        public final String getTAG() {
            return GattSettingsFragment.TAG;
        }
    }

    @Override
    public void onCreatePreferences(Bundle bundle, String rootKey) {
        // The XML must be inflated first, because every findPreference call below, including those
        // inside each SummaryListener constructor, looks up preferences it defines.
        setPreferencesFromResource(R.xml.pref_dfu_gatt, rootKey);
        // The listener is not stored: it stays reachable because its constructor registers it on
        // the preference. When the key is missing, nothing is registered and the object is
        // dropped.
        new SummaryListener(SettingsHelper.KEY_DFU_OTA_SERVICE_UUID);
        new SummaryListener(SettingsHelper.KEY_DFU_AES_KEY);
        new SummaryListener(SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT);
        EditTextPreference editTextPreference = (EditTextPreference) findPreference(SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT);
        if (editTextPreference != null) {
            ZLogger.v("find:" + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT);
            SettingsHelper instance = SettingsHelper.Companion.getInstance();
            if (instance != null) {
                // The enabled state is set once here from the saved latency switch. Later toggles
                // of that switch reach onSharedPreferenceChanged, which sets it again.
                editTextPreference.setEnabled(instance.isDfuConnectionParameterLatencyEnabled());
                editTextPreference.setOnBindEditTextListener(LatencyTimeoutInputTypeBinder.INSTANCE);
            } else {
                throw new NullPointerException();
            }
        } else {
            ZLogger.v("not find : " + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT);
        }
        Preference rwsHandoverTimeoutPreference = findPreference(SettingsHelper.KEY_DFU_CONFIG_RWS_HANDOVER_TIMEOUT);
        // The cast assumes the XML declares this key as an EditTextPreference; any other type
        // throws ClassCastException.
        if (rwsHandoverTimeoutPreference != null) {
            ((EditTextPreference) rwsHandoverTimeoutPreference).setOnBindEditTextListener(RwsHandoverTimeoutInputTypeBinder.INSTANCE);
        }
        Preference maxReconnectTimesPreference = findPreference(SettingsHelper.KEY_DFU_MAX_RECONNECT_TIMES);
        if (maxReconnectTimesPreference != null) {
            ((EditTextPreference) maxReconnectTimesPreference).setOnBindEditTextListener(MaxReconnectTimesInputTypeBinder.INSTANCE);
        }
    }

    /**
     * Reacts only to the two switches that gate other fields and only logs every other key. The
     * new state is read through SettingsHelper rather than from the sharedPreferences argument.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ZLogger.v("onSharedPreferenceChanged:" + key);
        if (Objects.equals(SettingsHelper.KEY_DFU_BATTERY_CHECK, key)) {
            Preference mPrefBatteryThreshold = findPreference(SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD);
            if (mPrefBatteryThreshold != null) {
                ZLogger.v("find:" + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD);
                SettingsHelper instance = SettingsHelper.Companion.getInstance();
                if (instance != null) {
                    // The threshold field is editable only while battery checking is enabled.
                    mPrefBatteryThreshold.setEnabled(instance.isDfuBatteryCheckEnabled());
                } else {
                    throw new NullPointerException();
                }
            } else {
                ZLogger.d("not find : " + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD);
            }
        } else if (Objects.equals(SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY, key)) {
            Preference mPrefItemConnectionParameterLatencyTimeout = findPreference(SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT);
            if (mPrefItemConnectionParameterLatencyTimeout != null) {
                ZLogger.v("find:" + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT);
                SettingsHelper instance = SettingsHelper.Companion.getInstance();
                if (instance != null) {
                    mPrefItemConnectionParameterLatencyTimeout.setEnabled(instance.isDfuConnectionParameterLatencyEnabled());
                } else {
                    throw new NullPointerException();
                }
            } else {
                ZLogger.d("not find : " + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT);
            }
        }
    }

    /**
     * Fills a preference's summary template with its current value and checks edits to the OTA
     * service UUID and AES key before they are saved.
     */
    public final class SummaryListener implements Preference.OnPreferenceChangeListener {
        /**
         * Summary text as first read from the preference, kept so each update replaces "{v}" in
         * the template and not in already filled text; for example "Timeout: {v}" with value 6000
         * shows "Timeout: 6000".
         */
        public String originalSummary;

        public SummaryListener(String key) {
            Objects.requireNonNull(key, "key");
            Preference preference = findPreference(key);
            if (preference != null) {
                this.originalSummary = preference.getSummary().toString();
                // Runs the change handler once with the stored value so the summary shows it
                // before any edit. The UUID and key checks also run on that stored value.
                if (EditTextPreference.class.isInstance(preference)) {
                    onPreferenceChange(preference, ((EditTextPreference) preference).getText());
                } else if (ListPreference.class.isInstance(preference)) {
                    onPreferenceChange(preference, ((ListPreference) preference).getValue());
                } else if (EncryptPreference.class.isInstance(preference)) {
                    onPreferenceChange(preference, ((EncryptPreference) preference).getValue());
                } else if (MultiSelectListPreference.class.isInstance(preference)) {
                    MultiSelectListPreference multiSelectListPreference = (MultiSelectListPreference) preference;
                    // These loops only log values, entries and entry values. The summary then
                    // receives the Set itself, so "{v}" becomes its toString form, such as "[a,
                    // b]".
                    for (String str : multiSelectListPreference.getValues()) {
                        ZLogger.v("v1:" + str);
                    }
                    for (CharSequence charSequence : multiSelectListPreference.getEntries()) {
                        ZLogger.v("v2:" + charSequence);
                    }
                    for (CharSequence charSequence : multiSelectListPreference.getEntryValues()) {
                        ZLogger.v("v3:" + charSequence);
                    }
                    onPreferenceChange(preference, multiSelectListPreference.getValues());
                } else {
                    ZLogger.e("不支持的Preference类型");
                }
                // Registered after the initial fill, and also for types the chain above does not
                // handle; their summary keeps the raw template text.
                preference.setOnPreferenceChangeListener(this);
            }
        }

        /**
         * Returning false rejects the edit and the preference keeps its old value. Returning true
         * lets the value be saved, after the summary has been refilled.
         */
        @Override
        public boolean onPreferenceChange(Preference preference, Object obj) {
            Objects.requireNonNull(preference, "preference");
            String key = preference.getKey();
            ZLogger.v(String.format(">> %s: %s", key, String.valueOf(obj)));
            if (EditTextPreference.class.isInstance(preference)) {
                // A UUID or AES key that fails its SettingsHelper check shows a short toast and
                // returns false before anything changes. Other edit-text keys skip validation.
                if (Objects.equals(SettingsHelper.KEY_DFU_OTA_SERVICE_UUID, key)) {
                    if (obj != null) {
                        if (!SettingsHelper.Companion.checkUuid((String) obj)) {
                            GattSettingsFragment.this.showShortToast("非法的uuid");
                            return false;
                        }
                    } else {
                        throw new NullPointerException();
                    }
                } else if (Objects.equals(SettingsHelper.KEY_DFU_AES_KEY, key)) {
                    if (obj != null) {
                        if (!SettingsHelper.Companion.checkAesKey((String) obj)) {
                            GattSettingsFragment.this.showShortToast("非法的key");
                            return false;
                        }
                    } else {
                        throw new NullPointerException();
                    }
                }
            } else if (EncryptPreference.class.isInstance(preference)) {
                // An AES key entered through EncryptPreference gets the same check as the
                // edit-text form.
                if (Objects.equals(SettingsHelper.KEY_DFU_AES_KEY, key)) {
                    if (obj != null) {
                        if (!SettingsHelper.Companion.checkAesKey((String) obj)) {
                            GattSettingsFragment.this.showShortToast("非法的key");
                            return false;
                        }
                    } else {
                        throw new NullPointerException();
                    }
                }
            }
            String template = this.originalSummary;
            if (template != null) {
                String value = "";
                // A null value, or one whose toString() returns null, fills the placeholder with
                // an empty string.
                if (obj != null && (value = obj.toString()) == null) {
                    value = "";
                }
                // The summary template's "{v}" placeholder is replaced by the current value.
                preference.setSummary(template.replace("{v}", value));
                return true;
            }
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
     * Returns null without caching while the fragment has no view. A null findViewById result is
     * stored, but a null entry counts as a miss, so the next call searches again.
     */
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                return null;
            }
            view = rootView.findViewById(i);
            this.viewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared after the base teardown so views from the destroyed hierarchy are not handed out
        // once the fragment's view is created again.
        clearFindViewByIdCache();
    }
}
