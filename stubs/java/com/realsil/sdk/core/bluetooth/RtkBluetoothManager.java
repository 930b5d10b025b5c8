// Stand-in for the core SDK's Bluetooth manager (com.realsil.sdk.core.bluetooth.RtkBluetoothManager): relays the
// adapter's state and bond-state broadcasts to its callbacks, and unpairs every bonded device.
package com.realsil.sdk.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class RtkBluetoothManager {
    private static RtkBluetoothManager instance;

    private final List<RtkBluetoothManagerCallback> callbacks = new CopyOnWriteArrayList<>();

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                for (RtkBluetoothManagerCallback callback : callbacks) {
                    callback.onBondStateChanged(device, bondState);
                }
            } else {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                for (RtkBluetoothManagerCallback callback : callbacks) {
                    callback.onBluetoothStateChaned(null, state);
                }
            }
        }
    };

    private RtkBluetoothManager(Context context) {
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        context.getApplicationContext().registerReceiver(receiver, filter);
    }

    public static synchronized void initial(Context context) {
        if (instance == null) {
            instance = new RtkBluetoothManager(context);
        }
    }

    public static RtkBluetoothManager getInstance() {
        return instance;
    }

    public void addManagerCallback(RtkBluetoothManagerCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeManagerCallback(RtkBluetoothManagerCallback callback) {
        callbacks.remove(callback);
    }

    public void unBondAllDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            device.removeBond();
        }
    }
}
