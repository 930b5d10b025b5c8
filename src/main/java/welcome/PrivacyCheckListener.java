/*
 * Saves the privacy checkbox state to AppPref each time it changes; one shared instance serves
 * every checkbox it is attached to.
 */
package welcome;

import android.widget.CompoundButton;

import app.config.AppPref;

public final class PrivacyCheckListener implements CompoundButton.OnCheckedChangeListener {

    public static final PrivacyCheckListener instance = new PrivacyCheckListener();

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        AppPref.getInstance().setPrivacyChecked(isChecked);
    }
}
