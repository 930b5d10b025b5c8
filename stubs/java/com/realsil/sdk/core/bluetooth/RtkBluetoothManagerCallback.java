// Stand-in for the core SDK's Bluetooth event callback (com.realsil.sdk.core.bluetooth.RtkBluetoothManagerCallback);
// the method name is spelled as its callers spell it.
package com.realsil.sdk.core.bluetooth;

import android.bluetooth.BluetoothDevice;

public abstract class RtkBluetoothManagerCallback {
    /** The adapter's state (BluetoothAdapter.STATE_*); device is null. */
    public void onBluetoothStateChaned(BluetoothDevice device, int state) {
    }

    public void onBondStateChanged(BluetoothDevice device, int bondState) {
    }
}
