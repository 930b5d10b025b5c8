/*
 * Limits the maximum-reconnect-times edit box to numeric input; GattSettingsFragment attaches the
 * shared INSTANCE when building its preferences.
 */
package com.realsil.sdk.dfu.support.settings;

import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

import java.util.Objects;

public final class MaxReconnectTimesInputTypeBinder implements EditTextPreference.OnBindEditTextListener {
    public static final MaxReconnectTimesInputTypeBinder INSTANCE;

    static {
        // One shared instance is enough because the binder keeps no state.
        INSTANCE = new MaxReconnectTimesInputTypeBinder();
    }

    @Override 
    public final void onBindEditText(EditText editText) {
        Objects.requireNonNull(editText, "editText");
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
