/*
 * Drives the OTA screens against simulated earbuds. Each test writes a firmware file to external
 * storage, opens the SPP or GATT screen, waits until the device's OTA info is read, then selects
 * the file and uploads it. Work the screens finish off the main thread is waited for by await,
 * which idles the main looper between short sleeps until a condition holds. uploadAndActivate
 * confirms the upload, waits for the success dialog and lets the closing delay run, and the checks
 * then read the image versions the earbuds kept.
 */
package com.realsil.bbpro.ota;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.dfu.image.BaseBinInputStream;
import com.realsil.sdk.dfu.image.SubFileInfo;
import com.realsil.sdk.dfu.support.adapter.SubFileAdapter;
import com.realsil.sdk.dfu.support.device.DeviceInfoDialogFragment;
import com.realsil.sdk.dfu.support.settings.SettingsActivity;
import com.realsil.sdk.support.scanner.ScannerActivity;
import com.realsil.sdk.dfu.support.ui.FileInfoDialogFragment;
import com.realsil.sdk.dfu.support.ui.SelectFileContentTypeFragment;
import androidx.appcompat.widget.Toolbar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;

import earbuds.Earbuds;

@RunWith(RobolectricTestRunner.class)
public class OtaTest {
    private static final int NEW_VERSION = 0x01020304;
    /** The file header's own version, which is not any image's. */
    private static final int FILE_VERSION = 0x05000003;
    /**
     * Fresh for each test from setUp; its imageVersions map, keyed by bit number, shows what an
     * upload left on the device.
     */
    private Earbuds earbuds;

    @Before
    public void setUp() {
        earbuds = Earbuds.pair("Buds", "00:11:22:33:44:55");
        // Reports Bluetooth LE support to any screen that asks the package manager for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    }

    /** SPP: pick the file in the dialog, upload, activate: the earbuds keep the new version. */
    @Test
    public void uploadOverSpp() throws IOException {
        writeFirmware("app.bin", 4, false);
        ActivityController<OtaOverSppActivity> controller = openOverSpp();
        OtaOverSppActivity activity = controller.get();

        activity.filePathItem.performClick();
        // Idling lets the dialog fragment's pending transaction commit, so it can be found by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog files = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("FileDialogFragment")).getDialog();
        files.getListView().performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.fileInfoView.getText().toString().startsWith("app.bin\nApp, version 1.2.3.4, 3000 bytes"));

        uploadAndActivate(activity, activity.uploadButton);
        assertEquals(100, activity.otaProgressDialog.getProgress());
        // Bit 9 is the single app image writeFirmware writes when no bits are given.
        assertEquals(NEW_VERSION, (int) earbuds.imageVersions.get(9));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        controller.destroy();
    }

    /** GATT: the bonded device at the LE address is connected and updated. */
    @Test
    public void uploadOverGatt() throws IOException {
        File file = writeFirmware("app.bin", 4, false);
        // The GATT screen is given the earbuds' LE address rather than a device object.
        ActivityController<OtaActivity> controller = Robolectric.buildActivity(OtaActivity.class,
                new Intent().putExtra("le_addr", earbuds.leAddress)).setup();
        OtaActivity activity = controller.get();
        await(() -> activity.otaDeviceInfo != null);
        // Calls the listener the file dialog would call, skipping the dialog itself.
        activity.fileSelectListener.onFileSelected(0, file);

        uploadAndActivate(activity, activity.uploadButton);
        assertEquals(NEW_VERSION, (int) earbuds.imageVersions.get(9));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        controller.destroy();
    }

    /** SPP without a device: the scanner opens, and the device picked there is connected. */
    @Test
    public void sppConnectsTheDevicePickedInTheScanner() {
        ActivityController<OtaOverSppActivity> controller = Robolectric.buildActivity(OtaOverSppActivity.class).setup();
        OtaOverSppActivity activity = controller.get();
        // With no device in the intent, setup starts the scanner right away.
        Intent scanner = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScannerActivity.class.getName(), scanner.getComponent().getClassName());

        // Hands back a result that carries the earbuds under the device extra, as a pick in the
        // scanner would.
        shadowOf(activity).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("device", earbuds.device));
        await(() -> activity.otaDeviceInfo != null);
        assertEquals("Buds", activity.targetDeviceItem.getSubText());
        controller.destroy();
    }

    /** A pack: a long press on the file info picks the sub-files to send, and only those are sent. */
    @Test
    public void packSendsTheChosenSubFiles() throws IOException {
        // Two images, at bits 0 and 9, so the header marks the file as a pack.
        File file = writeFirmware("pack.bin", 4, false, 0, 9);
        ActivityController<OtaOverSppActivity> controller = openOverSpp();
        OtaOverSppActivity activity = controller.get();
        activity.fileSelectListener.onFileSelected(0, file);
        assertTrue(activity.fileInfoView.getText().toString().contains("Pack, 2 sub-files"));

        // A long press opens the sub-file choice; clicking the first row changes which sub-files
        // are chosen, and submitting from the toolbar stores that choice.
        activity.fileInfoView.performLongClick();
        Dialog content = shownDialog(activity, SelectFileContentTypeFragment.TAG);
        ((RecyclerView) content.findViewById(R.id.mRecyclerView)).getChildAt(0).performClick();
        ((Toolbar) content.findViewById(R.id.toolbar_actionbar)).getMenu().performIdentifierAction(R.id.action_submit, 0);
        // Only bit 9 remains: 1 << 9 is 512, so the bit 0 image is left out of the upload.
        assertEquals(1 << 9, activity.getDfuConfig().getFileIndicator());

        uploadAndActivate(activity, activity.uploadButton);
        assertEquals(NEW_VERSION, (int) earbuds.imageVersions.get(9));
        assertFalse(earbuds.imageVersions.containsKey(0));
        controller.destroy();
    }

    @Test
    public void badFileShowsItsError() throws IOException {
        // The stored CRC is one more than the payloads' real CRC.
        File file = writeFirmware("bad.bin", 4, true);
        ActivityController<OtaOverSppActivity> controller = openOverSpp();
        OtaOverSppActivity activity = controller.get();
        activity.fileSelectListener.onFileSelected(0, file);

        // Parsing fails on the checksum, so the info view shows the error in place of the file's
        // details and upload stays disabled.
        assertEquals("The file's checksum does not match", activity.fileInfoView.getText().toString());
        assertFalse(activity.uploadButton.isEnabled());
        controller.destroy();
    }

    /** An image for another chip passes the phone's parse (IC check off) but the earbuds refuse it. */
    @Test
    public void refusedUploadShowsOtaFailed() throws IOException {
        // IC type 5 where the other tests write 4; the phone still accepts the file.
        File file = writeFirmware("other.bin", 5, false);
        ActivityController<OtaOverSppActivity> controller = openOverSpp();
        OtaOverSppActivity activity = controller.get();
        activity.fileSelectListener.onFileSelected(0, file);

        activity.uploadButton.performClick();
        // Waits only for the upload to stop; no activation step follows.
        await(() -> !activity.otaInProgress);
        assertEquals("OTA failed: The earbuds refused the image",
                ((android.widget.TextView) activity.alertDialog.findViewById(android.R.id.message)).getText().toString());
        // Bit 9 still holds the version the earbuds started with.
        assertEquals(0x01000000, (int) earbuds.imageVersions.get(9));
        controller.destroy();
    }

    /** Work mode, device and file details: the dialogs the OTA screen opens. */
    @Test
    public void workModeAndDetails() throws IOException {
        File file = writeFirmware("app.bin", 4, false);
        ActivityController<OtaOverSppActivity> controller = openOverSpp();
        OtaOverSppActivity activity = controller.get();
        activity.fileSelectListener.onFileSelected(0, file);
        assertEquals("Silent (activate later)", activity.workModeItem.getSubText());

        activity.workModeItem.performClick();
        RecyclerView modes = shownDialog(activity, "SelectWorkmodeFragment").findViewById(R.id.mRecyclerView);
        // The second row is Normal; idling lets the dialog's choice reach the row before its
        // subtext is read.
        modes.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Normal", activity.workModeItem.getSubText());

        activity.targetInfoView.performClick();
        Dialog device = shownDialog(activity, DeviceInfoDialogFragment.TAG);
        // The device dialog has two pages and shows the earbuds' battery level of 90%.
        assertEquals(2, ((ViewPager) device.findViewById(R.id.mViewPager)).getAdapter().getCount());
        assertEquals("90%", ((TextView) device.findViewById(R.id.tvBatteryLevel)).getText().toString());

        activity.fileInfoView.performClick();
        Dialog info = shownDialog(activity, FileInfoDialogFragment.TAG);
        assertEquals("app.bin", ((TextView) info.findViewById(R.id.tvFileName)).getText().toString());
        // a single image: its own version, not the file header's
        assertEquals("1.2.3.4", ((TextView) info.findViewById(R.id.tvImageVersion)).getText().toString());

        // The About item must open OtaHelpFragment; shownDialog fails if that fragment has no
        // dialog.
        shadowOf(activity).clickMenuItem(R.id.action_about);
        shownDialog(activity, "OtaHelpFragment");
        // The settings item starts the DFU SDK's SettingsActivity, not the app's own.
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        controller.destroy();
    }

    /** A sub-file row reads its image stream for the version and closes it. */
    @Test
    public void subFileRowClosesItsStream() {
        boolean[] closed = {false};
        SubFileInfo sub = new SubFileInfo() {
            @Override
            public BaseBinInputStream getBinInputStream(int icType) {
                return new BaseBinInputStream(new byte[0], 768, 1) {
                    @Override
                    public void close() {
                        closed[0] = true;
                    }
                };
            }
        };
        SubFileAdapter adapter = new SubFileAdapter(RuntimeEnvironment.getApplication(), new ArrayList<>(List.of(sub)));
        // Creating and binding the row at position 0 is what makes the adapter open the stream and
        // then close it.
        adapter.bindViewHolder(adapter.createViewHolder(new FrameLayout(RuntimeEnvironment.getApplication()), 0), 0);
        assertTrue(closed[0]);
    }

    /** The SPP screen as the settings page opens it, once it has read the earbuds' OTA info. */
    private ActivityController<OtaOverSppActivity> openOverSpp() {
        // The SPP screen gets the device from the bluetoothDevice extra.
        ActivityController<OtaOverSppActivity> controller = Robolectric.buildActivity(OtaOverSppActivity.class,
                new Intent().putExtra("bluetoothDevice", earbuds.device)).setup();
        // Later steps need this info, so every caller waits for it here.
        await(() -> controller.get().otaDeviceInfo != null);
        return controller;
    }

    private static Dialog shownDialog(BaseOtaActivity activity, String tag) {
        // Commits pending fragment transactions; requireDialog throws if the fragment with that
        // tag has no dialog yet.
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).requireDialog();
    }

    private static void uploadAndActivate(BaseOtaActivity activity, android.view.View upload) {
        assertTrue(upload.isEnabled());
        upload.performClick();
        // The upload first asks for confirmation in an AlertDialog, and its positive button starts
        // the transfer.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> activity.activeSuccessDialog.isShowing());
        // Four seconds of main-looper time let the delayed close run; the activity must be
        // finishing afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(activity.isFinishing());
    }

    /** Images of 3000 bytes at these bit numbers (none: one app image at bit 9, id 768); corrupt = a wrong CRC. */
    private static File writeFirmware(String name, int icType, boolean corrupt, int... bits) throws IOException {
        bits = bits.length == 0 ? new int[]{9} : bits;
        // Payload byte i is i cut down to a byte, so the values count 0 to 255 and wrap.
        byte[] payload = new byte[3000];
        for (int i = 0; i < payload.length; i++) {
            payload[i] = (byte) i;
        }
        CRC32 crc = new CRC32();
        // A 16-byte header, then an 11-byte entry per image (bit 1, id 2, version 4, size 4
        // bytes), then the payloads: 3027 bytes for one image, 6038 for two, all little-endian.
        ByteBuffer file = ByteBuffer.allocate(16 + bits.length * (11 + payload.length)).order(ByteOrder.LITTLE_ENDIAN);
        // Header: the ASCII tag BBTF, the IC type, a byte 1, a pack flag set only for more than
        // one image, the image count, FILE_VERSION at offset 8, and a zero at offset 12 that the
        // CRC later replaces.
        file.put("BBTF".getBytes()).put((byte) icType).put((byte) 1).put((byte) (bits.length > 1 ? 1 : 0))
                .put((byte) bits.length).putInt(FILE_VERSION).putInt(0);
        for (int bit : bits) {
            // Bit 9 gets id 768 and any other bit 512; all images carry NEW_VERSION and the
            // 3000-byte size.
            file.put((byte) bit).putShort((short) (bit == 9 ? 768 : 512)).putInt(NEW_VERSION).putInt(payload.length);
        }
        // Payloads follow in the same order as the entries; the CRC covers only the payloads, not
        // the header or the entries.
        for (int bit : bits) {
            file.put(payload);
            crc.update(payload);
        }
        // Writes the CRC over the zero at offset 12; corrupt adds 1 so the file's checksum check
        // must fail.
        file.putInt(12, (int) crc.getValue() + (corrupt ? 1 : 0));
        File dir = new File(Environment.getExternalStorageDirectory(), "BBPro/ota");
        dir.mkdirs();
        File out = new File(dir, name);
        try (FileOutputStream stream = new FileOutputStream(out)) {
            stream.write(file.array());
        }
        return out;
    }

    private static void await(BooleanSupplier condition) {
        // Up to 500 rounds, each idling the main looper and then sleeping 10 ms so worker threads
        // can advance: about five seconds before the final assert fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
