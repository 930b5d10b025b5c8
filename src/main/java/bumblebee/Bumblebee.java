package bumblebee;

import android.bluetooth.BluetoothDevice;
import android.os.Binder;
import android.os.IBinder;
import android.os.RemoteException;

import com.realsil.sdk.bbpro.model.DeviceInfo;

/**
 * The binder contract of BumblebeeService. The service runs in the app's process, so the binder
 * is the service's own object.
 */
public interface Bumblebee {
    BluetoothDevice getDevice() throws RemoteException;

    int getState() throws RemoteException;

    void onFinishBind() throws RemoteException;

    void registerCallback(String packageName, BumblebeeServiceCallback callback) throws RemoteException;

    void unregisterCallback(String packageName, BumblebeeServiceCallback callback) throws RemoteException;

    boolean isReady() throws RemoteException;

    DeviceInfo getDeviceInfo() throws RemoteException;

    int disconnect() throws RemoteException;

    int getStatus() throws RemoteException;

    boolean isEnabled() throws RemoteException;

    int connectDevice(BluetoothDevice device) throws RemoteException;

    int sendData(byte[] data) throws RemoteException;

    abstract class BumblebeeStub extends Binder implements Bumblebee {
        public static Bumblebee asInterface(IBinder binder) {
            return binder instanceof Bumblebee ? (Bumblebee) binder : null;
        }
    }
}
