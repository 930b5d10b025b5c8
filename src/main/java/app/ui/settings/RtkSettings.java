package app.ui.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

/**
 * The scanner and debug settings that the preference screens store in "rtk_preference".
 */
public final class RtkSettings {
    public static final String PREF_NAME = "rtk_preference";
    public static final String KEY_DEBUG = "rtk_switch_debug";
    public static final String KEY_LOG_LEVEL = "rtk_debug_log_level";
    public static final String KEY_DUMP_HCI = "rtk_switch_dump_hci";
    public static final String KEY_FILTER_NAME = "rtk_edittext_bt_scan_filter_name";
    public static final String KEY_FILTER_ADDRESS = "rtk_edittext_bt_scan_filter_address";
    public static final String KEY_FILTER_UUID = "rtk_edittext_bt_scan_filter_uuid";
    public static final String KEY_FILTER_RSSI = "rtk_edittext_bt_scan_filter_rssi";
    public static final String KEY_CONNECTABLE = "rtk_switch_bt_scan_filter_connectable";
    public static final String KEY_NAME_NULLABLE = "rtk_switch_bt_scan_filter_name_nullable";
    public static final String KEY_HOGP = "rtk_switch_bt_scan_filter_hogp";
    public static final String KEY_SCAN_MECHANISM = "rtk_list_bt_scan_mechanism";

    private static RtkSettings sInstance;

    private final SharedPreferences preferences;

    private RtkSettings(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void initialize(Context context) {
        // Each application start gets its own instance (tests start a new application each).
        sInstance = new RtkSettings(context.getApplicationContext());
    }

    public static RtkSettings getInstance() {
        return sInstance;
    }

    public boolean isDebugEnabled() {
        return preferences.getBoolean(KEY_DEBUG, true);
    }

    public boolean isHciDumpEnabled() {
        return preferences.getBoolean(KEY_DUMP_HCI, false);
    }

    /** An android.util.Log level. */
    public int getLogLevel() {
        return parseInt(preferences.getString(KEY_LOG_LEVEL, null), Log.VERBOSE);
    }

    public String getNameFilter() {
        return preferences.getString(KEY_FILTER_NAME, null);
    }

    public String getAddressFilter() {
        return preferences.getString(KEY_FILTER_ADDRESS, null);
    }

    /** The service UUID to filter on, or null when none is set. */
    public String getServiceUuidFilter() {
        String uuid = preferences.getString(KEY_FILTER_UUID, null);
        return TextUtils.isEmpty(uuid) ? null : uuid;
    }

    public int getRssiFilter() {
        return parseInt(preferences.getString(KEY_FILTER_RSSI, null), -100);
    }

    public boolean isConnectable() {
        return preferences.getBoolean(KEY_CONNECTABLE, false);
    }

    public boolean isNameNullable() {
        return preferences.getBoolean(KEY_NAME_NULLABLE, true);
    }

    public boolean isHogpFilterEnabled() {
        return preferences.getBoolean(KEY_HOGP, false);
    }

    public int getScanMechanism() {
        return parseInt(preferences.getString(KEY_SCAN_MECHANISM, null), 0);
    }

    private static int parseInt(String value, int fallback) {
        try {
            return TextUtils.isEmpty(value) ? fallback : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
