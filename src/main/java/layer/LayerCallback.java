/*
 * Callbacks for the SPP link: empty defaults let a subclass override only what it needs, and
 * ApplicationLayer calls them on its link thread.
 */
package layer;

import android.bluetooth.BluetoothDevice;

import packet.AckPacket;
import packet.EventPacket;

/** What the SPP link reports: ACKs, events and its state (0, 256, 512; status false = failed or lost). */
public abstract class LayerCallback {
    public void onAckReceive(AckPacket packet) {
    }

    public void onDataReceive(EventPacket packet) {
    }

    public void onConnectionStateChanged(BluetoothDevice device, boolean status, int newState) {
    }
}
