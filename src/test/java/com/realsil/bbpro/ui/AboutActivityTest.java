/*
 * Checks the About page: the version row shows the installed package's versionName, all three rows
 * fit on one page, the privacy row opens a dialog that its submit button closes, and the library
 * row starts LocalActivity with a set action.
 */
package com.realsil.bbpro.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.support.ui.LocalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppPref;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    @Test
    public void rowsShowTheVersionThePrivacyTextAndTheLibraries() throws Exception {
        // setupActivity runs create to resume, so the rows are laid out and have their heights.
        AboutActivity activity = Robolectric.setupActivity(AboutActivity.class);
        TextView version = activity.findViewById(R.id.itemVersion).findViewById(R.id.tv_sub_title);
        assertEquals(activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName,
                version.getText().toString());
        // each row is one row high, all three on the page
        int page = activity.getWindow().getDecorView().getHeight();
        // Each row must be laid out taller than zero and less than a third of the decor view's
        // height.
        for (int id : new int[] {R.id.itemVersion, R.id.itemPrivacy, R.id.itemLibrary}) {
            int height = activity.findViewById(id).getHeight();
            assertTrue(height > 0 && height < page / 3);
        }

        activity.findViewById(R.id.itemPrivacy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is the one the privacy click has just shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btnSubmit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        // Shown from About, the dialog only shows the text: the stored choice stays as it was.
        assertTrue(AppPref.getInstance().isPrivacyEnabled());

        activity.findViewById(R.id.itemLibrary).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Checked by component and by action: the intent names LocalActivity and carries the
        // dependence-info action.
        assertEquals(LocalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("rtk.action.local.DEPENDENCE_INFO", next.getAction());
    }
}
