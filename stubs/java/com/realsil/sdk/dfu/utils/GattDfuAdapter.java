// Stands in for the chip maker's DFU engine over GATT. The OTA frames go to the OTA service of the
// earbuds stand-in at the device's LE address (earbuds.Earbuds#otaOverGatt), the plainest route under
// Robolectric, whose GATT shadows carry no peer.
package com.realsil.sdk.dfu.utils;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import earbuds.Earbuds;

public class GattDfuAdapter extends DfuAdapter {
    private static GattDfuAdapter instance;
    private String address;
    private DataInputStream replies;

    public static synchronized GattDfuAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new GattDfuAdapter();
        }
        return instance;
    }

    @Override
    protected void openChannel(BluetoothDevice device) {
        // Keeps only the address, unlike a real GATT connect: an absent device or wrong address
        // fails only at the first send.
        address = device.getAddress();
    }

    @Override
    protected void send(byte[] frame) throws IOException {
        if (address == null) {
            throw new IOException("not connected");
        }
        replies = new DataInputStream(new ByteArrayInputStream(Earbuds.otaOverGatt(address, frame)));
    }

    @Override
    protected DataInputStream replies() {
        return replies;
    }

    @Override
    protected void closeChannel() {
        address = null;
    }

    public void close() {
        release();
        instance = null;
    }
}
