/*
 * Runs a Bluetooth LE firmware update screen. It finds a target device from the launching intent,
 * a bonded device, a filtered scan or the scanner screen, connects it through a GattDfuAdapter,
 * reads the chosen file's image info and starts the OTA process. Adapter events arrive on
 * dfuHelperCallback, which either updates the progress UI directly or posts numbered messages to
 * messageHandler. The handler mostly reruns onFileReady, so the device, work-mode and file rows
 * and the upload button follow the shared fields otaDeviceInfo, binInfo, targetDevice and
 * otaInProgress. Setup is ordered: onCreate reads extras and builds views, then onBluetoothEnabled
 * initializes the adapter, whose STATE_INIT_OK posts message 2 to start the auto-connect.
 */
package com.realsil.bbpro.ota;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.ui.fragment.AboutDialogFragment;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.bbpro.GarbeTraManager;
import com.realsil.sdk.core.bluetooth.BluetoothUuid;
import com.realsil.sdk.core.bluetooth.scanner.ExtendedBluetoothDevice;
import com.realsil.sdk.core.bluetooth.scanner.ScannerCallback;
import com.realsil.sdk.core.bluetooth.scanner.ScannerParams;
import com.realsil.sdk.core.bluetooth.scanner.ScannerPresenter;
import com.realsil.sdk.core.bluetooth.scanner.SpecScanRecord;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.image.FirmwareLoaderX;
import com.realsil.sdk.dfu.image.LoadParams;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.ImageVersionInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.OtaModeInfo;
import com.realsil.sdk.dfu.model.Throughput;
import com.realsil.sdk.dfu.support.DfuHelperImpl;
import com.realsil.sdk.dfu.support.settings.SettingsActivity;
import com.realsil.sdk.dfu.support.settings.SettingsHelper;
import com.realsil.sdk.dfu.support.ui.SelectWorkmodeFragment;
import com.realsil.sdk.dfu.support.view.DeviceInfoView;
import com.realsil.sdk.dfu.support.view.FileInfoView;
import com.realsil.sdk.dfu.utils.DfuAdapter;
import com.realsil.sdk.dfu.utils.DfuUtils;
import com.realsil.sdk.dfu.utils.GattDfuAdapter;
import com.realsil.sdk.support.scanner.ScannerActivity;
import com.realsil.sdk.support.view.SettingsItem;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import listener.BaseClickListener;

public class OtaActivity extends BaseOtaActivity {
    public Toolbar toolbar;
    public Button uploadButton;

    public SettingsItem filePathItem;
    public SettingsItem targetDeviceItem;
    public SettingsItem workModeItem;

    public DeviceInfoView targetInfoView;
    public FileInfoView fileInfoView;

    public GarbeTraManager garbeTraManager;
    public GattDfuAdapter gattDfuAdapter;
    /**
     * Holds the findImageVersion result taken once, when the activity is constructed.
     */
    public int version;

    /***
     * LE address passed in the intent; when set, the scanner is not opened on start
     */
    public String leAddress;

    /**
     * Last process state reported to onProcessStateChanged; onProgressChanged reads it to decide
     * whether to show the per-file message.
     */
    public int processState;

    /**
     * Created with no Looper argument, so it runs on the thread that constructs the activity.
     * Message codes: 1 clears otaInProgress and refreshes; 6 refreshes and, outside an OTA,
     * applies the default work mode; 2 runs the auto-connect flow; 7 refreshes and shows a
     * connecting progress message.
     */
    public Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    otaInProgress = false;
                    onFileReady();
                    break;
                case 6:
                    onFileReady();
                    // Skipped while an OTA is running, so the work mode in the config stays as it
                    // was when the update started.
                    if (!otaInProgress) {
                        applyDefaultWorkMode();
                    }
                    break;
                case 2:
                    // Only when an le_addr extra was supplied; without it onBluetoothEnabled has
                    // already opened the scanner screen.
                    if (leAddress != null) {
                        ScannerParams scannerParams = new ScannerParams(ScannerParams.SCAN_MECHANISM_LE);
                        scannerParams.setAddressFilter(leAddress);
                        // The scan stops after 60 seconds (60 * 1000 ms).
                        scannerParams.setScanPeriod(60 * 1000);
                        scannerPresenter = new ScannerPresenter(OtaActivity.this, scannerParams,
                                scannerCallback);
                        scannerPresenter.init();

                        // connect directly when the device is already paired
                        BluetoothDevice device;
                        // Bonded devices are checked first, and a match is connected at once
                        // without scanning or asking the device to advertise.
                        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
                        for (Iterator<BluetoothDevice> iterator = devices.iterator(); iterator.hasNext(); ) {
                            device = iterator.next();
                            if (device != null && device.getAddress() != null
                                    && device.getAddress().equals(leAddress)) {
                                ExtendedBluetoothDevice bluetoothDevice = new ExtendedBluetoothDevice(device,
                                        device.getName(),
                                        -1000,
                                        device.getBondState() == BluetoothDevice.BOND_BONDED,
                                        false);
                                if (scannerPresenter != null) {
                                    // Stops scanning before connecting, so onNewDevice does not
                                    // also call connectSelectedDevice for the same device.
                                    scannerPresenter.scanDevice(false);
                                }
                                ZLogger.d("auto connect paired device: " + leAddress);
                                connectSelectedDevice(bluetoothDevice);
                                // Returning here skips the advertising request and the scan below.
                                return;
                            }
                        }

                        ZLogger.d("scan default device: " + leAddress);

                        // ask the device to start BLE advertising
                        getGarbeTraManager().triggerBleAdvertising();

                        // scan for the device with the given address
                        if (scannerPresenter != null) {
                            // The scan is filtered to leAddress; the first match reaches
                            // onNewDevice, which stops the scan and connects.
                            scannerPresenter.scanDevice(true);
                        }
                    }
                    break;
                case 7:
                    onFileReady();
                    // targetDevice is set before every message 7 is posted, both in
                    // connectSelectedDevice and in onBtScannerCallback, so getAddress has a device
                    // here.
                    showProgressBar(getString(R.string.rtkbt_ota_connect_device,
                            targetDevice.getAddress()));
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    public BluetoothDevice targetDevice;

    /**
     * Receives adapter events. Connection-state changes are routed through messageHandler, while
     * progress and errors update the UI directly.
     */
    public DfuAdapter.DfuHelperCallback dfuHelperCallback = new DfuAdapter.DfuHelperCallback() {
        @Override
        public void onError(int type, int errorNumber) {
            // Both error paths first clear otaInProgress and refresh, so the upload button can be
            // enabled again.
            cancelProgressBar();
            otaInProgress = false;
            onFileReady();

            // Type 0 is reported as a connection error with a short toast. Every other type is an
            // OTA failure, shown in an alert after the progress dialog is dismissed.
            if (type == 0) {
                String errorMsg = String.format(getString(com.realsil.sdk.dfu.support.R.string.rtk_dfu_toast_connection_error_message),
                        DfuHelperImpl.parseConnectionErrorCode(OtaActivity.this, errorNumber));
                ZLogger.v(errorMsg);
                showShortToast(errorMsg);
            } else {
                String errorMsg = String.format(getString(R.string.rtkbt_ota_toast_ota_failed),
                        DfuHelperImpl.parseErrorCode(OtaActivity.this, errorNumber));
                ZLogger.v(errorMsg);
                dismissProgress();
                showAlertMessage(errorMsg);
            }
        }

        @Override
        public void onProcessStateChanged(int processState, Throughput throughput) {
            super.onProcessStateChanged(processState, throughput);
            OtaActivity.this.processState = processState;
            String message = getString(DfuHelperImpl.getStateResId(processState));
            // After the image is activated, both otaDeviceInfo and binInfo are dropped, so
            // onFileReady disables upload and clears the target row until a device is prepared
            // again.
            if (processState == DfuAdapter.PROGRESS_IMAGE_ACTIVE_SUCCESS) {
                cancelProgressBar();
                dismissProgress();

                otaInProgress = false;
                binInfo = null;
                otaDeviceInfo = null;
                onFileReady();

                showActiveSuccessDialog();

            } else if (processState == DfuAdapter.PROGRESS_PENDING_ACTIVE_IMAGE) {
                // The process waits here until the user chooses in showActivateImageDialog.
                setProgressMessage(message);
                showActivateImageDialog();
            } else if (processState == 515
                    || processState == 516
                    || processState == 519
                    || processState == 520) {
                // For these four process states the message is shown and advertising is requested
                // again, as is done before each connect.
                setProgressMessage(message);
                getGarbeTraManager().triggerBleAdvertising();
            } else {
                setProgressMessage(message);
            }
        }

        @Override
        public void onProgressChanged(DfuProgressInfo progressInfo) {
            super.onProgressChanged(progressInfo);
            if (progressInfo != null) {
                setProgressValue(progressInfo.getProgress());
                // The file-count text is shown only while files are being sent. The index starts
                // at zero, so one is added and the result is capped at the file count: index 1 of
                // 3 shows 2 of 3, and index 3 of 3 still shows 3 of 3.
                if (OtaActivity.this.processState == DfuAdapter.PROGRESS_SEND_FILE) {
                    int currentIndex = progressInfo.getCurrentFileIndex();
                    setProgressMessage(getString(R.string.rtk_dfu_state_ota_send_file,
                            Math.min(currentIndex + 1, progressInfo.getMaxFileCount()),
                            progressInfo.getMaxFileCount()));
                }
            } else {
                // A null progress object sets the progress value to -1.
                setProgressValue(-1);
            }
        }

        @Override
        public void onStateChanged(int state) {
            super.onStateChanged(state);
            if (state == DfuAdapter.STATE_INIT_OK) {
                cancelProgressBar();
                if (messageHandler != null) {
                    // The auto-connect flow is posted as message 2 instead of running here, so it
                    // runs on the handler's thread.
                    messageHandler.sendMessage(messageHandler.obtainMessage(2));
                }
            } else if (state == DfuAdapter.STATE_PREPARED) {
                cancelProgressBar();
                // Device info is fetched from the adapter and binInfo is cleared, so onFileReady
                // reloads the file against the new device info.
                otaDeviceInfo = getGattDfuAdapter().getOtaDeviceInfo();
                binInfo = null;
                if (messageHandler != null) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(6));
                }
            } else if (state == DfuAdapter.STATE_DISCONNECTED) {
                // While an OTA is running, otaDeviceInfo and binInfo are kept on disconnect;
                // otherwise both are cleared and the screen is refreshed.
                if (!otaInProgress) {
                    otaDeviceInfo = null;
                    binInfo = null;
                    if (messageHandler != null) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(6));
                    }
                }
                targetDeviceItem.setSubTextColor(ContextCompat.getColor(getApplicationContext(),
                        R.color.material_red_500));
            } else {
                targetDeviceItem.setSubTextColor(ContextCompat.getColor(getApplicationContext(),
                        com.realsil.sdk.dfu.support.R.color.material_grey_500));
            }
        }
    };

    /**
     * Scanner callbacks switch to the UI thread before touching the presenter or the views.
     */
    public ScannerCallback scannerCallback = new ScannerCallback() {
        @Override
        public void onNewDevice(final ExtendedBluetoothDevice device) {
            super.onNewDevice(device);
            runOnUiThread(() -> {
                // The scan is stopped on the first reported device; in the message-2 flow the scan
                // is already filtered to leAddress.
                scannerPresenter.scanDevice(false);
                connectSelectedDevice(device);
            });
        }

        @Override
        public void onScanStateChanged(int state) {
            super.onScanStateChanged(state);
            runOnUiThread(() -> {
                if (state == ScannerPresenter.STATE_SCANNING) {
                    showProgressBar(R.string.toast_scanning_device);
                } else {
                    cancelProgressBar();
                }
            });
        }
    };

    public OtaActivity() {
        // findImageVersion returns 0 when otaDeviceInfo is null.
        version = findImageVersion(otaDeviceInfo);
        DfuUtils.convertVersion2Str(version, 2);
    }

    /**
     * Picks the first supported mode, or mode 0 when the adapter reports a null or empty list.
     */
    public final void applyDefaultWorkMode() {
        List<OtaModeInfo> otaModeInfoList = getGattDfuAdapter().getSupportedModes();
        if (otaModeInfoList != null && otaModeInfoList.size() > 0) {
            setWorkMode(otaModeInfoList.get(0).getWorkmode());
        } else {
            setWorkMode(0);
        }
    }

    /**
     * Clearing binInfo makes the onFileReady call below parse the file again under the new mode.
     */
    public final void setWorkMode(int mode) {
        getDfuConfig().setOtaWorkMode(mode);
        binInfo = null;
        onFileReady();
    }

    public final void connectSelectedDevice(ExtendedBluetoothDevice bluetoothDevice) {
        // A null device only hides the progress bar; nothing is connected.
        if (bluetoothDevice == null) {
            cancelProgressBar();
            return;
        }

        // targetDevice must be assigned before message 7 is posted, because the handler reads its
        // address.
        targetDevice = bluetoothDevice.device;
        if (messageHandler != null) {
            messageHandler.sendMessage(messageHandler.obtainMessage(7));
        }

        getGattDfuAdapter().connectDevice(targetDevice, false);
    }

    /**
     * Created on first use and reused after that; getGattDfuAdapter below works the same way.
     */
    public final GarbeTraManager getGarbeTraManager() {
        if (garbeTraManager == null) {
            garbeTraManager = GarbeTraManager.getInstance(this);
        }

        return garbeTraManager;
    }

    public final GattDfuAdapter getGattDfuAdapter() {
        if (gattDfuAdapter == null) {
            gattDfuAdapter = GattDfuAdapter.getInstance(this);
        }
        return gattDfuAdapter;
    }

    /**
     * Returns 0 unless otaVersion is 1 and icType is 4. In that case it returns the version of the
     * first existing image whose bit number is 9 or 25. For example, images with bit numbers 3 and
     * 25 yield the version of the second one. When icType is not 4 the loop matches nothing and 0
     * is returned.
     */
    public int findImageVersion(OtaDeviceInfo otaDeviceInfo) {
        int version = 0;
        if (otaDeviceInfo == null) {
            return version;
        }

        if (otaDeviceInfo.otaVersion == 1) {
            List<ImageVersionInfo> imageVersionInfos = otaDeviceInfo.getExistImageVersionInfos();
            for (ImageVersionInfo imageVersionInfo : imageVersionInfos) {
                if (otaDeviceInfo.icType == 4) {
                    if (imageVersionInfo.getBitNumber() == 9
                            || imageVersionInfo.getBitNumber() == 25) {
                        return imageVersionInfo.getVersion();
                    }
                }
            }
        }
        return version;
    }

    public final void openDeviceScanner() {
        // Drops any current connection before the scanner screen opens.
        getGattDfuAdapter().disconnect();

        ScannerParams scannerParams = new ScannerParams(ScannerParams.SCAN_MECHANISM_LE);
        // Devices without a name are excluded from the scan results.
        scannerParams.setNameNullable(false);
        Intent intent = new Intent(this, ScannerActivity.class);
        intent.putExtra("scannerParams", scannerParams);
        intent.putExtra("SCAN_FILTER", true);
        startActivityForResult(intent, REQUEST_CODE_BT_SCANNER);

    }

    /**
     * With no reported modes it falls back to mode 0. A single mode is applied without a dialog.
     * With several modes the user picks one, and cancelling applies the first.
     */
    public final void showWorkModeDialog() {
        List<OtaModeInfo> modes = getGattDfuAdapter().getSupportedModes();
        if (modes != null && modes.size() > 0) {
            if (modes.size() == 1) {
                setWorkMode(modes.get(0).getWorkmode());
                return;
            }

            SelectWorkmodeFragment.OnDialogListener listener = new SelectWorkmodeFragment.OnDialogListener() {
                @Override
                public void onListViewItemClick(OtaModeInfo modeInfo) {
                    setWorkMode(modeInfo.getWorkmode());
                }

                @Override
                public void onCancel() {
                    //Checked the default mode
                    OtaModeInfo modeInfo = modes.get(0);
                    setWorkMode(modeInfo.getWorkmode());
                }
            };
            DialogFragment fragment = null;
            try {
                // The list is cast to ArrayList. If this cast or the dialog fails, the catch below
                // logs the error and applies the first mode.
                fragment = SelectWorkmodeFragment.getInstance(null, (ArrayList) modes, listener);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragment.show(ft, "SelectWorkmodeFragment");
            } catch (Exception e) {
                e.printStackTrace();
                ZLogger.e(e.toString());
                setWorkMode(modes.get(0).getWorkmode());
            }
        } else {
            setWorkMode(0);
        }
    }

    public final void initViews() {
        toolbar = findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle(R.string.title_ota_gatt);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // Each click handler extends BaseClickListener and calls super.onViewClick before its own
        // action.
        uploadButton = findViewById(R.id.action_upload);
        uploadButton.setOnClickListener(new BaseClickListener() {
            @Override
            public void onViewClick(View v) {
                super.onViewClick(v);
                startOta();
            }
        });

        filePathItem = findViewById(R.id.view_file_path);
        filePathItem.setOnClickListener(new BaseClickListener() {
            @Override
            public void onViewClick(View v) {
                super.onViewClick(v);
                showFileDialog();
            }
        });

        targetDeviceItem = findViewById(R.id.view_target_device);
        targetDeviceItem.setOnClickListener(new BaseClickListener() {
            @Override
            public void onViewClick(View v) {
                super.onViewClick(v);
                // Advertising is requested before the scanner opens, as it is on startup.
                getGarbeTraManager().triggerBleAdvertising();
                openDeviceScanner();
            }
        });

        workModeItem = findViewById(R.id.view_work_mode);
        workModeItem.setOnClickListener(new BaseClickListener() {
            @Override
            public void onViewClick(View v) {
                super.onViewClick(v);
                showWorkModeDialog();
            }
        });

        targetInfoView = findViewById(R.id.target_info_view);
        fileInfoView = findViewById(R.id.dfu_file_info_view);
    }

    /**
     * The dialog cannot be cancelled, so the user must pick a button. OK passes true and Cancel
     * passes false to activeImage, and each call runs on a new thread rather than the UI thread.
     */
    public final void showActivateImageDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setMessage(R.string.rtkbt_ota_dfu_silent_active_image_message);
        alertDialog.setPositiveButton(com.realsil.sdk.dfu.support.R.string.rtk_ok, (dialog, which) -> {
            new Thread(() -> getGattDfuAdapter().activeImage(true)).start();
            dialog.dismiss();
        });
        alertDialog.setNegativeButton(com.realsil.sdk.dfu.support.R.string.rtk_cancel,
                (dialog, which) -> {
                    new Thread(() -> getGattDfuAdapter().activeImage(false)).start();
                    dialog.dismiss();
                });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }


    /**
     * Needs a non-null targetDevice, because its address goes into the config. Reachable from the
     * upload button, which onFileReady enables only when otaDeviceInfo and binInfo are set.
     */
    public final void startOta() {
        cancelProgressBar();

        // The flag is set before the process starts, so refreshes during the OTA keep upload
        // disabled and keep device info when the device disconnects.
        otaInProgress = true;
        showProgress(null);

        getGarbeTraManager().triggerBleAdvertising();
        getDfuConfig().setAddress(targetDevice.getAddress());
        if (null != otaDeviceInfo) {
            // The protocol type comes from the connected device's info, or 0 when there is none.
            getDfuConfig().setProtocolType(otaDeviceInfo.getProtocolType());
        } else {
            getDfuConfig().setProtocolType(0);
        }

        getDfuConfig().setIcCheckEnabled(bleChecked);
        // If the adapter refuses to start, the flag is rolled back and the progress dialog is
        // dismissed, so the user can try again.
        if (!getGattDfuAdapter().startOtaProcess(getDfuConfig())) {
            otaInProgress = false;
            ZLogger.w("startOtaProcess failed");
            showShortToast("startOtaProcess failed");
            dismissProgress();
        }
    }

    @Override
    public void onBtScannerCallback(BluetoothDevice device, SpecScanRecord scanRecord) {
        super.onBtScannerCallback(device, scanRecord);
        String deviceName = null, deviceLocalName = null;
        targetDevice = device;
        if (messageHandler != null) {
            messageHandler.sendMessage(messageHandler.obtainMessage(7));
        }

        if (scanRecord != null) {
            deviceName = scanRecord.getDeviceName();
            deviceLocalName = deviceName;
            getDfuConfig().setLocalName(deviceLocalName);

            if (scanRecord.getServiceUuids() != null) {
                if (scanRecord.getServiceUuids().contains(BluetoothUuid.HOGP)) {

                }
            }

            getGattDfuAdapter().connectDevice(targetDevice, false);

        } else {
            // Without a scan record the local name is set to null.
            getDfuConfig().setLocalName(deviceLocalName);
            getGattDfuAdapter().connectDevice(targetDevice, false);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        ZLogger.v(true, "onCreate");
        super.onCreate(savedInstanceState);
        // Extras are read before any view work. A passed le_addr stops onBluetoothEnabled from
        // opening the scanner.
        Intent data = getIntent();
        if (data != null) {
            targetDevice = data.getParcelableExtra("bluetoothDevice");
            leAddress = data.getStringExtra("le_addr");
        }
        setContentView(R.layout.activity_ota);
        // Views must exist before onFileReady, which writes to all of them.
        initViews();
        initDialogs();

        onFileReady();

        checkBleSupport();
        // When Bluetooth is off the user is sent to enable it, and the adapter setup in
        // onBluetoothEnabled is skipped here.
        if (!isBluetoothEnabled()) {
            ZLogger.d(true, "Bluetooth is Off  and request to turn on it");
            redirect2EnableBT();
        } else {
            onBluetoothEnabled();
        }

        targetInfoView.clearUi();
    }

    @Override
    public void onDestroy() {
        ZLogger.v(true, "onDestroy");
        super.onDestroy();

        if (messageHandler != null) {
            // Pending messages are removed so none reaches the views after the activity is
            // destroyed.
            messageHandler.removeCallbacksAndMessages(null);
        }

        if (gattDfuAdapter != null) {
            // The process is aborted, the adapter closed and the field cleared, so
            // getGattDfuAdapter would fetch a new instance.
            gattDfuAdapter.abort();
            gattDfuAdapter.close();
            gattDfuAdapter = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ota, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // About shows a help dialog; Settings opens the SDK settings screen with
        // SettingsHelper.PREF_MASK.
        if (item.getItemId() == R.id.action_about) {
            AboutDialogFragment.companion.newInstance(R.string.rtkbt_ota_dfu_about_text)
                    .show(getSupportFragmentManager(), "OtaHelpFragment");
        } else if (item.getItemId() == R.id.action_settings) {
            SettingsActivity.Companion.newInstance(this, SettingsHelper.PREF_MASK);
        }
        return true;
    }

    /**
     * Rebuilds the whole screen from the shared fields. The target row is green and the work mode
     * is named only when both targetDevice and otaDeviceInfo are set; otherwise both rows are
     * cleared and the target row turns grey. The file is parsed only when binInfo is null, so
     * earlier results are reused.
     */
    @Override
    public void onFileReady() {
        targetInfoView.showTargetInfo(otaDeviceInfo);
        targetInfoView.setDevice(targetDevice);
        if (targetDevice != null && otaDeviceInfo != null) {
            targetDeviceItem.setSubTitle(targetDevice.getName());
            targetDeviceItem.setSubTextColor(ContextCompat.getColor(getApplicationContext(),
                    R.color.material_green_500));

            workModeItem.setSubTitle(getString(DfuHelperImpl.getWorkModeNameResId(getDfuConfig().getOtaWorkMode())));
        } else {
            targetDeviceItem.setSubTitle(null);
            targetDeviceItem.setSubTextColor(ContextCompat.getColor(getApplicationContext(),
                    com.realsil.sdk.dfu.support.R.color.material_grey_500));

            workModeItem.setSubTitle(null);
        }

        filePathItem.setSubTitle(getDfuConfig().getFilePath());

        // An empty or null path clears binInfo, so upload stays disabled.
        if (TextUtils.isEmpty(getDfuConfig().getFilePath())) {
            binInfo = null;
            fileInfoView.clearUi();
        } else if (null == binInfo) {
            try {
                // Loads with IC type 4 as primary, the device info (which may be null) and the
                // bleChecked IC check. The version check is turned off.
                binInfo = FirmwareLoaderX.loadImageBinInfo(new LoadParams.Builder()
                        .with(this)
                        .setPrimaryIcType(4)
                        .setFilePath(getDfuConfig().getFilePath())
                        .setOtaDeviceInfo(otaDeviceInfo)
                        .setIcCheckEnabled(bleChecked)
                        .setVersionCheckEnabled(false)
                        .build());
                fileInfoView.onSuccess(binInfo,
                        otaDeviceInfo != null ? otaDeviceInfo.otaVersion : 0);
            } catch (DfuException e) {
                e.printStackTrace();
                ZLogger.e(true, e.toString());
                String textInfo = DfuHelperImpl.parseErrorCode(this, e.getErrorNumber());
                fileInfoView.onError(textInfo);
            }
        } else {
            fileInfoView.onSuccess(binInfo, otaDeviceInfo != null ? otaDeviceInfo.otaVersion : 0);
        }

        // Upload is enabled only with device info, parsed file info and no OTA running.
        if (null != otaDeviceInfo
                && null != binInfo
                && !otaInProgress) {
            uploadButton.setEnabled(true);
        } else {
            uploadButton.setEnabled(false);
        }
    }

    @Override
    public void onBluetoothEnabled() {
        ZLogger.v("initialize");

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // Without a Bluetooth adapter the activity finishes with RESULT_CANCELED.
        if (bluetoothAdapter == null) {
            ZLogger.e(true, "Bluetooth Not Suppoerted !!!");
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        //1. request bee pro advertising
        getGarbeTraManager().triggerBleAdvertising();

        //2. initialize OTA adapter
        getGattDfuAdapter().initialize(dfuHelperCallback);

        if (leAddress == null) {
            // The scanner screen opens only when no LE address was passed. Otherwise the
            // auto-connect runs later, when the adapter reports STATE_INIT_OK and posts message 2.
            openDeviceScanner();
        }

    }
}
