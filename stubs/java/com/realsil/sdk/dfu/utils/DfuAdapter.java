// Stands in for the chip maker's DFU engine adapter. It runs the project's own OTA exchange with the
// earbuds (the app's frames: u16 opcode, u16 length, parameters; README, Firmware update) on a worker
// thread and reports to the screens on the main thread.
package com.realsil.sdk.dfu.utils;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Looper;

import com.realsil.sdk.dfu.DfuException;
import com.realsil.sdk.dfu.image.FirmwareLoaderX;
import com.realsil.sdk.dfu.image.LoadParams;
import com.realsil.sdk.dfu.image.SubFileInfo;
import com.realsil.sdk.dfu.model.BinInfo;
import com.realsil.sdk.dfu.model.DfuConfig;
import com.realsil.sdk.dfu.model.DfuProgressInfo;
import com.realsil.sdk.dfu.model.ImageVersionInfo;
import com.realsil.sdk.dfu.model.OtaDeviceInfo;
import com.realsil.sdk.dfu.model.OtaModeInfo;
import com.realsil.sdk.dfu.model.Throughput;

import java.io.DataInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.CRC32;

public abstract class DfuAdapter {
    public static final int STATE_INIT_OK = 258;
    public static final int STATE_PREPARED = 1024;
    public static final int STATE_DISCONNECTED = 2049;
    public static final int PROGRESS_STARTED = 513;
    public static final int PROGRESS_SEND_FILE = 521;
    public static final int PROGRESS_PENDING_ACTIVE_IMAGE = 523;
    public static final int PROGRESS_ACTIVATING = 524;
    public static final int PROGRESS_IMAGE_ACTIVE_SUCCESS = 258;
    /** Work mode 1 waits for activeImage(...) after sending; mode 0 activates at once. */
    public static final int WORK_MODE_SILENT = 1;

    public static final int OP_GET_INFO = 0x0601, OP_START_IMAGE = 0x0602, OP_DATA = 0x0603, OP_END_IMAGE = 0x0604,
            OP_ACTIVATE = 0x0605;

    /** Screens subclass this; every call arrives on the main thread. */
    public static class DfuHelperCallback {
        public void onStateChanged(int state) {
        }

        public void onProcessStateChanged(int processState, Throughput throughput) {
        }

        public void onProgressChanged(DfuProgressInfo progressInfo) {
        }

        public void onError(int type, int errorCode) {
        }
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private final SynchronousQueue<Boolean> activation = new SynchronousQueue<>();
    private DfuHelperCallback callback;
    private OtaDeviceInfo otaDeviceInfo;
    private final ArrayList<OtaModeInfo> supportedModes = new ArrayList<>();
    private volatile boolean connected;
    private volatile boolean aborted;

    /** Opens the link to the earbuds' OTA endpoint. */
    protected abstract void openChannel(BluetoothDevice device) throws IOException;

    protected abstract void send(byte[] frame) throws IOException;

    /** Where the earbuds' replies arrive. */
    protected abstract DataInputStream replies() throws IOException;

    protected abstract void closeChannel();

    public boolean initialize(DfuHelperCallback callback) {
        this.callback = callback;
        post(() -> callback.onStateChanged(STATE_INIT_OK));
        return true;
    }

    public boolean connectDevice(BluetoothDevice device, boolean autoConnect) {
        worker.execute(() -> {
            try {
                openChannel(device);
                readDeviceInfo(request(OP_GET_INFO, new byte[0]));
                connected = true;
                post(() -> callback.onStateChanged(STATE_PREPARED));
            } catch (IOException | DfuException e) {
                closeChannel();
                post(() -> callback.onError(0, DfuException.ERROR_CONNECTION));
            }
        });
        return true;
    }

    public void disconnect() {
        if (connected) {
            connected = false;
            closeChannel();
            post(() -> callback.onStateChanged(STATE_DISCONNECTED));
        }
    }

    public OtaDeviceInfo getOtaDeviceInfo() {
        return otaDeviceInfo;
    }

    public List<OtaModeInfo> getSupportedModes() {
        return supportedModes;
    }

    public boolean startOtaProcess(DfuConfig config) {
        if (!connected || config.getFilePath() == null) {
            return false;
        }
        aborted = false;
        worker.execute(() -> runOta(config));
        return true;
    }

    /** Called off the main thread when the screen answers the activation prompt. */
    public void activeImage(boolean active) {
        try {
            activation.offer(active, 5, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        }
    }

    public void abort() {
        aborted = true;
        activation.offer(false);
    }

    protected void release() {
        abort();
        connected = false;
        closeChannel();
        worker.shutdown();
    }

    private void runOta(DfuConfig config) {
        try {
            post(() -> callback.onProcessStateChanged(PROGRESS_STARTED, new Throughput()));
            BinInfo binInfo = FirmwareLoaderX.loadImageBinInfo(new LoadParams.Builder()
                    .setFilePath(config.getFilePath()).setPrimaryIcType(4).setIcCheckEnabled(config.isIcCheckEnabled()).build());
            List<SubFileInfo> files = new ArrayList<>();
            int total = 0;
            for (SubFileInfo sub : binInfo.subFileInfos) {
                if (config.getFileIndicator() == -1 || (config.getFileIndicator() & (1 << sub.bitNumber)) != 0) {
                    files.add(sub);
                    total += sub.size;
                }
            }
            int packet = config.getMaxPacketSize() > 0 ? config.getMaxPacketSize() : 244;
            int done = 0;
            post(() -> callback.onProcessStateChanged(PROGRESS_SEND_FILE, new Throughput()));
            for (int i = 0; i < files.size(); i++) {
                SubFileInfo sub = files.get(i);
                CRC32 crc = new CRC32();
                crc.update(sub.getData());
                ByteBuffer start = ByteBuffer.allocate(16).order(ByteOrder.LITTLE_ENDIAN);
                start.put((byte) sub.bitNumber).putShort((short) sub.binId).putInt(sub.version).putInt(sub.size)
                        .put((byte) sub.icType).putInt((int) crc.getValue());
                request(OP_START_IMAGE, start.array());
                int acked = 0;
                while (acked < sub.size) {
                    if (aborted) {
                        return;
                    }
                    int n = Math.min(packet, sub.size - acked);
                    byte[] chunk = new byte[n];
                    System.arraycopy(sub.getData(), acked, chunk, 0, n);
                    acked = request(OP_DATA, chunk).getInt(0);
                    DfuProgressInfo progress = new DfuProgressInfo(total == 0 ? 100 : (done + acked) * 100 / total, i, files.size());
                    post(() -> callback.onProgressChanged(progress));
                }
                done += acked;
                request(OP_END_IMAGE, new byte[0]);
            }
            boolean active = true;
            if (config.getOtaWorkMode() == WORK_MODE_SILENT) {
                post(() -> callback.onProcessStateChanged(PROGRESS_PENDING_ACTIVE_IMAGE, new Throughput()));
                active = activation.take();
            }
            if (aborted) {
                return;
            }
            if (active) {
                post(() -> callback.onProcessStateChanged(PROGRESS_ACTIVATING, new Throughput()));
                request(OP_ACTIVATE, new byte[0]);
            }
            post(() -> callback.onProcessStateChanged(PROGRESS_IMAGE_ACTIVE_SUCCESS, new Throughput()));
        } catch (DfuException e) {
            post(() -> callback.onError(1, e.getErrorNumber()));
        } catch (IOException | InterruptedException e) {
            post(() -> callback.onError(1, DfuException.ERROR_CONNECTION));
        }
    }

    /** One command: an ACK (opcode 0: command, status 0 or an error number), then the report. */
    private ByteBuffer request(int opcode, byte[] payload) throws IOException, DfuException {
        send(frame(opcode, payload));
        ByteBuffer ack = readFrame(0);
        if (ack.getShort(0) != (short) opcode) {
            throw new IOException("ACK of another command");
        }
        if (ack.get(2) != 0) {
            throw new DfuException("refused by the earbuds", ack.get(2) & 0xFF);
        }
        return readFrame(opcode);
    }

    private static byte[] frame(int opcode, byte[] params) {
        ByteBuffer frame = ByteBuffer.allocate(4 + params.length).order(ByteOrder.LITTLE_ENDIAN);
        return frame.putShort((short) opcode).putShort((short) params.length).put(params).array();
    }

    private ByteBuffer readFrame(int opcode) throws IOException {
        DataInputStream in = replies();
        byte[] header = new byte[4];
        in.readFully(header);
        ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
        byte[] params = new byte[h.getShort(2) & 0xFFFF];
        in.readFully(params);
        if (h.getShort(0) != (short) opcode) {
            throw new IOException("unexpected frame " + h.getShort(0));
        }
        return ByteBuffer.wrap(params).order(ByteOrder.LITTLE_ENDIAN);
    }

    private void readDeviceInfo(ByteBuffer reply) {
        OtaDeviceInfo info = new OtaDeviceInfo();
        info.icType = reply.get() & 0xFF;
        info.otaVersion = reply.get() & 0xFF;
        info.protocolType = reply.get() & 0xFF;
        info.batteryLevel = reply.get() & 0xFF;
        reply.get(info.deviceMac);
        supportedModes.clear();
        for (int n = reply.get() & 0xFF; n > 0; n--) {
            supportedModes.add(new OtaModeInfo(reply.get() & 0xFF));
        }
        for (int n = reply.get() & 0xFF; n > 0; n--) {
            info.imageVersionInfos.add(new ImageVersionInfo(reply.get() & 0xFF, reply.getInt(), 0, reply.getInt()));
        }
        otaDeviceInfo = info;
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
