// Stand-in for the core SDK's table of Bluetooth service UUIDs (com.realsil.sdk.core.bluetooth.BluetoothUuid):
// the one its callers read.
package com.realsil.sdk.core.bluetooth;

import android.os.ParcelUuid;

public final class BluetoothUuid {
    /** HID over GATT, service 0x1812. */
    public static final ParcelUuid HOGP = ParcelUuid.fromString("00001812-0000-1000-8000-00805F9B34FB");

    private BluetoothUuid() {
    }
}
