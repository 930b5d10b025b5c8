/*
 * Opens SettingsActivity on the DFU dev and GATT tabs and drives the AES key preference through
 * its dialog. The test types the same hex byte into each of the 32 fields, confirms, and then
 * checks the toast, the stored preference and the summary. A bad byte leaves the stored key as it
 * was. A good one is stored and shown, and a newly opened dev tab shows it too.
 */
package com.realsil.sdk.dfu.support.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.realsil.sdk.dfu.support.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DfuSettingsTest {

    /**
     * The AES key dialog of the DFU dev and GATT tabs: a bad key is refused, a good one is stored,
     * shown, and shown again when the settings open anew.
     */
    @Test
    public void aesKeyIsCheckedAndStored() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // Each tab gets a different byte, so the second pass proves it replaced the key stored by
        // the first.
        int[] tabs = {SettingsHelper.PREF_DFU_DEV, SettingsHelper.PREF_DFU_GATT};
        String[] goodBytes = {"A5", "5A"};
        for (int i = 0; i < tabs.length; i++) {
            EncryptPreference key = aesKeyOf(tabs[i]);
            // Read before the bad entry, so the check holds whether or not a key was already
            // stored.
            String before = prefs.getString(SettingsHelper.KEY_DFU_AES_KEY, null);

            enterKey(key, "ZZ");
            assertEquals("非法的key", ShadowToast.getTextOfLatestToast());
            assertEquals(before, prefs.getString(SettingsHelper.KEY_DFU_AES_KEY, null));

            enterKey(key, goodBytes[i]);
            // 32 copies of the byte, for example A5 repeated to 64 characters, which is how the
            // key is stored and shown.
            String good = new String(new char[32]).replace("\0", goodBytes[i]);
            assertEquals(good, prefs.getString(SettingsHelper.KEY_DFU_AES_KEY, null));
            assertEquals(good, key.getSummary().toString());
            // A freshly opened dev tab shows the key stored from either tab, so both tabs read one
            // preference key.
            assertEquals(good, aesKeyOf(SettingsHelper.PREF_DFU_DEV).getSummary().toString());
        }
    }

    private static EncryptPreference aesKeyOf(int tab) {
        // The preferencesIndicator extra selects which tab the activity shows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class)
                .putExtra("preferencesIndicator", tab);
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        // Idling lets the fragment transaction commit, so getFragments holds the preference
        // fragment.
        shadowOf(Looper.getMainLooper()).idle();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().getFragments().get(0);
        return fragment.findPreference(SettingsHelper.KEY_DFU_AES_KEY);
    }

    private static void enterKey(EncryptPreference preference, String hexByte) {
        preference.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < 32; i++) {
            // The 32 fields are looked up by their resource names key0 to key31.
            int id = dialog.getContext().getResources().getIdentifier("key" + i, "id", dialog.getContext().getPackageName());
            ((EditText) dialog.findViewById(id)).setText(hexByte);
        }
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling runs the work the positive button posted, such as the toast.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
