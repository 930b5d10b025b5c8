/*
 * Shows a list preference whose summary has each "{v}" replaced by the label of the selected
 * entry, and refreshes that summary whenever a value is set.
 */
package com.realsil.sdk.support.settings;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.ListPreference;

/**
 * you can display custom summary text, {v} means entry
 */
public class RtkListPreference extends ListPreference {

    public String summaryText = null;

    public RtkListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RtkListPreference(Context context) {
        super(context);
    }

    @Override
    public void setValue(String value) {
        super.setValue(value);
        // notifyChanged makes the preference rebind, so getSummary runs again with the new entry.
        notifyChanged();
    }

    @Override
    public CharSequence getSummary() {
        CharSequence entry = getEntry();
        CharSequence summary = super.getSummary();

        // Without a summary or a selected entry nothing is shown; "Mode: {v}" with entry "Fast"
        // gives "Mode: Fast".
        if (summary == null || entry == null) {
            return null;
        }

        summaryText = summary.toString();
        return summaryText.replace("{v}", entry);
    }

}
