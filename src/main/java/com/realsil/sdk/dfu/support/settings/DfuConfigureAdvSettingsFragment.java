/*
 * Shows the advanced DFU settings from the pref_dfu_dev resource, writes the current value of five
 * preferences into their summaries, and validates the OTA service UUID and AES key before
 * accepting them. Each SummaryListener takes its preference's summary from the resource as a
 * template. It fills the template's "{v}" placeholder with the stored value when created and again
 * on every accepted change, then registers itself as that preference's change listener. The
 * latency timeout, RWS handover timeout and max reconnect times fields get number-only keyboards.
 * The latency timeout is enabled only while the latency option is on, and the battery threshold
 * follows the same rule when the battery-check key changes. Views found by id are cached and
 * cleared when the view is destroyed.
 */
package com.realsil.sdk.dfu.support.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.Preference;

import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.support.R;

import java.util.HashMap;
import java.util.Set;

import app.ui.settings.BasePreferenceFragment;

public final class DfuConfigureAdvSettingsFragment extends BasePreferenceFragment {
    public static String TAG = DfuConfigureAdvSettingsFragment.class.getSimpleName();

    public static final Companion Companion = new Companion();

    public static final class Companion {

        public final String getTAG() {
            return DfuConfigureAdvSettingsFragment.TAG;
        }

        /**
         * Returns a new instance of this fragment.
         */
        public final DfuConfigureAdvSettingsFragment newInstance() {
            DfuConfigureAdvSettingsFragment fragment = new DfuConfigureAdvSettingsFragment();
            Bundle args = new Bundle();
            fragment.setArguments(args);
            return fragment;
        }
    }

    /* End of the companion object. */

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Inflation must come before the SummaryListener constructors and findPreference calls,
        // which all search this hierarchy.
        setPreferencesFromResource(R.xml.pref_dfu_dev, rootKey);

        //init preference
        new SummaryListener(SettingsHelper.KEY_DFU_OTA_SERVICE_UUID);
        // As with the line above, no reference is kept to each listener. It stays reachable only
        // through the preference it registers on, and a key missing from the resource leaves no
        // listener at all.
        new SummaryListener(SettingsHelper.KEY_DFU_AES_KEY);
        new SummaryListener(SettingsHelper.KEY_DFU_MAX_RECONNECT_TIMES );
        new SummaryListener(SettingsHelper.KEY_DFU_CONFIG_RWS_HANDOVER_TIMEOUT );
        new SummaryListener(SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT);

        // The cast assumes an EditTextPreference under this key; any other preference type there
        // would throw ClassCastException.
        EditTextPreference latencyTimeoutPreference =
                (EditTextPreference) findPreference(SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT);
        if (latencyTimeoutPreference != null) {
            ZLogger.v("find:" + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT);
            SettingsHelper helper = SettingsHelper.Companion.getInstance();
            latencyTimeoutPreference.setEnabled(helper.isDfuConnectionParameterLatencyEnabled());
            // Applied each time the edit dialog binds its field. TYPE_CLASS_NUMBER without signed
            // or decimal flags gives a digits-only keyboard.
            latencyTimeoutPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            });
        } else {
            ZLogger.d("not find : " + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT);
        }

        EditTextPreference rwsHandoverTimeoutPreference =
                (EditTextPreference) findPreference(SettingsHelper.KEY_DFU_CONFIG_RWS_HANDOVER_TIMEOUT );
        // Unlike the latency timeout, a missing preference here is skipped without logging.
        if (rwsHandoverTimeoutPreference != null){
            rwsHandoverTimeoutPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            });
        }

        EditTextPreference maxReconnectTimesPreference=
                (EditTextPreference) findPreference(SettingsHelper.KEY_DFU_MAX_RECONNECT_TIMES );
        if (maxReconnectTimesPreference != null){
            maxReconnectTimesPreference.setOnBindEditTextListener(new EditTextPreference.OnBindEditTextListener() {
                @Override
                public void onBindEditText(EditText editText) {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
            });
        }
    }


    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        ZLogger.v("onSharedPreferenceChanged:" + key);

        // If the threshold preference is not in this screen's resource, this branch only logs.
        if (SettingsHelper.KEY_DFU_BATTERY_CHECK.equals(key)) {
            Preference batteryThresholdPreference = findPreference(SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD);
            if (batteryThresholdPreference != null) {
                ZLogger.v("find:" + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD);
                SettingsHelper helper = SettingsHelper.Companion.getInstance();
                batteryThresholdPreference.setEnabled(helper.isDfuBatteryCheckEnabled());
            } else {
                ZLogger.d("not find : " + SettingsHelper.KEY_DFU_BATTERY_LOW_THRESHOLD);
            }
        } else if (SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY.equals(key)){
            Preference latencyTimeoutPreference = findPreference(SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT);
            if (latencyTimeoutPreference != null) {
                ZLogger.v("find:" + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT);
                SettingsHelper helper = SettingsHelper.Companion.getInstance();
                latencyTimeoutPreference.setEnabled(helper.isDfuConnectionParameterLatencyEnabled());
            } else {
                ZLogger.d("not find : " + SettingsHelper.KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT);
            }
        }
    }

    /**
     * Inner class, so it can call the fragment's findPreference and showShortToast. Constructing
     * it does all the setup.
     */
    public final class SummaryListener implements Preference.OnPreferenceChangeListener {
        public String summaryTemplate;
        public SummaryListener(String key) {
            Preference preference = findPreference(key);
            if (preference != null) {
                // The summary is copied before the first onPreferenceChange call below, because
                // that call overwrites the summary and would otherwise lose the "{v}" placeholder.
                this.summaryTemplate = preference.getSummary().toString();
                // isInstance checks run in this order, so a preference matching several branches
                // takes the first one that matches.
                if (EditTextPreference.class.isInstance(preference)) {
                    onPreferenceChange(preference,
                                       ((EditTextPreference) preference).getText());
                } else if (ListPreference.class.isInstance(preference)) {
                    onPreferenceChange(preference,
                                       ((ListPreference) preference).getValue());
                } else if (EncryptPreference.class.isInstance(preference)) {
                    onPreferenceChange(preference,
                                       ((EncryptPreference) preference).getValue());
                } else  if(MultiSelectListPreference.class.isInstance(preference)){
                    // The values, entries and entry values are only logged. The Set itself is
                    // passed on, so the summary shows its toString, for example "[a, b]".
                    MultiSelectListPreference mul=((MultiSelectListPreference) preference);
                    Set<String> b= mul.getValues();
                    for(String e: b){
                        ZLogger.v("v1:"+e);
                    }
                    CharSequence[] v2=mul.getEntries();
                    for(CharSequence e: v2){
                        ZLogger.v("v2:"+e);
                    }

                    CharSequence[] v3 = mul.getEntryValues();
                    for(CharSequence e:v3){
                        ZLogger.v("v3:"+e);
                    }
                    onPreferenceChange(preference, mul.getValues());
                }
                else {
                    // For an unsupported type, the listener is still registered below, but the
                    // summary keeps the raw template text until the first change.
                    ZLogger.e(("不支持的Preference类型"));
                }
                // Registered only after the initial fill, so that fill is a direct call and not
                // one made by the framework.
                preference.setOnPreferenceChangeListener(this);
            }
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object obj) {
            String key = preference.getKey();
            ZLogger.v(String.format(">> %s: %s", key, String.valueOf(obj)));
            if (EditTextPreference.class.isInstance(preference)) {
                // The UUID and AES key are checked by SettingsHelper. Returning false refuses the
                // change, so neither the value nor the summary is updated.
                if (SettingsHelper.KEY_DFU_OTA_SERVICE_UUID.equals(key)) {
                    if (obj == null) {
                        throw new NullPointerException();
                    }
                    if (!SettingsHelper.Companion.checkUuid((String) obj)) {
                        showShortToast("非法的uuid");
                        return false;
                    }
                } else if (SettingsHelper.KEY_DFU_AES_KEY.equals(key)) {
                    if (obj == null) {
                        throw new NullPointerException();
                    }
                    if (!SettingsHelper.Companion.checkAesKey((String) obj)) {
                        showShortToast("非法的key");
                        return false;
                    }
                }
            } else if (EncryptPreference.class.isInstance(preference)) {
                // The AES key is checked the same way whether it is shown as an EditTextPreference
                // or an EncryptPreference.
                if (SettingsHelper.KEY_DFU_AES_KEY.equals(key)) {
                    if (obj == null) {
                        throw new NullPointerException();
                    }
                    if (!SettingsHelper.Companion.checkAesKey((String) obj)) {
                        showShortToast("非法的key");
                        return false;
                    }
                }
            }
            // Every placeholder occurrence is replaced. For example, a template "Timeout: {v} ms"
            // with the value "5000" becomes "Timeout: 5000 ms", and a null value leaves the
            // placeholder empty.
            String template = this.summaryTemplate;
            if (template != null) {
                // The summary template carries a "{v}" placeholder for the current value
                preference.setSummary(template.replace("{v}", obj != null ? obj.toString() : ""));
                return true;
            }
            throw new NullPointerException();
        }
    }
    /**
     * Maps autoboxed view ids to View instances; it is created on the first lookup.
     */
    public HashMap viewCache;

    /**
     * On a miss, the view is searched for under the root view, and the result is stored. If there
     * is no root view yet, this returns null without caching. A null search result is stored, so
     * that id is searched again on the next call.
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
     * Empties the map but keeps the instance for later lookups.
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
        // Runs after the base teardown so that stale views are not handed out after the view is
        // recreated.
        clearFindViewByIdCache();
    }
}
