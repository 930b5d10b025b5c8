/*
 * Declares the two calls a service makes to report one device's link state or its device info;
 * CallbackStub only gives implementers an abstract base.
 */
package bumblebee;

import android.bluetooth.BluetoothDevice;
import android.os.RemoteException;

import com.realsil.sdk.bbpro.model.DeviceInfo;

/** What BumblebeeService reports to its clients: link states (0/256/512/768) and device info. */
public interface BumblebeeServiceCallback {
    void onDeviceEvent(BluetoothDevice device, int state) throws RemoteException;

    void onDeviceInfo(DeviceInfo info, int type) throws RemoteException;

    abstract class CallbackStub implements BumblebeeServiceCallback {
    }
}
