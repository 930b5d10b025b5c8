/*
 * Reads DFU settings from the app's default shared preferences through one cached helper. The
 * helper comes from Companion.getInstance and is rebuilt whenever RtkCore's context changes. The
 * KEY_ constants name the stored entries, and the PREF_ values are single bits that combine into a
 * mask of tabs. Companion also checks UUID and AES key text.
 */
package com.realsil.sdk.dfu.support.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.realsil.sdk.core.RtkCore;

import java.util.UUID;

/**
 * The DFU settings' keys and tab flags, and reads of the stored values (the default preferences,
 * where the DFU settings screens store them).
 */
public final class SettingsHelper {
    public static final String KEY_DFU_FILE_SUFFIX = "rtk_dfu_file_suffix";
    public static final String KEY_DFU_BATTERY_CHECK = "rtk_dfu_battery_check";
    public static final String KEY_DFU_BATTERY_LOW_THRESHOLD = "rtk_dfu_battery_low_threshold";
    public static final String KEY_DFU_OTA_SERVICE_UUID = "rtk_dfu_ota_service_uuid";
    public static final String KEY_DFU_AES_KEY = "rtk_dfu_aes_key";
    public static final String KEY_DFU_MAX_RECONNECT_TIMES = "rtk_dfu_max_reconnect_times";
    public static final String KEY_DFU_CONFIG_RWS_HANDOVER_TIMEOUT = "rtk_dfu_rws_handover_timeout";
    public static final String KEY_DFU_CONNECTION_PARAMETER_LATENCY = "rtk_dfu_connection_parameter_latency";
    public static final String KEY_DFU_CONNECTION_PARAMETER_LATENCY_TIMEOUT = "rtk_dfu_connection_parameter_latency_timeout";

    /**
     * Tab flags are distinct bits, so a set of tabs is their OR; PREF_MASK holds all five, 0x1F.
     */
    public static final int PREF_DFU = 0x01;
    public static final int PREF_DFU_DEV = 0x02;
    public static final int PREF_DFU_GATT = 0x04;
    public static final int PREF_DFU_USB_GATT = 0x08;
    public static final int PREF_KEY_GENERAL = 0x10;
    public static final int PREF_MASK = PREF_DFU | PREF_DFU_DEV | PREF_DFU_GATT | PREF_DFU_USB_GATT | PREF_KEY_GENERAL;

    public static final Companion Companion = new Companion();
    private static SettingsHelper instance;

    private final Context context;
    private final SharedPreferences preferences;

    private SettingsHelper(Context context) {
        this.context = context;
        // Default preferences are tied to the app's package, so every helper for the same app sees
        // the same values.
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public boolean isDfuBatteryCheckEnabled() {
        // Battery check stays on until the user turns it off, while the latency option below stays
        // off until turned on.
        return preferences.getBoolean(KEY_DFU_BATTERY_CHECK, true);
    }

    public boolean isDfuConnectionParameterLatencyEnabled() {
        return preferences.getBoolean(KEY_DFU_CONNECTION_PARAMETER_LATENCY, false);
    }

    /** The file picker lists files ending with this. */
    public String getDfuFileSuffix() {
        // Returns "bin" when nothing is stored.
        return preferences.getString(KEY_DFU_FILE_SUFFIX, "bin");
    }

    public static final class Companion {
        public SettingsHelper getInstance() {
            // A helper built for an earlier RtkCore context is replaced; contexts are compared by
            // identity.
            if (instance == null || instance.context != RtkCore.getContext()) {
                instance = new SettingsHelper(RtkCore.getContext());
            }
            return instance;
        }

        public boolean checkUuid(String uuid) {
            try {
                // Accepts only text that parsing and printing back reproduce, ignoring case. A
                // form that fromString takes but prints differently, such as one whose parts lack
                // leading zeros, is therefore refused. A null uuid throws NullPointerException,
                // which is not caught.
                return UUID.fromString(uuid).toString().equalsIgnoreCase(uuid);
            } catch (IllegalArgumentException e) {
                return false;
            }
        }

        /** A 256-bit AES key: 64 hex digits. */
        public boolean checkAesKey(String key) {
            // String.matches must match the whole string, so longer or shorter keys fail; a null
            // key throws NullPointerException.
            return key.matches("[0-9A-Fa-f]{64}");
        }
    }
}
