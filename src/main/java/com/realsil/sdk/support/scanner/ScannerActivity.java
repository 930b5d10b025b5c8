/*
 * Lets the user pick a nearby Bluetooth device and hands it back to the activity that started this
 * one. onCreate reads scan parameters, a filter flag and a title from the launching intent, then
 * builds a ScannerPresenter whose scannerCallback feeds found devices into the list adapter. It
 * also watches the location mode to show or hide a tip. Scanning starts in onResume and stops in
 * onPause, and the options menu is rebuilt whenever the scan state changes. Choosing a row sets
 * deviceSelected, stops scanning and finishes with the device, its scan record, its parsed name
 * and a HOGP flag as the result.
 */
package com.realsil.sdk.support.scanner;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelUuid;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.realsil.sdk.core.bluetooth.BluetoothUuid;
import com.realsil.sdk.core.bluetooth.RtkBluetoothManager;
import com.realsil.sdk.core.bluetooth.scanner.ExtendedBluetoothDevice;
import com.realsil.sdk.core.bluetooth.scanner.ScannerCallback;
import com.realsil.sdk.core.bluetooth.scanner.ScannerParams;
import com.realsil.sdk.core.bluetooth.scanner.ScannerPresenter;
import com.realsil.sdk.core.bluetooth.scanner.SpecScanRecord;
import com.realsil.sdk.core.bluetooth.scanner.compat.CompatScanFilter;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.support.base.BaseActivity;
import com.realsil.sdk.support.settings.SettingsActivity;

import app.bluetooth.scanner.DeviceListAdapter;
import app.ui.settings.RtkSettings;
import decoration.SpacingItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import com.realsil.android.bbproapplication.R;

/**
 * Scan Bluetooth Device
 */
public class ScannerActivity extends BaseActivity {

    /**
     * Request codes are matched in onActivityResult. A REQUEST_BT_ENABLE result other than
     * RESULT_OK closes this screen, while REQUEST_FILTER_ENABLE reloads the scan filters.
     */
    private final static int REQUEST_BT_ENABLE = 0x23;
    private final static int REQUEST_FILTER_ENABLE = 0x25;

    public Toolbar actionBarToolbar;
    public RecyclerView deviceListView;
    public DeviceListAdapter deviceAdapter;
    public ScannerPresenter scannerPresenter;
    /**
     * Once true, every scanner callback returns early, so the list stops changing while the chosen
     * device is returned and the activity finishes.
     */
    public boolean deviceSelected = false;

    public TextView locationTipView;
    /**
     * Created in onCreate, read by locationReceiver, and cleared to null in onDestroy after its
     * pending messages are removed.
     */
    public volatile LocationTipHandler uiHandler;

    /**
     * Kept by the Android shrinker. It holds the parameters handed to the presenter, either taken
     * from the intent or freshly created.
     */
    @Keep
    public ScannerParams mScannerParams;
    public boolean scanFilterEnabled;

    /**
     * Each adapter or menu change is posted with runOnUiThread, because these callbacks are not
     * assumed to arrive on the main thread.
     */
    public ScannerCallback scannerCallback = new ScannerCallback() {
        @Override
        public void onAutoScanTrigger() {
            super.onAutoScanTrigger();
            if (!deviceSelected) {
                // An auto-scan trigger resets the list to the paired devices only, dropping
                // devices found by earlier scans.
                runOnUiThread(() -> deviceAdapter.setDevices(scannerPresenter.getPairedDevices()));
            }
        }

        @Override
        public void onNewDevice(ExtendedBluetoothDevice device) {
            super.onNewDevice(device);
            if (deviceSelected) {
                return;
            }

            // addOrUpdate new device
            if (scannerPresenter != null && scannerPresenter.isScanning()) {
                runOnUiThread(() -> deviceAdapter.addOrUpdateDevice(device));
            }
        }

        @Override
        public void onScanStateChanged(int state) {
            super.onScanStateChanged(state);
            if (deviceSelected) {
                return;
            }
            runOnUiThread(() -> {
                // Re-runs onCreateOptionsMenu so the scan/stop items and the progress spinner
                // match the new state.
                invalidateOptionsMenu();
                deviceAdapter.notifyDataSetChanged();
            });
        }

    };

    /**
     * Runs on the main looper. Message 1 shows the location tip, message 2 hides it, and any other
     * value is only logged.
     */
    public class LocationTipHandler extends Handler {
        public LocationTipHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    locationTipView.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    locationTipView.setVisibility(View.GONE);
                    break;
                default:
                    Log.e("ScannerActivity", "received an unkown message : " + msg.what);
                    break;
            }
        }
    }

    public BroadcastReceiver locationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (LocationManager.MODE_CHANGED_ACTION.equals(action)) {
                boolean enabled = isLocationServiceEnabled();
                // Posts only while hasActiveDisplay() is true. Location on sends 2 (hide the tip)
                // and location off sends 1 (show it).
                if (hasActiveDisplay()) {
                    if (enabled) {
                        uiHandler.sendEmptyMessage(2);
                    } else {
                        uiHandler.sendEmptyMessage(1);
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.rtk_support_activity_scanner);

        String title = null;
        Intent intent = getIntent();
        if (intent != null) {
            // Every extra is optional. A missing "scannerParams" leaves the field null, and it is
            // replaced by a new ScannerParams below.
            mScannerParams = intent.getParcelableExtra("scannerParams");
            scanFilterEnabled = intent.getBooleanExtra("SCAN_FILTER", false);
            title = intent.getStringExtra("title");
        }
        actionBarToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        if (actionBarToolbar != null) {
            actionBarToolbar.setTitle(title);
            setSupportActionBar(actionBarToolbar);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }

        locationTipView = findViewById(R.id.tvLocationTip);
        locationTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    startActivity(intent);
                } catch (Exception e) {
                    ZLogger.e(e.toString());
                }
            }
        });

        deviceListView = (RecyclerView) findViewById(R.id.devices_list);
        if (mScannerParams == null) { // create new ScannerParams
            ZLogger.v("create new ScannerParams");
            mScannerParams = new ScannerParams();
        }

        // Filters are applied before the presenter is built, so it starts with the filtered
        // parameters.
        if (scanFilterEnabled) {
            applyScanFilters();
        }

        scannerPresenter = new ScannerPresenter(this, mScannerParams, scannerCallback);

        if (!scannerPresenter.isBluetoothSupported()) {
            final String text = "This device do not support Bluetooth";
            ZLogger.w(text);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);

            builder.setMessage(text);
            builder.create().show();
            finish();

        }
        // The initial tip state is set directly here; later changes come through locationReceiver
        // and uiHandler.
        uiHandler = new LocationTipHandler(getMainLooper());
        if (isLocationServiceEnabled()) {
            locationTipView.setVisibility(View.GONE);
        } else {
            locationTipView.setVisibility(View.VISIBLE);
        }
        IntentFilter filter = new IntentFilter(LocationManager.MODE_CHANGED_ACTION);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(locationReceiver, filter);

        // initDeviceList creates deviceAdapter, which startScan and the callbacks use, so it must
        // run here before onResume calls startScan.
        scannerPresenter.init();
        initDeviceList();
    }

    /**
     * Copies the current RtkSettings values into mScannerParams and rebuilds its filter list. For
     * example, a name filter, an address "aa:bb:cc:dd:ee:ff", HOGP enabled and a valid UUID string
     * give three filters: name plus "AA:BB:CC:DD:EE:FF", the HOGP service, and that UUID. Does
     * nothing when mScannerParams is null.
     */
    public final void applyScanFilters() {
        if (mScannerParams == null) return;

        mScannerParams.setConnectable(RtkSettings.getInstance().isConnectable());
        mScannerParams.setNameNullable(RtkSettings.getInstance().isNameNullable());
        mScannerParams.setRssiFilter(RtkSettings.getInstance().getRssiFilter());
        mScannerParams.setScanMechanism(RtkSettings.getInstance().getScanMechanism());
        mScannerParams.setNameFilter(RtkSettings.getInstance().getNameFilter());

        List<CompatScanFilter> filters = new ArrayList<>();

        CompatScanFilter.Builder builder = new CompatScanFilter.Builder();
        if (!TextUtils.isEmpty(RtkSettings.getInstance().getNameFilter())) {
            builder.setDeviceName(RtkSettings.getInstance().getNameFilter());
        }

        if (!TextUtils.isEmpty(RtkSettings.getInstance().getAddressFilter())) {
            // The address is upper-cased both for the params and for the compat filter, so the two
            // always hold the same text.
            mScannerParams.setAddressFilter(RtkSettings.getInstance().getAddressFilter().toUpperCase());

            builder.setDeviceAddress(RtkSettings.getInstance().getAddressFilter().toUpperCase());
        }
        // This first filter is added even when neither name nor address is set, so the list always
        // holds at least one filter.
        filters.add(builder.build());

        if (RtkSettings.getInstance().isHogpFilterEnabled()) {
            filters.add(new CompatScanFilter.Builder().setServiceUuid(BluetoothUuid.HOGP).build());
        }
        try {
            if (RtkSettings.getInstance().getServiceUuidFilter() != null) {
                // UUID.fromString throws on a malformed string rather than returning null. The
                // catch logs the error and keeps the filters built so far.
                UUID uuid = UUID.fromString(RtkSettings.getInstance().getServiceUuidFilter());
                if (uuid != null) {
                    filters.add(new CompatScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
                }
            }
        } catch (Exception e) {
            ZLogger.e(e.toString());
        }
        mScannerParams.setScanFilters(filters);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.rtksdk_menu_scanner, menu);
        // The filter menu item appears only when the launching intent asked for scan filters.
        menu.findItem(R.id.menu_scan_filter).setVisible(scanFilterEnabled);
        // The menu shows either Scan or Stop, never both, and attaches the indeterminate progress
        // view to the refresh item while scanning.
        if (!scannerPresenter.isScanning()) {
            menu.findItem(R.id.menu_stop).setVisible(false);
            menu.findItem(R.id.menu_scan).setVisible(true);
            menu.findItem(R.id.menu_refresh).setActionView(null);
        } else {
            menu.findItem(R.id.menu_stop).setVisible(true);
            menu.findItem(R.id.menu_scan).setVisible(false);
            menu.findItem(R.id.menu_refresh).setActionView(R.layout.actionbar_indeterminate_progress);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // unregisterReceiver throws if the receiver is not registered, so the failure is only
            // logged and the rest of the cleanup still runs.
            unregisterReceiver(locationReceiver);
        } catch (Exception e) {
            ZLogger.e(e.toString());
        }
        if (scannerPresenter != null) {
            scannerPresenter.onDestroy();
        }
        if (uiHandler != null) {
            // Drops queued show/hide messages so none reach locationTipView after the activity is
            // gone.
            uiHandler.removeCallbacksAndMessages(null);
            uiHandler = null;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Scanning is stopped before going back so the presenter does not keep scanning for a
            // screen that is closing.
            scannerPresenter.scanDevice(false);
            onBackPressed();
        } else if (id == R.id.menu_scan) {
            startScan();
        } else if (id == R.id.menu_stop) {
            scannerPresenter.scanDevice(false);
        } else if (id == R.id.menu_scan_filter) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.setAction("rtk.action.settings.BT_SCAN_FILTER");
            startActivityForResult(intent, REQUEST_FILTER_ENABLE);
        } else if (id == R.id.menu_scan_unbond_alldevices) {
            // Unbonding is run on a new thread rather than on the UI thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    RtkBluetoothManager.getInstance().unBondAllDevices();
                }
            }).start();
        }
        // Returns true for every item, including ids not handled above, so no item reaches the
        // superclass handler.
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_BT_ENABLE:
                if (resultCode == Activity.RESULT_OK) {
                    showShortToast(R.string.rtksdk_toast_bt_enable);
                } else {
                    showShortToast(R.string.rtksdk_toast_bt_not_enable);
                    finish();
                }
                break;
            case REQUEST_FILTER_ENABLE:
                // The result code is ignored. When filters are enabled, the settings are re-read
                // and pushed to the presenter whether or not the user changed them.
                if (scanFilterEnabled) {
                    applyScanFilters();
                    scannerPresenter.setScannerParams(mScannerParams);
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        // Scanning stops whenever the screen leaves the foreground; onResume restarts it.
        scannerPresenter.scanDevice(false);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        startScan();
    }

    /**
     * Synchronized so overlapping calls from onResume and the menu run one at a time. If Bluetooth
     * is off, the user is sent to enable it. Otherwise the list is reset to the paired devices
     * before a fresh scan begins.
     */
    public synchronized void startScan() {
        if (!scannerPresenter.isBluetoothEnabled() && !scannerPresenter.isBluetoothEnabled()) {
            redirect2EnableBT();
        } else {
            deviceAdapter.setDevices(scannerPresenter.getPairedDevices());
            scannerPresenter.scanDevice(true);
        }
    }

    public final void initDeviceList() {
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(LinearLayoutManager.VERTICAL);
        deviceListView.setLayoutManager(llm);
        deviceListView.setHasFixedSize(true);
        // Adds vertical spacing of 8 between rows.
        deviceListView.addItemDecoration(new SpacingItemDecoration(this, LinearLayoutManager.VERTICAL, 8));
        deviceAdapter = new DeviceListAdapter(this, new DeviceListAdapter.OnDeviceSelectedListener() {
            @Override
            public void onDeviceSelected(ExtendedBluetoothDevice device) {
                // The flag is set before the scan is stopped, so callbacks fired by the stop leave
                // the list alone.
                deviceSelected = true;
                scannerPresenter.scanDevice(false);
                Intent data = new Intent();
                data.putExtra("device", device.device);
                data.putExtra("scanRecord", device.scanRecord);

                boolean deviceHogp = false;
                // If parsing returns null, "localName" is not put and "device_hogp" stays false.
                // If it succeeds, the flag is true only when the advertised service UUIDs include
                // HOGP.
                SpecScanRecord spec = SpecScanRecord.parseFromBytes(device.scanRecord);
                if (spec != null) {
                    if (spec.getServiceUuids() != null) {
                        deviceHogp = spec.getServiceUuids().contains(BluetoothUuid.HOGP);
                    }
                    data.putExtra("localName", spec.getDeviceName());
                }
                data.putExtra("device_hogp", deviceHogp);
                // Finishes with RESULT_OK, carrying the "device", "scanRecord", "localName" and
                // "device_hogp" extras for the caller.
                setResult(Activity.RESULT_OK, data);
                finish();
            }
        });
        deviceListView.setAdapter(deviceAdapter);
    }
}
