// Stand-in for the core SDK's BluetoothDevice helpers (com.realsil.sdk.core.bluetooth.impl.BluetoothDeviceImpl):
// whether a device has any connection open, as the platform's BluetoothDevice tells.
package com.realsil.sdk.core.bluetooth.impl;

import android.bluetooth.BluetoothDevice;

public final class BluetoothDeviceImpl {
    private BluetoothDeviceImpl() {
    }

    public static boolean isConnected(BluetoothDevice device) {
        return device != null && device.isConnected();
    }
}
