// Stand-in for the core SDK's Bluetooth helpers (com.realsil.sdk.core.bluetooth.BluetoothHelper): the devices
// connected on a profile, and a Bluetooth address formatted for display.
package com.realsil.sdk.core.bluetooth;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public final class BluetoothHelper {
    private BluetoothHelper() {
    }

    public static List<BluetoothDevice> getConnectedBluetoothDevices(int profile) {
        return BluetoothProfileManager.getInstance().getConnectedDevices(profile);
    }

    /** The address bytes in their order as "AA:BB:CC:DD:EE:FF"; null gives null. */
    public static String formatAddressPositive(byte[] address) {
        if (address == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (byte b : address) {
            if (text.length() > 0) {
                text.append(':');
            }
            text.append(String.format("%02X", b));
        }
        return text.toString();
    }
}
