/*
 * Listens once for an incoming RFCOMM link on the SPP UUID. When the earbuds connect, it closes
 * the server socket and passes the remote device and the accepted socket to the callback, which
 * from then on owns that socket. A failed accept is reported as false with nulls unless cancel()
 * caused it. The server socket is created and closed under the object's lock, so cancel() can come
 * from another thread at any point.
 */
package spp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.realsil.sdk.core.logger.ZLogger;

import java.io.IOException;

import layer.ApplicationLayer;

/**
 * Listens once for an SPP link that the earbuds open to the phone and reports the accepted
 * socket (or a failed accept) to the callback. cancel() stops the wait without a report.
 */
public class SppServerThread extends Thread {
    private final SppServerCallback callback;
    /**
     * Guarded by this object's lock, which both the creation in run() and closeServer() take.
     */
    private BluetoothServerSocket serverSocket;
    private volatile boolean cancelled;

    public SppServerThread(Context context, SppServerCallback callback) {
        super("SppServerThread");
        this.callback = callback;
    }

    @Override
    public void run() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter the thread ends without calling the callback.
        if (adapter == null) {
            return;
        }
        BluetoothSocket socket;
        try {
            synchronized (this) {
                // A cancel() that comes before listening starts stops the thread here. One that
                // comes after closes the socket under the same lock, so the server socket is never
                // left open.
                if (cancelled) {
                    return;
                }
                serverSocket = adapter.listenUsingRfcommWithServiceRecord("SPP",
                        ApplicationLayer.SPP_UUID);
            }
        } catch (IOException e) {
            ZLogger.w("SPP server not started: " + e);
            return;
        }
        try {
            // Blocks until a device connects or the server socket is closed.
            socket = serverSocket.accept();
        } catch (IOException e) {
            closeServer();
            // A cancel() closes the socket and so breaks the accept; the cancelled flag keeps that
            // case from being reported as a failure.
            if (!cancelled) {
                callback.onConnectionResult(null, false, null);
            }
            return;
        }
        // Only one connection is accepted; the listener is closed before the report.
        closeServer();
        callback.onConnectionResult(socket.getRemoteDevice(), true, socket);
    }

    public void cancel() {
        cancelled = true;
        closeServer();
        interrupt();
    }

    private synchronized void closeServer() {
        try {
            if (serverSocket != null) {
                serverSocket.close();
            }
        } catch (IOException ignored) {
        }
    }
}
