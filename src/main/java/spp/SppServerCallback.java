/*
 * Has one hook, which SppServerThread calls at most once with the device and socket, or with nulls
 * and false.
 */
package spp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

/** The outcome of one wait for the earbuds to open an SPP link to the phone. */
public abstract class SppServerCallback {
    public void onConnectionResult(BluetoothDevice device, boolean status, BluetoothSocket socket) {
    }
}
