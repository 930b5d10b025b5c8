// Stands in for the chip maker's DFU engine over GATT. The OTA frames go to the earbuds stand-in's
// OTA endpoint for the device's LE address (see stubs/README: Firmware update).
package com.realsil.sdk.dfu.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.IOException;

public class GattDfuAdapter extends DfuAdapter {
    private static GattDfuAdapter instance;
    private BluetoothDevice device;

    public static synchronized GattDfuAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new GattDfuAdapter();
        }
        return instance;
    }

    @Override
    protected void openChannel(BluetoothDevice device) throws IOException {
        this.device = device;
        throw new IOException("TODO");
    }

    @Override
    protected byte[] exchange(byte[] frame) throws IOException {
        throw new IOException("TODO");
    }

    @Override
    protected void closeChannel() {
        device = null;
    }

    public void close() {
        release();
        instance = null;
    }
}
