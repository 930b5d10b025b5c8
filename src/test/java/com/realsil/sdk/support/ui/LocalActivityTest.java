/*
 * Checks LocalActivity's two content pages, chosen by the intent action, and its back-press and
 * progress-dialog timing. open() first proves that the manifest routes each action to
 * LocalActivity, then builds the activity from an explicit intent. The row checks read each row's
 * TextViews by id. The dependence test compares the shown versions with the Maven poms on disk, so
 * the working directory must have ../libs/pom.xml and ../pom.xml beside it.
 */
package com.realsil.sdk.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.realsil.android.bbproapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LocalActivityTest {

    /** Opens LocalActivity the way the callers do: an implicit intent with the action. */
    private static LocalActivity open(String action) {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action);
        // A null action gives an intent with no action. That skips the manifest check and
        // exercises the activity's default page.
        if (action != null) {
            // resolveActivity consults the manifest's intent filters. If nothing matches, it
            // returns null and the next line fails the test with an exception.
            ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
            assertEquals(LocalActivity.class.getName(), info.activityInfo.name);
        }
        // The class is set only after the check, so the check still goes through the intent
        // filters and buildActivity still gets a concrete class.
        intent.setClass(app, LocalActivity.class);
        return Robolectric.buildActivity(LocalActivity.class, intent).setup().get();
    }

    private static String text(ViewGroup row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String title(LocalActivity activity) {
        return ((Toolbar) activity.findViewById(R.id.toolbar_actionbar)).getTitle().toString();
    }

    @Test
    public void dependencePageListsTheBuiltLibrariesWithVersionAndLicence() throws Exception {
        LocalActivity activity = open("rtk.action.local.DEPENDENCE_INFO");
        assertEquals(activity.getString(R.string.rtk_title_dependences_library), title(activity));
        ViewGroup rows = activity.findViewById(R.id.ll_local_rows);
        assertEquals(16, rows.getChildCount());
        // Replaces the ${kotlin.version} placeholder in the libs pom with the parent pom's value,
        // so every compared version is a literal.
        String libs = new String(Files.readAllBytes(Paths.get("../libs/pom.xml")))
                .replace("${kotlin.version}", first("<kotlin.version>([^<]+)<", new String(Files.readAllBytes(Paths.get("../pom.xml")))));
        for (int i = 0; i < rows.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) rows.getChildAt(i);
            // tvAppName holds group:artifact, e.g. androidx.core:core. Both parts are quoted into
            // a regex that needs the groupId, artifactId and version tags written back to back,
            // with no whitespace between them. A dependency not written that way fails the test.
            String[] ga = text(row, R.id.tvAppName).split(":");
            // the version shown is the one the build resolves
            String built = first("<groupId>" + Pattern.quote(ga[0]) + "</groupId><artifactId>" + Pattern.quote(ga[1])
                    + "</artifactId><version>([^<]+)<", libs);
            assertEquals(activity.getString(R.string.rtk_dependence_version, built), text(row, R.id.tv_version_code));
            assertTrue(text(row, R.id.tv_copyright).matches("© .+ · .*License.*"));
            assertTrue(text(row, R.id.tv_description).length() > 0);
            assertTrue(row.findViewById(R.id.iv_app) != null);
        }
    }

    @Test
    public void deviceInfoIsTheDefaultAndShowsThePhonesFacts() {
        // Both the missing action and DEVICE_INFO must give the same device page.
        for (String action : new String[] {null, "rtk.action.local.DEVICE_INFO"}) {
            LocalActivity activity = open(action);
            assertEquals(activity.getString(R.string.rtk_title_device_info), title(activity));
            ViewGroup rows = activity.findViewById(R.id.ll_local_rows);
            // Six rows: row 0 holds the SDK level and row 4 the phone model, both taken from
            // Build.
            assertEquals(6, rows.getChildCount());
            ViewGroup sdk = (ViewGroup) rows.getChildAt(0);
            assertEquals(activity.getString(R.string.rtk_device_info_sdk), text(sdk, R.id.tv_title));
            assertEquals(String.valueOf(Build.VERSION.SDK_INT), text(sdk, R.id.tv_sub_title));
            assertEquals(Build.MODEL, text((ViewGroup) rows.getChildAt(4), R.id.tv_sub_title));
        }
    }

    private static String first(String regex, String s) {
        Matcher m = Pattern.compile(regex).matcher(s);
        assertTrue(regex, m.find());
        return m.group(1);
    }

    /** A screen that asks before it is left. */
    public static class ExitAskingActivity extends LocalActivity {
        @Override
        public boolean isBackpressInterrupted() {
            // Returning true makes Back ask through a dialog instead of finishing at once.
            return true;
        }
    }

    @Test
    public void backWaitsForTheExitDialogsOk() {
        ExitAskingActivity activity = Robolectric.buildActivity(ExitAskingActivity.class).setup().get();
        // Both the down and the up event are sent, because Back may be acted on when the key is
        // released. The looper is then idled so the dialog appears.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowLooper.idleMainLooper();
        assertFalse(activity.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The looper runs again so that whatever the OK click posted has happened before the
        // check.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void progressBarShownAgainKeepsItsOwnTimeout() {
        LocalActivity activity = open(null);
        // Timeline: the first dialog is shown at 0 ms with a 1000 ms timeout, the second at 600 ms
        // with its own 1000 ms. At 1200 ms the first timeout has passed, yet the dialog still
        // shows. At 1800 ms, past the second's 1600 ms, it is hidden.
        activity.showProgressBar("first", 1000);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        activity.showProgressBar("second", 1000);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertTrue(activity.progressDialog.isShowing());
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertFalse(activity.progressDialog.isShowing());
    }
}
