/*
 * Gives screens a listener with an empty default for every kind of news the manager sends, from
 * service binding and link changes to raw acknowledgements and events, so a subclass overrides
 * only what it uses.
 */
package com.realsil.sdk.bbpro;

import android.bluetooth.BluetoothDevice;

import com.realsil.sdk.bbpro.model.DeviceInfo;

/** What GarbeTraManager reports to the screens; override what you need. */
public abstract class BumblebeeCallback {
    public void onServiceConnectionStateChanged(boolean connected) {
    }

    /** The manager's state, BaseGarbeTraManager.STATE_*. */
    public void onStateChanged(int state) {
    }

    /** Link states 0/256/512/768. */
    public void onConnectionStateChanged(BluetoothDevice device, int prevState, int newState) {
    }

    public void onDeviceInfoChanged(DeviceInfo deviceInfo, int indicator) {
    }

    public void onAckReceived(int opcode, byte status) {
    }

    public void onEventReported(int opcode, byte[] data) {
    }
}
