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
    /** The earbuds' serial port, where they take the OTA commands too. */
    public static final UUID OTA_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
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
    protected void send(byte[] frame) throws IOException {
        out.write(frame);
        out.flush();
    }

    @Override
    protected DataInputStream replies() {
        return in;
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
