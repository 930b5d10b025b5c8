/*
 * Drives EQActivity's equalizer page for flow mechanism 0 through touches, clicks and menu items.
 * Each test polls with waitFor until three things agree: the EQ bytes the earbuds hold, the Room
 * row stored for that device's address and the seek bars. The tests cover dragging a band,
 * presets, reset to a newly synced default, picking an EQ index, a second visit, a sync that
 * finishes while the page is stopped, another device's stored row, and the page's view being
 * recreated.
 */
package app.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static app.equalizer.EqTestSupport.dragToTop;
import static host.Waits.waitFor;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.bbpro.equalizer.EqModelClient;
import com.realsil.sdk.bbpro.model.AudioEq;
import com.realsil.sdk.core.utility.DataConverter;
import com.realsil.sdk.support.view.AdvVeriticalSeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import app.config.AppPref;
import app.equalizer.db.RealtimeEqEntity;
import app.zennero.EqSyncManager;
import earbuds.Earbuds;

/** The realtime equalizer (flow mechanism 0) against the earbuds stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerFragmentTest {
    /**
     * JUnit makes a new test instance per test, so each test gets its own fixture and earbuds.
     */
    private final EqTestSupport eq = new EqTestSupport();

    @After
    public void tearDown() {
        eq.close();
    }

    private double[] earbudsGains() {
        // Decodes the earbuds' current realtime EQ bytes into ten gains, so index 2 is the band
        // under seekbar_3.
        return EqModelClient.getInstance().decodeZenneRo2((byte) 3, eq.earbuds.realtimeEq).getGains();
    }

    private RealtimeEqEntity storedRow() {
        // Runs on a worker thread through the fixture and fetches the row stored under this test's
        // device address.
        return eq.query(() -> eq.db().realtimeEqDao().getByAddress(eq.earbuds.getDevice().getAddress()));
    }

    private AdvVeriticalSeekBar bar(int id) {
        return eq.activity.findViewById(id);
    }

    @Test
    public void releasedBarSendsAllGainsAndStoresThem() {
        eq.connect("00:11:22:33:44:01", 0);
        eq.open();
        // The band starts flat, so the later 12 can only come from the drag.
        assertEquals(0, bar(R.id.seekbar_3).getGain());

        dragToTop(bar(R.id.seekbar_3));
        // Waiting on the earbuds' bytes, not the bar, proves the new gain was actually sent.
        waitFor(() -> earbudsGains()[2] == 12);

        // Only the third band changed, yet all ten gains arrive together.
        assertArrayEquals(new double[]{0, 0, 12, 0, 0, 0, 0, 0, 0, 0}, earbudsGains(), 0);
        // The stored row must hold the earbuds' exact bytes as hex in customizeEqData1, which is
        // written after the send.
        waitFor(() -> DataConverter.bytes2Hex(eq.earbuds.realtimeEq).equals(storedRow().getCustomizeEqData1()));
        assertEquals(12, bar(R.id.seekbar_3).getGain());
        // eqIndexSupported is not set in this test, and the EQ index row stays hidden.
        assertEquals(View.GONE, eq.activity.findViewById(R.id.rl_dsp_index).getVisibility());
    }

    @Test
    public void secondVisitAfterTheFirstIsClosedShowsTheBars() {
        eq.connect("00:11:22:33:44:04", 0);
        eq.open();
        // The first activity is fully torn down before a new one opens.
        eq.controller.pause().stop().destroy();

        eq.open();
        assertEquals(View.VISIBLE, bar(R.id.seekbar_10).getVisibility());
    }

    @Test
    public void syncEndingAfterTheScreenIsLeftReloadsTheBarsOnReturn() {
        eq.connect("00:11:22:33:44:05", 0);
        eq.open();
        // Kept so a later lookup can show that the page was replaced.
        Fragment before = eq.activity.getSupportFragmentManager().findFragmentByTag("EqualizerFragment");
        Shadows.shadowOf(eq.activity).clickMenuItem(R.id.action_sync);
        eq.controller.pause().stop(); // the user leaves while the sync runs
        // The sync is allowed to end while the activity is stopped.
        waitFor(() -> !EqSyncManager.getInstance(eq.app).isProcessing());

        eq.controller.restart().start().resume();
        // A different fragment under the same tag shows the page was rebuilt on return.
        waitFor(() -> eq.activity.getSupportFragmentManager().findFragmentByTag("EqualizerFragment") != before);
        assertEquals(View.VISIBLE, bar(R.id.seekbar_10).getVisibility());
    }

    @Test
    public void presetSendsItsGainsAndResetSendsTheSyncedDefault() {
        eq.connect("00:11:22:33:44:02", 0);
        eq.open();
        RecyclerView presets = eq.activity.findViewById(R.id.gain_list);
        // The wait watches the first gain reaching 5.5, the value this preset sends for band 1.
        presets.findViewHolderForAdapterPosition(2).itemView.performClick();
        waitFor(() -> earbudsGains()[0] == 5.5);

        assertArrayEquals(EqPreset.PRESET_2, earbudsGains(), 0);
        // Bar 2 showing 4 marks that the bars redrew from the preset.
        waitFor(() -> bar(R.id.seekbar_2).getGain() == 4);

        // the earbuds get another default; the sync menu loads it
        eq.earbuds.realtimeDefaultEq = Earbuds.eqData(AudioEq.DEFAULT_FREQ, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
        Shadows.shadowOf(eq.activity).clickMenuItem(R.id.action_sync);
        waitFor(() -> !EqSyncManager.getInstance(eq.app).isProcessing());

        // Reset must send the default that the sync just loaded, not the one present when the page
        // opened.
        eq.activity.findViewById(R.id.button_reset).performClick();
        waitFor(() -> Arrays.equals(eq.earbuds.realtimeDefaultEq, eq.earbuds.realtimeEq));

        String defaultHex = DataConverter.bytes2Hex(eq.earbuds.realtimeDefaultEq);
        // customizeEqData2 holds the default and customizeEqData1 the current EQ; after reset,
        // both equal the default's hex.
        waitFor(() -> defaultHex.equals(storedRow().getCustomizeEqData2()));
        assertEquals(defaultHex, storedRow().getCustomizeEqData1());
        // Every band of the new default is 1, so bar 1 shows 1.
        assertEquals(1, bar(R.id.seekbar_1).getGain());
    }

    @Test
    public void pickedEqIndexIsSetAndShownByName() {
        eq.connect("00:11:22:33:44:03", 0);
        // Set after connect but before open, so the page's sync sees index support.
        eq.earbuds.eqIndexSupported = true;
        eq.open();
        TextView indexName = eq.activity.findViewById(R.id.text_eq_index);
        assertEquals("Custom EQ 1", indexName.getText().toString());
        // With the starting index, the mask view is shown over the page.
        assertEquals(View.VISIBLE, eq.activity.findViewById(R.id.view_mask).getVisibility());

        eq.activity.findViewById(R.id.rl_dsp_index).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView list = dialog.findViewById(R.id.listview);
        // the earbuds offer EQ off, custom 1, built-in 1, realtime 1 and 2
        assertEquals(5, list.getAdapter().getItemCount());
        // Position 3 in that order is realtime EQ 1; the test expects the earbuds' index to become
        // 0x0200 once it is picked.
        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        waitFor(() -> eq.earbuds.eqIndex == 0x0200);

        // The name is checked only after the mask hides, so the page has finished reacting to the
        // new index.
        waitFor(() -> eq.activity.findViewById(R.id.view_mask).getVisibility() == View.GONE);
        assertEquals("Realtime EQ 1", indexName.getText().toString());
    }

    /** A row stored for other earbuds at the same sample rate is kept when this device's row changes. */
    @Test
    public void anotherDevicesStoredRowIsKept() {
        eq.connect("00:11:22:33:44:05", 0);
        String other = "00:11:22:33:44:99";
        eq.query(() -> {
            // The other device's row uses the same (byte) 3 as this device's rows. Its data fields
            // hold 0102, which would change if saving this device's row touched it.
            eq.db().realtimeEqDao().insert(new RealtimeEqEntity(other, (byte) 3, "00", "0102", "0102"));
            return null;
        });
        eq.open();
        dragToTop(bar(R.id.seekbar_3));
        waitFor(() -> earbudsGains()[2] == 12);
        waitFor(() -> DataConverter.bytes2Hex(eq.earbuds.realtimeEq).equals(storedRow().getCustomizeEqData1()));

        RealtimeEqEntity kept = eq.query(() -> eq.db().realtimeEqDao().getByAddress(other));
        assertEquals("0102", kept.getCustomizeEqData1());
    }

    /** The page's view destroyed and created again (detach, attach) still follows the earbuds' reports. */
    @Test
    public void viewCreatedAgainStillHearsTheEarbudsReports() {
        eq.connect("00:11:22:33:44:06", 0);
        eq.earbuds.eqIndexSupported = true;
        eq.open();
        FragmentManager fragments = eq.activity.getSupportFragmentManager();
        Fragment page = fragments.findFragmentByTag("EqualizerFragment");
        // commitNow applies each step at once, so the view is destroyed before attach creates it
        // again.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        ShadowLooper.idleMainLooper();
        View mask = eq.activity.findViewById(R.id.view_mask);
        assertEquals(View.VISIBLE, mask.getVisibility());

        // a realtime index is stored; the earbuds' DSP report makes the page show it
        AppPref.getInstance().setEqIndexValue(0x0200);
        // The report is sent again on every poll, so the test doesn't depend on when the recreated
        // view starts listening.
        waitFor(() -> {
            eq.earbuds.sendEvent(0x0203, eq.earbuds.dspParams);
            return mask.getVisibility() == View.GONE;
        });
    }
}
