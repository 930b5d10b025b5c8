/*
 * Builds the scanner filter settings screen from an XML preference resource kept in the
 * "rtk_preference" file. Edits to the filter address are checked, and only an empty value or a
 * well-formed Bluetooth address is accepted.
 */
package app.bluetooth.scanner;

import android.bluetooth.BluetoothAdapter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;

import com.realsil.android.bbproapplication.R;
import app.ui.settings.BasePreferenceFragment;

public class BluetoothScannerSettingsFragment extends BasePreferenceFragment {

    public static BluetoothScannerSettingsFragment newInstance() {
        BluetoothScannerSettingsFragment fragment = new BluetoothScannerSettingsFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public boolean handlePreferenceChange(Preference preference, Object value) {
        // Only the address filter key is checked; every other preference change returns true.
        if (EditTextPreference.class.isInstance(preference) && "rtk_edittext_bt_scan_filter_address".equals(preference.getKey())) {
            if (value != null) {
                // Uppercased first because BluetoothAdapter.checkBluetoothAddress accepts only
                // uppercase hex, so "aa:bb:cc:dd:ee:ff" is checked as "AA:BB:CC:DD:EE:FF".
                String address = ((String) value).toUpperCase();
                // An empty string passes; a non-empty malformed value such as "12:34" shows a
                // toast and returns false.
                if (!TextUtils.isEmpty(address) && !BluetoothAdapter.checkBluetoothAddress(address)) {
                    showShortToast("invalid device address " + address);
                    return false;
                }
            }
        }

        return true;
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Set before the resource is inflated so the preferences bind to this file.
        getPreferenceManager().setSharedPreferencesName("rtk_preference");
        addPreferencesFromResource(R.xml.rtk_support_pref_bt_scanner);

        // One listener is built per filter key; the instances are not kept in fields.
        new SummaryReplacingListener("rtk_edittext_bt_scan_filter_name");
        new SummaryReplacingListener("rtk_edittext_bt_scan_filter_address");
        new SummaryReplacingListener("rtk_edittext_bt_scan_filter_uuid");
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }
}
