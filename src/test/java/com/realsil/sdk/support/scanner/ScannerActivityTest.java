/*
 * Opens ScannerActivity with two bonded devices on an enabled adapter and checks its list. Paired
 * devices sit under one header and found devices under another. A tapped row returns its device as
 * the result, and the menu items start and stop discovery. A scan filter set in the scanner's
 * settings screen narrows the list. The tall screen qualifier lets every row be laid out, so each
 * position has a view holder.
 */
package com.realsil.sdk.support.scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.preference.EditTextPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.core.bluetooth.scanner.ScannerParams;
import com.realsil.sdk.support.settings.SettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class ScannerActivityTest {
    private BluetoothAdapter adapter;
    private BluetoothDevice buds;
    private BluetoothDevice other;

    @Before
    public void pairTwoDevices() {
        adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        buds = bonded("00:11:22:33:44:55", "Buds");
        other = bonded("00:11:22:33:44:66", "Speaker");
        // Both devices are reported as bonded, so they fill the paired section.
        shadowOf(adapter).setBondedDevices(new HashSet<>(Arrays.asList(buds, other)));
    }

    private BluetoothDevice bonded(String address, String name) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        return device;
    }

    private ScannerActivity openScanner() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScannerActivity.class)
                .putExtra("scannerParams", new ScannerParams(32))
                .putExtra("SCAN_FILTER", true);
        ScannerActivity activity = Robolectric.buildActivity(ScannerActivity.class, intent).setup().get();
        // Idling 100 ms lets the activity start discovery and fill its list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static String rowText(RecyclerView list, int position, int id) {
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        // Id 0 means the row itself is the TextView, as in the header rows; any other id names a
        // TextView inside the row.
        return ((TextView) (id == 0 ? row : row.findViewById(id))).getText().toString();
    }

    @Test
    public void listsPairedAndFoundDevicesAndReturnsTheTappedOne() {
        ScannerActivity activity = openScanner();
        assertTrue(adapter.isDiscovering());
        BluetoothDevice found = adapter.getRemoteDevice("00:11:22:33:44:77");
        shadowOf(found).setName("Found");
        activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, found).putExtra(BluetoothDevice.EXTRA_RSSI, (short) -60));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        RecyclerView list = activity.findViewById(R.id.devices_list);
        // Five rows: the paired header, two paired devices, the available header and the found
        // device.
        assertEquals(5, list.getAdapter().getItemCount());
        assertEquals("Paired devices", rowText(list, 0, 0));
        assertEquals("Available devices", rowText(list, 3, 0));
        assertEquals("Found", rowText(list, 4, R.id.textview_name));
        View rssi = list.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.rssi);
        // Found devices show their signal strength.
        assertEquals(View.VISIBLE, rssi.getVisibility());

        shadowOf(activity).clickMenuItem(R.id.menu_stop);
        assertFalse(adapter.isDiscovering());
        shadowOf(activity).clickMenuItem(R.id.menu_scan);
        assertTrue(adapter.isDiscovering());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));

        // The two paired rows may come in either order, so the row is picked by name.
        int budsRow = "Buds".equals(rowText(list, 1, R.id.textview_name)) ? 1 : 2;
        list.findViewHolderForAdapterPosition(budsRow).itemView.performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // Tapping finishes the activity with RESULT_OK and returns the device in the device extra.
        assertEquals(buds, shadowOf(activity).getResultIntent().getParcelableExtra("device"));
    }

    @Test
    public void scanFilterSetInItsSettingsScreenNarrowsTheList() {
        ScannerActivity scanner = openScanner();
        shadowOf(scanner).clickMenuItem(R.id.menu_scan_filter);
        ShadowActivity.IntentForResult request = shadowOf(scanner).getNextStartedActivityForResult();
        // The filter menu item opens the settings screen for a result, using this action.
        assertEquals("rtk.action.settings.BT_SCAN_FILTER", request.intent.getAction());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, request.intent).setup().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager()
                .findFragmentByTag("ScannerFilterPreferenceFragment");
        EditTextPreference address = fragment.findPreference("rtk_edittext_bt_scan_filter_address");

        // as the preference's dialog does: a change the screen refuses is not stored
        assertFalse(address.callChangeListener("12:34"));
        // A partial address is refused, and the toast names the value.
        assertEquals("invalid device address 12:34", ShadowToast.getTextOfLatestToast());
        assertTrue(address.callChangeListener("00:11:22:33:44:66"));
        // callChangeListener only checks the value; setText stores it, as the dialog does after an
        // accepted change.
        address.setText("00:11:22:33:44:66");
        assertEquals("00:11:22:33:44:66", address.getSummary().toString());

        // The result is cancelled, yet the scanner uses the stored filter once scanning restarts.
        shadowOf(scanner).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        shadowOf(scanner).clickMenuItem(R.id.menu_scan);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        RecyclerView list = scanner.findViewById(R.id.devices_list);
        // Only the filtered device is left among the devices, so it sits at position 1, right
        // after the paired header.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Speaker", rowText(list, 1, R.id.textview_name));
    }
}
