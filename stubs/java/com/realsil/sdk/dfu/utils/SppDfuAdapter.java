// Stands in for the chip maker's DFU engine over SPP: the OTA frames go over an RFCOMM socket to the
// earbuds.
package com.realsil.sdk.dfu.utils;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

public class SppDfuAdapter extends DfuAdapter {
    /** The earbuds' OTA channel. */
    public static final UUID OTA_UUID = UUID.fromString("0000ffd2-0000-1000-8000-00805f9b34fb");
    private static SppDfuAdapter instance;
    private BluetoothSocket socket;
    private DataInputStream in;
    private OutputStream out;

    public static synchronized SppDfuAdapter getInstance(Context context) {
        if (instance == null) {
            instance = new SppDfuAdapter();
        }
        return instance;
    }

    @Override
    protected void openChannel(BluetoothDevice device) throws IOException {
        socket = device.createRfcommSocketToServiceRecord(OTA_UUID);
        socket.connect();
        in = new DataInputStream(socket.getInputStream());
        out = socket.getOutputStream();
    }

    @Override
    protected byte[] exchange(byte[] frame) throws IOException {
        out.write(frame);
        out.flush();
        byte[] reply = new byte[3];
        in.readFully(reply);
        int length = (reply[1] & 0xFF) | (reply[2] & 0xFF) << 8;
        byte[] full = new byte[3 + length];
        System.arraycopy(reply, 0, full, 0, 3);
        in.readFully(full, 3, length);
        return full;
    }

    @Override
    protected void closeChannel() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        socket = null;
    }

    public void destroy() {
        release();
        instance = null;
    }
}
