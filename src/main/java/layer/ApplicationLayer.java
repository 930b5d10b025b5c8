/*
 * Keeps the one SPP link to the earbuds and turns its byte stream into frames. connect() hands the
 * socket to a link thread, which connects, reports states 256 and then 512, and reads frames until
 * the stream ends. Each frame goes to the callbacks as an AckPacket or an EventPacket. sendData()
 * makes the caller wait while the link's single writer thread does the write. The socket, output
 * stream, writer and thread are shared under the instance lock. close() clears them all, and the
 * link thread checks that its socket is still the current one before it tears anything down.
 */
package layer;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.realsil.sdk.core.RtkCore;
import com.realsil.sdk.core.logger.ZLogger;

import packet.AckPacket;
import packet.EventPacket;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SPP link to the earbuds over one RFCOMM socket. Frames are read on the link's own thread
 * and handed to the callbacks as ACKs (opcode 0x0000) or events; writes go through one writer
 * thread. States: 0 disconnected, 256 connecting, 512 connected.
 */
public class ApplicationLayer {
    /**
     * The standard Serial Port Profile UUID, also used by SppServerThread to listen.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static ApplicationLayer instance;

    private final Context context;

    /**
     * Copy-on-write because the link thread iterates over the callbacks while other threads add or
     * remove them.
     */
    private final List<LayerCallback> callbacks = new CopyOnWriteArrayList<>();
    private volatile int connectionState = 0;
    private BluetoothSocket socket;
    /**
     * Volatile because sendData reads these two fields without the lock.
     */
    private volatile OutputStream output;
    private volatile ExecutorService writer;
    private Thread linkThread;

    private ApplicationLayer(Context context) {
        this.context = context;
    }

    /** One layer per application. */
    public static synchronized ApplicationLayer getInstance() {
        Context app = RtkCore.getContext();
        // A different context from RtkCore replaces the instance, and the old one is no longer
        // returned.
        if (instance == null || instance.context != app) {
            instance = new ApplicationLayer(app);
        }
        return instance;
    }

    public void addCallback(LayerCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(LayerCallback callback) {
        callbacks.remove(callback);
    }

    public int getConnectionState() {
        return connectionState;
    }

    /**
     * Opens the link: dials the device when socket is null, else takes the socket the earbuds
     * opened. False when a link is already up or being made, or no socket can be had; otherwise
     * the outcome comes through onConnectionStateChanged.
     */
    public synchronized boolean connect(BluetoothDevice device, BluetoothSocket socket) {
        if (connectionState != 0 || device == null) {
            return false;
        }
        final boolean dial = socket == null;
        try {
            this.socket = dial ? device.createRfcommSocketToServiceRecord(SPP_UUID) : socket;
        } catch (IOException e) {
            ZLogger.w("no RFCOMM socket: " + e);
            return false;
        }
        // Set before the thread starts, so a second connect() is refused at once.
        connectionState = 256;
        // The link thread holds this exact socket, so it can later tell whether disconnect() or a
        // newer link has replaced it.
        final BluetoothSocket linkSocket = this.socket;
        linkThread = new Thread(() -> runLink(device, linkSocket, dial), "ApplicationLayer");
        linkThread.start();
        return true;
    }

    public void disconnect() {
        Thread thread;
        synchronized (this) {
            thread = linkThread;
            close();
        }
        // The interrupt happens outside the lock. When disconnect() is called from a callback on
        // the link thread, that thread does not interrupt itself.
        if (thread != null && thread != Thread.currentThread()) {
            thread.interrupt();
        }
    }

    public boolean sendData(byte[] data) {
        // Both fields are copied first, so a close() running at the same time cannot null them
        // halfway through this method.
        final OutputStream out = output;
        final ExecutorService executor = writer;
        if (connectionState != 512 || out == null || executor == null || data == null) {
            return false;
        }
        try {
            // The caller blocks until the write is done. A writer that close() has already shut
            // down rejects the task, and the caller then gets false.
            return executor.submit(() -> {
                out.write(data);
                out.flush();
                return true;
            }).get();
        } catch (Exception e) {
            ZLogger.w("sendData failed: " + e);
            return false;
        }
    }

    /** Reads one frame (opcode, length, parameters); null at the end of the stream. */
    public static byte[] readFrame(InputStream in) throws IOException {
        // The first byte is read on its own so that a stream ending cleanly between frames gives
        // null, while a stream ending inside a frame throws EOFException.
        int first = in.read();
        if (first < 0) {
            return null;
        }
        byte[] header = new byte[4];
        header[0] = (byte) first;
        readFully(in, header, 1, 3);
        // The length is little-endian: bytes 05 01 give 0x0105 = 261 parameter bytes.
        int length = (header[2] & 0xFF) | (header[3] & 0xFF) << 8;
        byte[] frame = new byte[4 + length];
        System.arraycopy(header, 0, frame, 0, 4);
        readFully(in, frame, 4, length);
        return frame;
    }

    private static void readFully(InputStream in, byte[] buffer, int offset, int count)
            throws IOException {
        while (count > 0) {
            int n = in.read(buffer, offset, count);
            if (n < 0) {
                throw new EOFException("frame cut short");
            }
            offset += n;
            count -= n;
        }
    }

    private void runLink(BluetoothDevice device, BluetoothSocket linkSocket, boolean dial) {
        // Callbacks run on this thread, not on the thread that called connect().
        notifyState(device, true, 256);
        InputStream in;
        try {
            if (dial) {
                // Only a dialled socket needs the blocking connect; a socket the earbuds opened is
                // already connected.
                linkSocket.connect();
            }
            in = linkSocket.getInputStream();
            synchronized (this) {
                // A disconnect() during the connect has replaced or cleared the socket, so this
                // link counts as failed.
                if (socket != linkSocket) {
                    throw new IOException("closed while connecting");
                }
                output = linkSocket.getOutputStream();
                // Each link gets a fresh writer, which close() shuts down again.
                writer = Executors.newSingleThreadExecutor();
                connectionState = 512;
            }
        } catch (IOException e) {
            ZLogger.w("connect failed: " + e);
            synchronized (this) {
                // Close only when this is still the current socket, so a newer link is left alone.
                if (socket == linkSocket) {
                    close();
                }
            }
            notifyState(device, false, 0);
            return;
        }
        notifyState(device, true, 512);
        try {
            byte[] frame;
            // A close() from disconnect() makes the blocked read throw, which ends this loop.
            while ((frame = readFrame(in)) != null) {
                dispatch(frame);
            }
        } catch (IOException e) {
            ZLogger.v("link read ended: " + e);
        }
        synchronized (this) {
            if (socket == linkSocket) {
                close();
            }
        }
        // a disconnect() interrupts this thread; the callbacks run without that flag
        Thread.interrupted();
        // Every end of the link is reported as status false, state 0, including one asked for by
        // disconnect().
        notifyState(device, false, 0);
    }

    private void dispatch(byte[] frame) {
        // The opcode comes first in the frame, low byte first.
        int opcode = (frame[0] & 0xFF) | (frame[1] & 0xFF) << 8;
        byte[] params = new byte[frame.length - 4];
        System.arraycopy(frame, 4, params, 0, params.length);
        // An opcode-0 frame with fewer than 3 parameter bytes is not parsed as an ACK and goes to
        // onDataReceive as an event.
        if (opcode == 0 && params.length >= 3) {
            AckPacket ack = AckPacket.parse(params);
            for (LayerCallback callback : callbacks) {
                callback.onAckReceive(ack);
            }
        } else {
            EventPacket event = new EventPacket(opcode, params, frame);
            for (LayerCallback callback : callbacks) {
                callback.onDataReceive(event);
            }
        }
    }

    private void notifyState(BluetoothDevice device, boolean status, int state) {
        for (LayerCallback callback : callbacks) {
            callback.onConnectionStateChanged(device, status, state);
        }
    }

    /** Ends the link under the lock: closes the stream and socket, stops the writer. */
    private void close() {
        // Set first, so sendData refuses new writes at once.
        connectionState = 0;
        try {
            if (output != null) {
                output.close();
            }
        } catch (IOException ignored) {
        }
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException ignored) {
        }
        if (writer != null) {
            writer.shutdown();
        }
        output = null;
        writer = null;
        socket = null;
        // Clearing linkThread means a later disconnect() does not interrupt this thread.
        linkThread = null;
    }
}
