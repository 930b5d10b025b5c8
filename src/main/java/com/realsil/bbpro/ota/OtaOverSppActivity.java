/*
 * Runs a firmware update over a Bluetooth SPP link. Startup initializes one SppDfuAdapter with
 * dfuCallback. That callback turns adapter states into messages for messageHandler, which connects
 * the chosen device, picks a default work mode and calls onFileReady. onFileReady redraws every
 * item from the shared fields device, otaDeviceInfo, binInfo and otaInProgress. The usual order is
 * onCreate, onBluetoothEnabled, STATE_INIT_OK (message 2, connectDevice), STATE_PREPARED (message
 * 6, selectDefaultWorkMode), then startOta once the upload button is enabled.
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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import app.ui.fragment.AboutDialogFragment;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.core.bluetooth.scanner.ScannerParams;
import com.realsil.sdk.core.bluetooth.scanner.SpecScanRecord;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.image.FirmwareLoaderX;
import com.realsil.sdk.dfu.image.LoadParams;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.OtaModeInfo;
import com.realsil.sdk.dfu.model.Throughput;
import com.realsil.sdk.dfu.support.DfuHelperImpl;
import com.realsil.sdk.dfu.support.settings.SettingsActivity;
import com.realsil.sdk.dfu.support.settings.SettingsHelper;
import com.realsil.sdk.dfu.support.ui.SelectWorkmodeFragment;
import com.realsil.sdk.dfu.support.view.DeviceInfoView;
import com.realsil.sdk.dfu.support.view.FileInfoView;
import com.realsil.sdk.dfu.utils.DfuAdapter;
import com.realsil.sdk.dfu.utils.SppDfuAdapter;
import com.realsil.sdk.support.scanner.ScannerActivity;
import com.realsil.sdk.support.view.SettingsItem;

import java.util.ArrayList;
import java.util.List;

import listener.BaseClickListener;

public class OtaOverSppActivity extends BaseOtaActivity {
    /**
     * Created lazily by getDfuAdapter and released and nulled in onDestroy, so callers should use
     * getDfuAdapter rather than this field, which may be null.
     */
    public SppDfuAdapter dfuAdapter;
    /**
     * Comes from the "bluetoothDevice" intent extra, a scanner pick or connectDevice. Null means
     * no target yet, which makes onBluetoothEnabled open the scanner; startOta reads its address
     * without a null check.
     */
    public BluetoothDevice device;

    public Toolbar toolbar;
    public Button uploadButton;
    public FileInfoView fileInfoView;
    public DeviceInfoView targetInfoView;

    public SettingsItem filePathItem;
    public SettingsItem targetDeviceItem;
    public SettingsItem workModeItem;

    /**
     * Last process state reported to onProcessStateChanged; onProgressChanged reads it to decide
     * whether to show the "sending file i of n" text.
     */
    public int otaState;

    /**
     * Uses the first supported mode, or 0 when the adapter reports a null or empty list. Message 6
     * runs it only when no update is running.
     */
    public final void selectDefaultWorkMode() {
        List<OtaModeInfo> supportedModes = getDfuAdapter().getSupportedModes();
        if (supportedModes != null && supportedModes.size() > 0) {
            applyWorkMode(supportedModes.get(0).getWorkmode());
        } else {
            applyWorkMode(0);
        }
    }

    public final void applyWorkMode(int workMode) {
        getDfuConfig().setOtaWorkMode(workMode);
        // Dropping the cached image info makes the following onFileReady reload it from the file
        // path instead of showing stale data.
        binInfo = null;
        onFileReady();
    }

    /**
     * Turns adapter state changes into UI work. INIT_OK posts message 2 to connect the remembered
     * device. PREPARED captures device info and posts message 6. DISCONNECTED clears the info
     * unless an update is running. Every state except DISCONNECTED resets the device subtitle to
     * grey.
     */
    public DfuAdapter.DfuHelperCallback dfuCallback = new DfuAdapter.DfuHelperCallback() {
        @Override
        public void onStateChanged(int newState) {
            super.onStateChanged(newState);
            ZLogger.d(String.format("state=0x%04X", newState));
            if (newState == DfuAdapter.STATE_INIT_OK) {
                ZLogger.d("STATE_INIT_OK");
                cancelProgressBar();
                if (messageHandler != null) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(2));
                }
            } else if (newState == DfuAdapter.STATE_PREPARED) {
                ZLogger.d("STATE_PREPARED");
                // Captured before message 6 is posted, so the refresh and the default mode choice
                // see the newly reported device.
                otaDeviceInfo = getDfuAdapter().getOtaDeviceInfo();
                // The image is loaded against otaDeviceInfo, so it must be reloaded for the newly
                // prepared device.
                binInfo = null;
                // update default workmode
                if (messageHandler != null) {
                    messageHandler.sendMessage(messageHandler.obtainMessage(6));
                } else {
                    ZLogger.d("mHandle = null");
                }
            } else if (newState == DfuAdapter.STATE_DISCONNECTED) {
                // Device and image info are dropped and a refresh is posted only when no update is
                // running; during an update they are kept untouched.
                if (!otaInProgress) {
                    otaDeviceInfo = null;
                    binInfo = null;
                    if (messageHandler != null) {
                        messageHandler.sendMessage(messageHandler.obtainMessage(6));
                    }
                }

                // A disconnect always turns the device subtitle red, whether or not an update is
                // running.
                targetDeviceItem.setSubTextColor(ContextCompat.getColor(getApplicationContext(), R.color.material_red_500));
            } else {
                targetDeviceItem.setSubTextColor(ContextCompat.getColor(getApplicationContext(), com.realsil.sdk.dfu.support.R.color.material_grey_500));
            }
        }

        @Override
        public void onProcessStateChanged(int processState, Throughput throughput) {
            super.onProcessStateChanged(processState, throughput);
            // Stored first so that later progress callbacks know whether the file-sending state is
            // current.
            otaState = processState;

            String state;

            state = getString(DfuHelperImpl.getStateResId(processState));

            // After a successful activation all shared state is reset, so onFileReady clears the
            // device and disables upload until the device is prepared again.
            if (processState == DfuAdapter.PROGRESS_IMAGE_ACTIVE_SUCCESS) {
                cancelProgressBar();
                dismissProgress();

                otaInProgress = false;
                binInfo = null;
                otaDeviceInfo = null;
                onFileReady();
                showActiveSuccessDialog();
            } else if (processState == DfuAdapter.PROGRESS_PENDING_ACTIVE_IMAGE) {
                setProgressMessage(state);
                // The device is waiting for activation; showActiveImageDialog lets the user choose
                // whether the new image is activated now.
                showActiveImageDialog();
            } else if (processState == 515
                    || processState == 516
                    || processState == 519
                    || processState == 520) {
                setProgressMessage(state);
            } else {
                setProgressMessage(state);
            }
        }

        @Override
        public void onProgressChanged(DfuProgressInfo progressInfo) {
            super.onProgressChanged(progressInfo);
            if (progressInfo != null) {
                setProgressValue(progressInfo.getProgress());
                if (otaState == DfuAdapter.PROGRESS_SEND_FILE) {
                    // The file index starts at zero, so it is shown plus one and capped at the
                    // file count. For example, index 2 of 3 files shows 3 of 3, and an index of 3
                    // with 3 files still shows 3.
                    setProgressMessage(getString(R.string.rtk_dfu_state_ota_send_file,
                            Math.min(progressInfo.getCurrentFileIndex() + 1, progressInfo.getMaxFileCount()),
                            progressInfo.getMaxFileCount()));
                }
            } else {
                // Missing progress info is passed on as -1 rather than leaving the old value
                // shown.
                setProgressValue(-1);
            }
        }

        // Error state 0 is reported as a connection error in a toast only. Any other state is an
        // update failure and gets the progress dismissed and an alert. Both paths first clear
        // otaInProgress and refresh, so upload can be re-enabled.
        @Override
        public void onError(int state, int errorCode) {
            cancelProgressBar();

            otaInProgress = false;
            onFileReady();
            String message;
            if (state == 0) {
                message = String.format(getString(com.realsil.sdk.dfu.support.R.string.rtk_dfu_toast_connection_error_message), DfuHelperImpl.parseConnectionErrorCode(OtaOverSppActivity.this, errorCode));
                ZLogger.v(message);
                showShortToast(message);
            } else {
                message = String.format(getString(R.string.rtkbt_ota_toast_ota_failed), DfuHelperImpl.parseErrorCode(OtaOverSppActivity.this, errorCode));
                ZLogger.v(message);
                dismissProgress();
                showAlertMessage(message);
            }
        }
    };

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates it, here
     * the activity's main thread, so the message cases run there. Message 6 refreshes and picks a
     * default mode. Message 2 connects the remembered device. Message 7 refreshes and shows the
     * connecting spinner.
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
                    cancelProgressBar();
                    onFileReady();
                    if (!otaInProgress) {
                        // Skipped during an update so the configured work mode cannot change under
                        // a running transfer.
                        selectDefaultWorkMode();
                    }
                    break;
                case 2:
                    // Sent after adapter initialization, so a device from the intent or an earlier
                    // pick is connected once the adapter is ready.
                    if (device != null) {
                        connectDevice(device, false);
                    }

                    break;
                case 7:
                    onFileReady();
                    // connectDevice assigns device before posting message 7, so device is set
                    // here.
                    showProgressBar(getString(R.string.rtkbt_ota_connect_device, device.getAddress()));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public final void connectDevice(BluetoothDevice device, boolean autoConnect) {
        // Assigned first because message 7 reads device.getAddress() when it is handled.
        this.device = device;
        if (messageHandler != null) {
            // Message 7 is queued before the adapter connects, so the connecting progress appears on
            // the next looper pass.
            messageHandler.sendMessage(messageHandler.obtainMessage(7));
        }
        getDfuAdapter().connectDevice(this.device, false);
    }

    /**
     * Returns the cached adapter or fetches it from SppDfuAdapter.getInstance; after onDestroy
     * nulls the field, the next call fetches again.
     */
    public final SppDfuAdapter getDfuAdapter() {
        if (dfuAdapter == null) {
            dfuAdapter = SppDfuAdapter.getInstance(this);
        }
        return dfuAdapter;
    }

    public final void openScanner() {
        // The current link is dropped before scanning so a new pick replaces it; the chosen device
        // comes back through onBtScannerCallback.
        getDfuAdapter().disconnect();
        // launch scanner
        ScannerParams scannerParams = new ScannerParams(32);
        scannerParams.setNameNullable(false);
        Intent intent = new Intent(this, ScannerActivity.class);
        intent.putExtra("scannerParams", scannerParams);
        intent.putExtra("SCAN_FILTER", true);
        startActivityForResult(intent, REQUEST_CODE_BT_SCANNER);
    }

    /**
     * Applies a single supported mode directly without a dialog. Several modes are offered in a
     * dialog, where cancelling falls back to the first. If the dialog cannot be shown, including
     * when the list is not an ArrayList and the cast throws, the first mode is applied. An empty
     * or null list gives mode 0.
     */
    public final void showWorkModeSelector() {
        final List<OtaModeInfo> modes = getDfuAdapter().getSupportedModes();
        if (modes != null && modes.size() > 0) {
            if (modes.size() == 1) {
                applyWorkMode(modes.get(0).getWorkmode());
            } else {
                SelectWorkmodeFragment.OnDialogListener listener = new SelectWorkmodeFragment.OnDialogListener() {
                    @Override
                    public void onCancel() {
                        OtaModeInfo modeInfo = modes.get(0);
                        applyWorkMode(modeInfo.getWorkmode());
                    }

                    @Override
                    public void onListViewItemClick(OtaModeInfo mode) {
                        applyWorkMode(mode.getWorkmode());
                    }
                };
                try {
                    DialogFragment fragment = SelectWorkmodeFragment.getInstance(null, (ArrayList<OtaModeInfo>) modes, listener);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    fragment.show(ft, "SelectWorkmodeFragment");
                } catch (Exception e) {
                    e.printStackTrace();
                    ZLogger.e(e.toString());
                    applyWorkMode(modes.get(0).getWorkmode());
                }
            }
        } else {
            applyWorkMode(0);
        }
    }

    /**
     * Must run after setContentView and before the first onFileReady, which uses these views
     * without null checks.
     */
    public final void initViews() {
        toolbar = findViewById(R.id.toolbar_actionbar);
        toolbar.setTitle(R.string.title_ota_spp);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        toolbar.setNavigationOnClickListener(view -> onBackPressed());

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
                openScanner();
            }
        });
        workModeItem = findViewById(R.id.view_work_mode);
        workModeItem.setOnClickListener(new BaseClickListener() {
            @Override
            public void onViewClick(View v) {
                super.onViewClick(v);
                showWorkModeSelector();
            }
        });

        targetInfoView = findViewById(R.id.target_info_view);
        fileInfoView = findViewById(R.id.dfu_file_info_view);
    }

    public final void showActiveImageDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.rtkbt_ota_dfu_silent_active_image_message);
        builder.setPositiveButton(com.realsil.sdk.dfu.support.R.string.rtk_ok, (dialog, which) -> {
            // activeImage is called on a new thread; true activates the pending image and false
            // declines.
            new Thread(() -> getDfuAdapter().activeImage(true)).start();
            dialog.dismiss();
        });
        builder.setNegativeButton(com.realsil.sdk.dfu.support.R.string.rtk_cancel, (dialog, which) -> {
            new Thread(() -> getDfuAdapter().activeImage(false)).start();
            dialog.dismiss();
        });
        // The dialog cannot be cancelled, so the user must answer and one of the two activeImage
        // calls always runs.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * Requires device to be set, since its address goes into the config. The protocol type comes
     * from the prepared device info, or 0 if there is none, and the IC check follows bleChecked.
     * If the adapter refuses to start, the in-progress flag and the progress view are rolled back.
     */
    public final void startOta() {
        cancelProgressBar();
        // Set before starting so disconnect callbacks during the update keep the device and image
        // info.
        otaInProgress = true;
        showProgress(null);
        getDfuConfig().setAddress(device.getAddress());
        if (otaDeviceInfo != null) {
            getDfuConfig().setProtocolType(otaDeviceInfo.getProtocolType());
        } else {
            getDfuConfig().setProtocolType(0);
        }
        getDfuConfig().setIcCheckEnabled(bleChecked);
        boolean result = getDfuAdapter().startOtaProcess(getDfuConfig());
        if (!result) {
            otaInProgress = false;
            ZLogger.w("startOtaProcess failed");
            showShortToast("startOtaProcess failed");
            dismissProgress();
        }
    }

    /** The device picked in the scanner (request 36) is connected. */
    @Override
    public void onBtScannerCallback(BluetoothDevice device, SpecScanRecord scanRecord) {
        super.onBtScannerCallback(device, scanRecord);
        connectDevice(device, false);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        ZLogger.v(true, "onCreate");
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // Read before initViews and onFileReady so the first refresh already shows the passed
            // device.
            device = intent.getParcelableExtra("bluetoothDevice");
        }
        setContentView(R.layout.activity_ota);
        initViews();
        initDialogs();

        onFileReady();
        checkBleSupport();

        // When Bluetooth is off, adapter setup waits; otherwise it runs now through
        // onBluetoothEnabled.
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
        if (dfuAdapter != null) {
            // Any running update is aborted before the adapter is destroyed. The field is nulled
            // so no later call reuses the destroyed instance.
            dfuAdapter.abort();
            dfuAdapter.destroy();
            dfuAdapter = null;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ota, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The about item shows a dialog and the settings item opens the settings screen; every
        // item returns true as handled.
        if (item.getItemId() == R.id.action_about) {
            AboutDialogFragment aboutDialogFragment = AboutDialogFragment.companion.newInstance(R.string.rtkbt_ota_dfu_about_text);
            aboutDialogFragment.show(getSupportFragmentManager(), "OtaHelpFragment");
        } else if (item.getItemId() == R.id.action_settings) {
            SettingsActivity.Companion.newInstance(this, SettingsHelper.PREF_MASK);
        }
        return true;
    }

    /**
     * Redraws all items from shared state. For example, with a file path set, binInfo null and no
     * prepared device, it loads the image with null device info, shows it against version 0 and
     * leaves upload disabled.
     */
    @Override
    public void onFileReady() {
        targetInfoView.showTargetInfo(otaDeviceInfo);
        // update target device info
        targetInfoView.setDevice(device);

        if (device != null && otaDeviceInfo != null) {
            targetDeviceItem.setSubTitle(device.getName());
            targetDeviceItem.setSubTextColor(ContextCompat.getColor(getApplicationContext(), R.color.material_green_500));
            workModeItem.setSubTitle(getString(DfuHelperImpl.getWorkModeNameResId(getDfuConfig().getOtaWorkMode())));
        } else {
            targetDeviceItem.setSubTitle(null);
            targetDeviceItem.setSubTextColor(ContextCompat.getColor(getApplicationContext(), com.realsil.sdk.dfu.support.R.color.material_grey_500));
            workModeItem.setSubTitle(null);
        }
        filePathItem.setSubTitle(getDfuConfig().getFilePath());

        if (TextUtils.isEmpty(getDfuConfig().getFilePath())) {
            // An empty path also drops any cached image so a later path is loaded fresh.
            binInfo = null;
            fileInfoView.clearUi();
        } else {
            // binInfo works as a cache. It is reloaded only after something has nulled it: a work
            // mode change, PREPARED, DISCONNECTED, a successful activation or an empty path.
            if (binInfo == null) {
                try {
                    binInfo = FirmwareLoaderX.loadImageBinInfo(new LoadParams.Builder()
                            .with(this)
                            .setPrimaryIcType(4)
                            .setFilePath(getDfuConfig().getFilePath())
                            .setOtaDeviceInfo(otaDeviceInfo)
                            .setIcCheckEnabled(bleChecked)
                            .setVersionCheckEnabled(false)
                            .build());
                    fileInfoView.onSuccess(binInfo, otaDeviceInfo != null ? otaDeviceInfo.otaVersion : 0);
                } catch (DfuException e) {
                    // On a load failure binInfo stays null, so upload stays disabled and the next
                    // refresh tries the load again.
                    ZLogger.e(true, e.toString());
                    String errorInfo = DfuHelperImpl.parseErrorCode(OtaOverSppActivity.this, e.getErrorNumber());
                    fileInfoView.onError(errorInfo);
                }
            } else {
                fileInfoView.onSuccess(binInfo, otaDeviceInfo != null ? otaDeviceInfo.otaVersion : 0);
            }
        }

        // Upload needs prepared device info and loaded image info, and no update in progress.
        if (otaDeviceInfo == null || binInfo == null || otaInProgress) {
            uploadButton.setEnabled(false);
        } else {
            uploadButton.setEnabled(true);
        }
    }

    @Override
    public void onBluetoothEnabled() {
        ZLogger.v("initialize");
        // Without a default Bluetooth adapter the activity finishes with RESULT_CANCELED, before
        // any DFU setup.
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            ZLogger.e(true, "Bluetooth Not Suppoerted !!!");
            setResult(Activity.RESULT_CANCELED);
            finish();
            return;
        }

        // Channel type and a 256-byte maximum packet size are set before initialize so the adapter
        // starts with them.
        getDfuConfig().setChannelType(1);
        getDfuConfig().setMaxPacketSize(256);

        getDfuAdapter().initialize(dfuCallback);
        // With no target yet the scanner opens. Otherwise STATE_INIT_OK later posts message 2,
        // which connects the known device.
        if (device == null) {
            openScanner();
        }
    }
}
