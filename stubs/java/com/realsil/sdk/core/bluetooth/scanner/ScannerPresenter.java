// Stand-in for the core SDK's scanner: lists the bonded devices and runs Android's classic discovery
// (or an LE scan for mechanism 17) for the scan period, reporting each device that passes the
// parameters' filters.
package com.realsil.sdk.core.bluetooth.scanner;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.realsil.sdk.core.bluetooth.scanner.compat.CompatScanFilter;

import java.util.ArrayList;
import java.util.List;

public class ScannerPresenter {
    public static final int STATE_IDLE = 0;
    public static final int STATE_SCANNING = 2;

    private final Context context;
    private final ScannerCallback callback;
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ScannerParams params;
    private boolean scanning;
    private boolean registered;

    private final Runnable stopRunnable = () -> scanDevice(false);

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction()) && scanning) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                short rssi = intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE);
                report(device, intent.getStringExtra(BluetoothDevice.EXTRA_NAME), rssi, null);
            }
        }
    };

    private final ScanCallback leCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            byte[] record = result.getScanRecord() != null ? result.getScanRecord().getBytes() : null;
            report(result.getDevice(), null, result.getRssi(), record);
        }
    };

    public ScannerPresenter(Context context, ScannerParams params, ScannerCallback callback) {
        this.context = context;
        this.params = params != null ? params : new ScannerParams();
        this.callback = callback;
    }

    public boolean isBluetoothSupported() {
        return adapter != null;
    }

    public boolean isBluetoothEnabled() {
        return adapter != null && adapter.isEnabled();
    }

    public void init() {
        if (!registered) {
            context.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            registered = true;
        }
    }

    public void setScannerParams(ScannerParams params) {
        this.params = params;
    }

    public boolean isScanning() {
        return scanning;
    }

    /** The bonded devices that pass the filters. */
    public List<ExtendedBluetoothDevice> getPairedDevices() {
        List<ExtendedBluetoothDevice> devices = new ArrayList<>();
        if (isBluetoothEnabled()) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                if (accepts(device, device.getName(), null)) {
                    devices.add(new ExtendedBluetoothDevice(device, device.getName(), -1000, true, false));
                }
            }
        }
        return devices;
    }

    /** Starts (true) or stops (false) the scan; a started scan stops after the scan period. */
    public void scanDevice(boolean enable) {
        if (enable == scanning || (enable && !isBluetoothEnabled())) {
            return;
        }
        boolean le = params.getScanMechanism() == ScannerParams.SCAN_MECHANISM_LE;
        BluetoothLeScanner leScanner = adapter.getBluetoothLeScanner();
        scanning = enable;
        handler.removeCallbacks(stopRunnable);
        if (enable) {
            if (le && leScanner != null) {
                leScanner.startScan(leCallback);
            } else {
                adapter.startDiscovery();
            }
            handler.postDelayed(stopRunnable, params.getScanPeriod());
        } else if (le && leScanner != null) {
            leScanner.stopScan(leCallback);
        } else {
            adapter.cancelDiscovery();
        }
        if (callback != null) {
            callback.onScanStateChanged(enable ? STATE_SCANNING : STATE_IDLE);
        }
    }

    public void onDestroy() {
        scanDevice(false);
        if (registered) {
            context.unregisterReceiver(receiver);
            registered = false;
        }
    }

    private void report(BluetoothDevice device, String name, int rssi, byte[] record) {
        if (device == null) {
            return;
        }
        SpecScanRecord spec = SpecScanRecord.parseFromBytes(record);
        if (name == null) {
            name = spec != null && spec.getDeviceName() != null ? spec.getDeviceName() : device.getName();
        }
        if (rssi < params.getRssiFilter() || !accepts(device, name, spec)) {
            return;
        }
        ExtendedBluetoothDevice found = new ExtendedBluetoothDevice(device, name, rssi,
                device.getBondState() == BluetoothDevice.BOND_BONDED, false);
        found.scanRecord = record;
        if (callback != null) {
            callback.onNewDevice(found);
        }
    }

    private boolean accepts(BluetoothDevice device, String name, SpecScanRecord spec) {
        if (!params.isNameNullable() && TextUtils.isEmpty(name)) {
            return false;
        }
        if (!TextUtils.isEmpty(params.getNameFilter()) && (name == null || !name.contains(params.getNameFilter()))) {
            return false;
        }
        if (!TextUtils.isEmpty(params.getAddressFilter()) && !params.getAddressFilter().equalsIgnoreCase(device.getAddress())) {
            return false;
        }
        if (params.getScanFilters().isEmpty()) {
            return true;
        }
        for (CompatScanFilter filter : params.getScanFilters()) {
            if (filter.matches(name, device.getAddress(), spec != null ? spec.getServiceUuids() : null)) {
                return true;
            }
        }
        return false;
    }
}
