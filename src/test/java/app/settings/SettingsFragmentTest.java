/*
 * Drives the device settings page under Robolectric against connected Earbuds and checks that each
 * row's change is sent, stored on the earbuds and shown again from their report. setUp clears both
 * sync singletons, pairs earbuds with a language mask, language and flow mechanism, and connects
 * them through GarbeTraManager. It then waits for the link and the stored mask, builds
 * SettingsActivity and waits for the device sync to end, so every test starts with filled rows.
 * Helpers find rows, read subtitles, pick from the latest dialog's list and rerun the sync from
 * the menu.
 */
package app.settings;

import static host.Waits.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.realsil.android.bbproapplication.R;
import com.realsil.bbpro.database.MyRoomDatabase;
import com.realsil.bbpro.equalizer.EQActivity;
import com.realsil.bbpro.ui.settings.SettingsActivity;
import com.realsil.sdk.bbpro.GarbeTraManager;
import com.realsil.sdk.support.view.SettingsItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.config.AppPref;
import app.equalizer.db.EqIndexDao;
import app.equalizer.db.EqIndexEntity;
import app.garbetra.sync.DeviceSyncManager;
import app.garbetra.sync.GarbeTraSyncManager;
import earbuds.Earbuds;
import sync.StateChangeListener;

/** The device settings page against the earbuds stand-in: each row's value read back from them. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    private Application app;
    private Earbuds earbuds;
    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper();
        // Both instances are cleared so that the getInstance calls below do not reuse the managers
        // of an earlier test's application.
        GarbeTraSyncManager.instance = null;
        DeviceSyncManager.instance = null;
        // the connected page's sync stores the language and the supported-language mask
        GarbeTraSyncManager.getInstance(app);
        earbuds = Earbuds.pair("Buds", "00:11:22:33:44:55");
        // Mask 0x0007 gives three supported languages, the three entries the language dialog
        // lists. Language 1 is shown as English.
        earbuds.supportedLanguages = 0x0007;
        earbuds.language = 1;
        earbuds.eqFlowMechanism = 2;
        GarbeTraManager manager = GarbeTraManager.getInstance(app);
        manager.connect(earbuds.getDevice());
        // The stored language index equals the mask 0x0007 only once the connected sync has stored
        // it, so the page is built after that.
        waitFor(() -> manager.getConnState() == 512 && AppPref.getInstance().getLanguageIndex() == 0x0007);
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        fragment = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentByTag(SettingsFragment.Companion.fragmentTag());
        // The rows are checked only after the page's own sync has read every value.
        waitFor(() -> !DeviceSyncManager.instance.isSyncing());
    }

    @After
    public void tearDown() {
        earbuds.turnOff();
        // Destroys the sync manager that setUp created, so its work does not carry into the next
        // test.
        GarbeTraSyncManager.instance.destroy();
    }

    private SettingsItem row(int id) {
        return activity.findViewById(id);
    }

    private String subtitle(int id) {
        return row(id).subTextView.getText().toString();
    }

    private ListView shownList() {
        // Idling the main looper first lets the dialog opened by a click be shown before the
        // latest dialog is taken.
        ShadowLooper.idleMainLooper();
        return ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
    }

    private void pick(int position) {
        // The position is also passed as the item id, with no item view.
        shownList().performItemClick(null, position, position);
    }

    private void sync() {
        shadowOf(activity).clickMenuItem(R.id.action_sync);
        ShadowLooper.idleMainLooper();
        // Returns only after the sync has read every value again, so callers can assert on the
        // subtitles at once.
        waitFor(() -> !DeviceSyncManager.instance.isSyncing());
    }

    @Test
    public void renameIsReadBackFromTheEarbuds() {
        assertEquals("Buds", subtitle(R.id.itemName));
        row(R.id.itemName).performClick();
        ShadowLooper.idleMainLooper();
        // The rename dialog is a child fragment of the page, found by its tag.
        Fragment dialog = fragment.getChildFragmentManager().findFragmentByTag("SetNameDialogFragment");
        ((EditText) dialog.requireView().findViewById(R.id.et_change_name)).setText("Studio");
        dialog.requireView().findViewById(R.id.bt_change_name).performClick();
        waitFor(() -> subtitle(R.id.itemName).equals("Studio"));
        // Only the BR/EDR name changes; the LE name keeps its paired value.
        assertEquals("Studio", earbuds.brEdrName);
        assertEquals("Buds", earbuds.leName);
    }

    @Test
    public void languageIsSetAndReadBack() {
        assertEquals("English", subtitle(R.id.itemLanguage));
        row(R.id.itemLanguage).performClick();
        // the supported-language mask 0x7 offers English, Chinese, French
        assertEquals(3, shownList().getCount());
        // List position 2 is French, and the earbuds store language 3. With setUp's language 1
        // shown as English, list positions are one less than language values for this mask.
        pick(2);
        waitFor(() -> subtitle(R.id.itemLanguage).equals("French"));
        assertEquals(3, earbuds.language);
    }

    @Test
    public void channelChangeIsReadBack() {
        assertEquals("Left / Right", subtitle(R.id.itemRwsChannel));
        row(R.id.itemRwsChannel).performClick();
        // Position 1 ("Right / Left") leaves 0x21 on the earbuds, and position 0 brings back 0x12.
        pick(1);
        waitFor(() -> subtitle(R.id.itemRwsChannel).equals("Right / Left"));
        assertEquals(0x21, earbuds.rwsChannel);
        row(R.id.itemRwsChannel).performClick();
        pick(0);
        waitFor(() -> subtitle(R.id.itemRwsChannel).equals("Left / Right"));
        assertEquals(0x12, earbuds.rwsChannel);
    }

    /** The two channels the swap reaches, the current one checked; picking it sends nothing. */
    @Test
    public void channelDialogSendsOnlyThePickOfTheOtherChannel() {
        row(R.id.itemRwsChannel).performClick();
        assertEquals(2, shownList().getCount());
        // The current channel, "Left / Right", is the checked item at position 0.
        assertEquals(0, shownList().getCheckedItemPosition());
        pick(0);
        // a swap sent for that pick would reach the earbuds before the sync reads the channel
        sync();
        // After the sync the earbuds still hold 0x12, and the row still shows it.
        assertEquals(0x12, earbuds.rwsChannel);
        assertEquals("Left / Right", subtitle(R.id.itemRwsChannel));
    }

    @Test
    public void channelRowRefusesWhileItsSyncStepRuns() {
        // Marks the channel step of the device sync as running.
        DeviceSyncManager.instance.setSyncStep(DeviceSyncManager.rwsChannelStep, false);
        row(R.id.itemRwsChannel).performClick();
        ShadowLooper.idleMainLooper();
        // While that step runs, the row opens no dialog and shows the processing toast instead.
        assertNull(fragment.getChildFragmentManager().findFragmentByTag("ChannelRwsChannelDialogFragment"));
        assertEquals("Processing…", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gamingModeSwitchFollowsTheEarbuds() {
        SwitchCompat gaming = activity.findViewById(R.id.switchGamingMode);
        assertTrue(!gaming.isChecked());
        gaming.performClick();
        // The manager's device info holds what the earbuds report, so this waits for the read-back
        // and not only for the click.
        waitFor(() -> GarbeTraManager.getInstance(app).getDeviceInfo().getGamingModeState() == 1);
        assertEquals(1, earbuds.gamingMode);
        assertTrue(gaming.isChecked());
    }

    @Test
    public void syncMenuReadsTheEarbudsAgain() {
        // Only the earbuds' value changes and nothing is reported, so the new name can appear only
        // through the menu sync.
        earbuds.brEdrName = "Renamed";
        sync();
        assertEquals("Renamed", subtitle(R.id.itemName));
    }

    /** The page's view destroyed and created again (detach, attach) still shows what the earbuds report. */
    @Test
    public void viewCreatedAgainStillFollowsTheEarbuds() {
        FragmentManager fragments = activity.getSupportFragmentManager();
        // Destroys the page's view and creates it again before the sync, so the new view must
        // still receive the sync's values.
        fragments.beginTransaction().detach(fragment).commitNow();
        fragments.beginTransaction().attach(fragment).commitNow();
        earbuds.brEdrName = "Renamed";
        sync();
        assertEquals("Renamed", subtitle(R.id.itemName));
    }

    /** A pager marks the page visible while it has no view (detached): the page waits for its onResume. */
    @Test
    public void markedVisibleWithoutItsViewIsNoCrash() {
        FragmentManager fragments = activity.getSupportFragmentManager();
        fragments.beginTransaction().detach(fragment).commitNow();
        // The hint is set while the page has no view. Attaching afterwards must not crash, and
        // must show the name.
        fragment.setUserVisibleHint(true);
        fragments.beginTransaction().attach(fragment).commitNow();
        assertEquals("Buds", subtitle(R.id.itemName));
    }

    /** The OTA-info step ends on the earbuds' report (IC type decoded), not on its 5 s timeout. */
    @Test
    public void otaInfoStepEndsOnTheEarbudsReport() {
        earbuds.icType = 5;
        // Index 0 holds the time the OTA-info step began, and index 1 holds the time of the first
        // state change after it.
        long[] otaStep = new long[2];
        DeviceSyncManager.instance.addStateChangeListener(new StateChangeListener() {
            @Override
            public void onStateChanged(int state) {
                if (state == DeviceSyncManager.otaInfoStep) {
                    otaStep[0] = System.currentTimeMillis();
                } else if (otaStep[0] != 0 && otaStep[1] == 0) {
                    otaStep[1] = System.currentTimeMillis();
                }
            }
        });
        sync();
        assertEquals(5, GarbeTraManager.getInstance(app).getDeviceInfo().getIcType());
        // A gap under 5000 ms shows the step ended on the report and not on its 5 s timeout.
        assertTrue(otaStep[0] != 0 && otaStep[1] - otaStep[0] < 5000);
    }

    @Test
    public void cleanDataEmptiesTheStoredEqEntries() throws Exception {
        EqIndexDao dao = MyRoomDatabase.getDatabase(app).eqIndexDao();
        AtomicReference<List<EqIndexEntity>> rows = new AtomicReference<>();
        // Room by default refuses queries on the main thread, so the DAO calls run on a separate
        // thread that is joined before the asserts.
        Thread insert = new Thread(() -> {
            dao.insert(new EqIndexEntity("00:11:22:33:44:55", 1, "", (byte) 3, "01", "01"));
            rows.set(dao.getAllByAddress("00:11:22:33:44:55"));
        });
        insert.start();
        insert.join();
        assertEquals(1, rows.get().size());
        row(R.id.itemCleanData).performClick();
        // The page's progress dialog closes when the clean-up has finished.
        waitFor(() -> !fragment.progressDialog.isShowing());
        Thread read = new Thread(() -> rows.set(dao.getAllByAddress("00:11:22:33:44:55")));
        read.start();
        read.join();
        assertEquals(0, rows.get().size());
    }

    @Test
    public void eqRowOpensTheEqualizerWithTheFlowMechanism() {
        row(R.id.itemEq).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(EQActivity.class.getName(), started.getComponent().getClassName());
        // Flow mechanism 2 comes from setUp; a missing extra would read as the default 0.
        assertEquals(2, started.getIntExtra(EQActivity.EXTRA_KEY_FLOW_MECHANISM, 0));
    }
}
