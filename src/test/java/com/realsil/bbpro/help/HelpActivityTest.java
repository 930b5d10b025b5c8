/*
 * Drives HelpActivity both from the settings page's TTS row and from a direct launch. The intent
 * the settings page starts must bring up TtsHelpFragment with its title and text, and type 2 must
 * make the activity finish during setup.
 */
package com.realsil.bbpro.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.realsil.android.bbproapplication.R;
import com.realsil.bbpro.ui.settings.SettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.ui.fragment.TtsHelpFragment;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    /**
     * Builds HelpActivity with the type in EXTRA_TYPE and runs it through setup, from create to
     * resume.
     */
    private static ActivityController<HelpActivity> launch(int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpActivity.class)
                .putExtra(HelpActivity.EXTRA_TYPE, type);
        return Robolectric.buildActivity(HelpActivity.class, intent).setup();
    }

    @Test
    public void ttsRowOfTheSettingsPageOpensTheTtsHelp() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.itemTts).performClick();
        // The click only records the intent, and the activity is then built from that same intent,
        // so it carries whatever extras the settings page set.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), next.getComponent().getClassName());

        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, next).setup().get();
        assertFalse(activity.isFinishing());
        // The fragment is looked up by its tag, so one added under another tag fails here.
        assertTrue(activity.getSupportFragmentManager()
                .findFragmentByTag(TtsHelpFragment.tag) instanceof TtsHelpFragment);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_actionbar);
        assertEquals(activity.getString(R.string.title_tts), toolbar.getTitle().toString());
        TextView content = activity.findViewById(R.id.tvTtsHelp);
        assertTrue(content.isShown());
        assertEquals(activity.getString(R.string.tts_help_content), content.getText().toString());
    }

    @Test
    public void otherTypeCloses() {
        // With type 2, setup already leaves the activity finishing.
        assertTrue(launch(2).get().isFinishing());
    }
}
