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
    public void P0(String value) {
        super.P0(value);
        J();
    }

    @Override
    public CharSequence z() {
        CharSequence entry = L0();
        CharSequence summary = super.z();

        if (summary == null || entry == null) {
            return null;
        }

        summaryText = summary.toString();
        return summaryText.replace("{v}", entry);
    }

}
