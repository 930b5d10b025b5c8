package app.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own settings, one SharedPreferences key per value. Where callers set a value under one
 * name and read it under another, both names use the same key.
 */
public final class AppPref {
    private static final String PREF_NAME = "app_preference";
    private static final String KEY_PRIVACY_ENABLED = "privacy_enabled";
    private static final String KEY_PRIVACY_CHECKED = "privacy_checked";
    private static final String KEY_FLAG = "flag";
    private static final String KEY_CURRENT_LANGUAGE = "current_language";
    private static final String KEY_SUPPORTED_LANGUAGE = "supported_language";
    private static final String KEY_EQ_INDEX_VALUE = "eq_index_value";
    private static final String KEY_EQ_INDEX_MASK = "eq_index_mask";
    private static final String KEY_SYNCING = "syncing";

    private static AppPref sInstance;

    private final SharedPreferences preferences;

    private AppPref(Context context) {
        preferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized void initialize(Context context) {
        // Each application start gets its own instance (tests start a new application each).
        sInstance = new AppPref(context.getApplicationContext());
    }

    public static AppPref getInstance() {
        return sInstance;
    }

    /** True while the privacy dialog is to be shown at start; true on a first run. */
    public boolean isPrivacyEnabled() {
        return preferences.getBoolean(KEY_PRIVACY_ENABLED, true);
    }

    public void setPrivacyEnabled(boolean enabled) {
        preferences.edit().putBoolean(KEY_PRIVACY_ENABLED, enabled).apply();
    }

    public boolean isPrivacyChecked() {
        return preferences.getBoolean(KEY_PRIVACY_CHECKED, false);
    }

    public void setPrivacyChecked(boolean checked) {
        preferences.edit().putBoolean(KEY_PRIVACY_CHECKED, checked).apply();
    }

    public boolean getFlag() {
        return preferences.getBoolean(KEY_FLAG, false);
    }

    public void setFlag(boolean flag) {
        preferences.edit().putBoolean(KEY_FLAG, flag).apply();
    }

    public int getCurrentLanguage() {
        return preferences.getInt(KEY_CURRENT_LANGUAGE, 0);
    }

    public void setCurrentLanguage(int language) {
        preferences.edit().putInt(KEY_CURRENT_LANGUAGE, language).apply();
    }

    /** The device's current language code, stored by {@link #setCurrentLanguage}. */
    public int getLanguageCode() {
        return getCurrentLanguage();
    }

    public void setSupportedLanguage(int mask) {
        preferences.edit().putInt(KEY_SUPPORTED_LANGUAGE, mask).apply();
    }

    /** The supported-language mask, stored by {@link #setSupportedLanguage}. */
    public int getLanguageIndex() {
        return preferences.getInt(KEY_SUPPORTED_LANGUAGE, 0);
    }

    public int getEqIndexValue() {
        return preferences.getInt(KEY_EQ_INDEX_VALUE, 0);
    }

    public void setEqIndexValue(int value) {
        preferences.edit().putInt(KEY_EQ_INDEX_VALUE, value).apply();
    }

    /** The EQ index mask, as the device reports it in its index flags. */
    public void setEqIndexFlags(short flags) {
        preferences.edit().putInt(KEY_EQ_INDEX_MASK, flags & 0xFFFF).apply();
    }

    public int getEqIndexMask() {
        return preferences.getInt(KEY_EQ_INDEX_MASK, 0);
    }

    public void setSyncing(boolean syncing) {
        preferences.edit().putBoolean(KEY_SYNCING, syncing).apply();
    }
}
