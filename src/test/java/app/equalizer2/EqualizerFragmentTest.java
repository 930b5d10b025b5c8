/*
 * Drives the indexed equalizer page under Robolectric against a connected Earbuds object and
 * checks that each UI action reaches the earbuds, comes back into the view and is stored in the
 * Room tables. Each test connects through the shared EqTestSupport with its own device address and
 * flow mechanism 1, then opens the page and acts on a view. It then polls with waitFor until the
 * earbuds' field, the view and the database row all agree. The helper is closed after every test.
 */
package app.equalizer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static app.equalizer.EqTestSupport.dragToTop;
import static host.Waits.waitFor;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.bbpro.GarbeTraManager;
import com.realsil.sdk.bbpro.equalizer.EqModelClient;
import com.realsil.sdk.core.utility.DataConverter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.equalizer.EqTestSupport;
import earbuds.Earbuds;

/** The indexed equalizer (flow mechanism 1) against the earbuds stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EqualizerFragmentTest {
    /**
     * JUnit builds a new test instance per test method, so every test gets its own helper with its
     * own activity, earbuds and database handles.
     */
    private final EqTestSupport eq = new EqTestSupport();

    @After
    public void tearDown() {
        // An @After method runs whether the test passed or failed, so the helper is always closed
        // before the next test connects.
        eq.close();
    }

    @Test
    public void switchTurnsEqOffAndShowsTheStateReadBack() {
        eq.connect("00:11:22:33:44:11", 1);
        eq.open();
        SwitchCompat eqSwitch = eq.activity.findViewById(R.id.switch_equalizer);
        assertTrue(eqSwitch.isChecked());

        // The click does not flip the shown state at once: the test waits first for the earbuds to
        // record state 0, and then for the switch to show the state read back.
        eqSwitch.performClick();
        waitFor(() -> eq.earbuds.eqState == 0);

        waitFor(() -> !eqSwitch.isChecked());
        // With the equalizer off, the mask view is shown over the band controls.
        assertEquals(View.VISIBLE, eq.activity.findViewById(R.id.maskView).getVisibility());
        // The per-address status row must also hold state 0, so the read-back state was persisted
        // as well as shown.
        assertEquals(0, (int) eq.query(() -> eq.db().eqIndexStatusDao()
                .getByAddress(eq.earbuds.getDevice().getAddress()).getEqState()));
    }

    @Test
    public void selectedEntryGetsItsParametersAndABarChangesThem() {
        eq.connect("00:11:22:33:44:12", 1);
        eq.open();
        RecyclerView entries = eq.activity.findViewById(R.id.gain_list);
        // The connected earbuds offer two entries: position 0 is Bass and position 1 is Vocal.
        assertEquals(2, entries.getAdapter().getItemCount());
        TextView vocal = entries.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.name);
        assertEquals("Vocal", vocal.getText().toString());

        ((View) vocal.getParent()).performClick();
        // The stored selection is checked only after the earbuds hold entry 1, because the row is
        // updated from what they report.
        waitFor(() -> eq.earbuds.eqEntry == 1);
        String address = eq.earbuds.getDevice().getAddress();
        waitFor(() -> eq.query(() -> eq.db().eqIndexStatusDao().getByAddress(address).getEqEntryIndex()) == 1);
        // the Vocal entry has five bands
        waitFor(() -> eq.activity.findViewById(R.id.seekbar_6).getVisibility() == View.GONE);
        // Band 3's gain of 3 comes from the Vocal parameters read back from the earbuds, not from
        // a default.
        assertEquals(3, ((com.realsil.sdk.support.view.AdvVeriticalSeekBar) eq.activity.findViewById(R.id.seekbar_3)).getGain());

        // Dragging band 2's bar to its top sets a gain of 12. Decoding the entry's bytes with its
        // sample rate then shows 12 at gains index 1, the second band.
        dragToTop(eq.activity.findViewById(R.id.seekbar_2));
        Earbuds.EqEntry entry = eq.earbuds.eqEntries.get(1);
        waitFor(() -> EqModelClient.getInstance().decodeZenneRo2(entry.sampleRate, entry.data).getGains()[1] == 12);

        // The stored customize data must equal the hex form of the earbuds' bytes for that entry.
        waitFor(() -> DataConverter.bytes2Hex(entry.data)
                .equals(eq.query(() -> eq.db().eqIndexDao().getByAddressAndIndex(address, 1)).getCustomizeEqData()));
        // This is an identity comparison: the entry's data was replaced by a new array, not
        // written into the default array.
        assertFalse(entry.data == entry.defaultData);
    }

    @Test
    public void eachChosenEntryIsShownAndABarChangesIt() {
        eq.connect("00:11:22:33:44:13", 1);
        eq.open();
        RecyclerView entries = eq.activity.findViewById(R.id.gain_list);
        EqualizerFragment page = (EqualizerFragment) eq.activity.getSupportFragmentManager().findFragmentByTag("EqualizerFragment2");
        // Alternating between the entries checks that every switch reloads the parameters, not
        // only the first selection. The loop ends on Vocal, which the drag below changes.
        for (int entry : new int[]{1, 0, 1, 0, 1}) {
            entries.findViewHolderForAdapterPosition(entry).itemView.performClick();
            // Waiting for the progress dialog to close as well keeps the next click from landing
            // while the entry is still loading.
            waitFor(() -> eq.earbuds.eqEntry == entry && !page.progressDialog.isShowing());

            assertEquals(entry, page.gainAdapter.getSelectedEntry().getEqIndex());
            // Bass has ten bands, Vocal five
            assertEquals(entry == 0, eq.activity.findViewById(R.id.seekbar_6).getVisibility() == View.VISIBLE);
        }
        dragToTop(eq.activity.findViewById(R.id.seekbar_2));
        Earbuds.EqEntry vocal = eq.earbuds.eqEntries.get(1);
        waitFor(() -> EqModelClient.getInstance().decodeZenneRo2(vocal.sampleRate, vocal.data).getGains()[1] == 12);
    }

    /** The page's view destroyed and created again (detach, attach) hears the earbuds' reports again. */
    @Test
    public void viewCreatedAgainRegistersForTheEarbudsReports() {
        eq.connect("00:11:22:33:44:14", 1);
        eq.open();
        FragmentManager fragments = eq.activity.getSupportFragmentManager();
        EqualizerFragment page = (EqualizerFragment) fragments.findFragmentByTag("EqualizerFragment2");
        // Detach destroys the fragment's view but keeps the fragment, and attach creates the view
        // again.
        fragments.beginTransaction().detach(page).commitNow();
        fragments.beginTransaction().attach(page).commitNow();
        // The fragment's callback must be back in the manager's callback list after its view is
        // created again.
        waitFor(() -> GarbeTraManager.getInstance(eq.app).managerCallbacks.contains(page.managerCallback));
    }
}
