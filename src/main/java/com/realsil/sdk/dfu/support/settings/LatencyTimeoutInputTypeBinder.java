/*
 * Limits the latency-timeout edit box to numeric input; GattSettingsFragment attaches the shared
 * INSTANCE to that field.
 */
package com.realsil.sdk.dfu.support.settings;

import android.text.InputType;
import android.widget.EditText;

import androidx.preference.EditTextPreference;

import java.util.Objects;

public final class LatencyTimeoutInputTypeBinder implements EditTextPreference.OnBindEditTextListener {
    public static final LatencyTimeoutInputTypeBinder INSTANCE;

    static {
        INSTANCE = new LatencyTimeoutInputTypeBinder();
    }

    @Override 
    public final void onBindEditText(EditText editText) {
        Objects.requireNonNull(editText, "editText");
        // The number class with no sign or decimal flag asks for a whole-number keyboard.
        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
    }
}
