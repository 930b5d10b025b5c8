// Stand-in for the earbuds themselves (the device at the other end of the SPP link): a plain fake device that
// sits on the RFCOMM socket Robolectric's Bluetooth shadows hand the app, decodes the app's command frames,
// keeps its state in plain fields and answers each command with the ACK and report the app's decoder reads.
package earbuds;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;

import command.CommandBuilder;
import com.realsil.sdk.bbpro.equalizer.EqModelClient;
import com.realsil.sdk.bbpro.model.AudioEq;
import layer.ApplicationLayer;
import spp.SppServerThread;
import vendorclient.VendorClient;

/**
 * A pair of earbuds for tests and the start command. Frames both ways are the app's own
 * (opcode, length, parameters, see CommandBuilder); an ACK is opcode 0x0000 with the command's
 * opcode and a status (0 done, 1 unsupported, 2 invalid parameter). To answer a new opcode, add a
 * case to {@link #handle} and a method beside the others.
 */
public class Earbuds {
    public static final byte MMI_VOLUME_UP = 0x30;
    public static final byte MMI_VOLUME_DOWN = 0x31;
    public static final byte MMI_ENTER_PAIRING = 0x51;
    public static final byte MMI_EXIT_PAIRING = 0x52;
    public static final byte MMI_POWER_OFF = 0x56;
    public static final byte MMI_TOGGLE_APT = 0x65;
    public static final byte MMI_CHANGE_RWS_CHANNEL = 0x74;
    public static final byte MMI_BLE_ADVERTISING = (byte) 0xA0;

    private static Earbuds current;

    public final BluetoothDevice device;

    // The state, as the app reads and sets it.
    public volatile String brEdrName;
    public volatile String leName;
    public volatile String leAddress;
    public volatile int language = 0;
    /** Bit n set = language id n + 1 spoken (id 0 follows the phone). */
    public volatile int supportedLanguages = 0x0003;
    public volatile int cmdSetVersion = 0x0102;
    /** DspCapability bits. */
    public volatile int capability = 0x07FF;
    public volatile int ttsFlowMechanism = 0;
    public volatile int eqFlowMechanism = 0;
    /** 1 = both earbuds engaged. */
    public volatile int rwsState = 1;
    /** 0x12, 0x21 (swapped) or 0x33. */
    public volatile int rwsChannel = 0x12;
    public volatile int primaryBattery = 90;
    public volatile int secondaryBattery = 80;
    public volatile int passthrough = 0;
    /** Noise cancelling (1 = on), its active scenario and the kind of each scenario. */
    public volatile int anc = 0;
    public volatile int ancScenario = 0;
    public volatile byte[] ancScenarios = {0, 1, 2};
    public volatile int gamingMode = 0;
    public volatile int volume = 8;
    public volatile boolean pairingMode = false;
    public volatile byte[] dspParams = {0, 0, 0, 0};
    /** The parameters of each TTS command (opcode 0x000B) the app sent, in order. */
    public final List<byte[]> ttsPackets = new CopyOnWriteArrayList<>();
    /** Firmware (issue 8): the chip, and the version of each image by bit number (9 = app). */
    public volatile int icType = 4;
    public final Map<Integer, Integer> imageVersions = new ConcurrentHashMap<>(Map.of(9, 0x01000000));
    /** OTA opcodes (README, Firmware update); the ACK's status is 0 or the DFU error number. */
    static final int OTA_GET_INFO = 0x0601, OTA_START = 0x0602, OTA_DATA = 0x0603, OTA_END = 0x0604,
            OTA_ACTIVATE = 0x0605, OTA_REFUSED = 6;
    private final Map<Integer, Integer> otaReceived = new HashMap<>();
    private ByteBuffer otaStart;
    private ByteArrayOutputStream otaImage;

    // EQ, its data in EqModelClient's coding, sample rate code 3 (48 kHz)
    public volatile boolean eqIndexSupported = false;
    /** The active EQ index (one bit) and the mask of the indexes offered. */
    public volatile int eqIndex = 0x0002;
    public volatile int eqIndexMask = 0x0613;
    public volatile byte[] realtimeDefaultEq = eqData(AudioEq.DEFAULT_FREQ, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0);
    public volatile byte[] realtimeEq = realtimeDefaultEq;
    /** 1 = on; the entries (flow mechanism 1 and 2) and the selected one. */
    public volatile int eqState = 1;
    public final List<EqEntry> eqEntries = new CopyOnWriteArrayList<>(Arrays.asList(
            new EqEntry("Bass", eqData(AudioEq.DEFAULT_FREQ, 6, 5, 4, 2, 0, 0, 0, 0, 0, 0)),
            new EqEntry("Vocal", eqData(new double[]{125, 500, 1000, 2000, 4000}, -2, 0, 3, 3, 1))));
    public volatile int eqEntry = 0;

    public static final class EqEntry {
        public final String name;
        public final byte[] defaultData;
        public volatile byte sampleRate = 3;
        public volatile byte[] data;

        EqEntry(String name, byte[] defaultData) {
            this.name = name;
            this.defaultData = defaultData;
            this.data = defaultData;
        }
    }

    public static byte[] eqData(double[] freq, double... gains) {
        return EqModelClient.encodeZenneRo(0, gains.length, gains, freq, AudioEq.defaultQ(gains.length));
    }

    private volatile boolean on = true;
    private volatile boolean refusing = false;
    /** The link the app talks on, and the socket armed for its next connection. */
    private volatile Link link;
    private volatile Link armed;

    private Earbuds(BluetoothDevice device, String name) {
        this.device = device;
        this.brEdrName = name;
        this.leName = name;
        this.leAddress = device.getAddress();
    }

    /**
     * Earbuds bonded to the phone under this name and address, switched on and waiting for the
     * app's link. Earbuds made before are switched off.
     */
    public static synchronized Earbuds pair(String name, String address) {
        if (current != null) {
            current.turnOff();
        }
        // the host grants the Bluetooth permissions the app's manifest asks for
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(name);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);
        current = new Earbuds(device, name);
        current.arm();
        return current;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /** True while the app talks to these earbuds. */
    public boolean isLinked() {
        return link != null;
    }

    public synchronized void turnOn() {
        on = true;
        rearm();
    }

    /** Drops the link and refuses new ones until turned on. */
    public void turnOff() {
        synchronized (this) {
            on = false;
        }
        dropLink();
        rearm();
    }

    /** While set, the app's connection attempts fail; a link that is up stays up. */
    public synchronized void refuseConnections(boolean refuse) {
        refusing = refuse;
        rearm();
    }

    /** Ends the link from this side (out of range) and waits until the app saw it end. */
    public void dropLink() {
        Link l = link;
        if (l != null) {
            l.close();
        }
        long end = System.currentTimeMillis() + 3000;
        while ((l != null && link == l || ApplicationLayer.getInstance().getConnectionState() != 0)
                && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** Sends a report of the earbuds' own (for example a TTS request or a status change). */
    public void sendEvent(int opcode, byte... params) {
        Link l = link;
        if (l != null) {
            l.send(CommandBuilder.buildDataCommand((short) opcode, params));
        }
    }

    private synchronized void rearm() {
        Link idle = armed;
        armed = null;
        if (idle != null) {
            idle.close();
        }
        arm();
    }

    /**
     * The earbuds open the SPP link to the phone themselves (the app's SppServerThread accepts
     * it); false when the phone did not listen within 3 s.
     */
    public boolean dialPhone() throws InterruptedException {
        long end = System.currentTimeMillis() + 3000;
        do {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                BluetoothServerSocket server = thread instanceof SppServerThread && thread.isAlive()
                        ? ReflectionHelpers.getField(thread, "serverSocket") : null;
                if (server != null) {
                    ShadowBluetoothServerSocket shadowServer = Shadow.extract(server);
                    BluetoothSocket socket = shadowServer.deviceConnected(device);
                    synchronized (this) {
                        link = new Link(Shadow.extract(socket));
                    }
                    return true;
                }
            }
            Thread.sleep(10);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    /** Asks the app to speak a voice prompt: TTS event 0x000B, type 0 (request) and the text. */
    public void requestTts(String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        byte[] params = new byte[1 + t.length];
        System.arraycopy(t, 0, params, 1, t.length);
        sendEvent(0x000B, params);
    }

    /**
     * A new socket for the app's next connection (Robolectric hands every RFCOMM connect the
     * same socket until reset): answered while on, else refused.
     */
    private void arm() {
        ShadowBluetoothDevice.reset();
        try {
            BluetoothSocket socket = device.createRfcommSocketToServiceRecord(ApplicationLayer.SPP_UUID);
            ShadowBluetoothSocket shadowSocket = Shadow.extract(socket);
            if (!on || refusing) {
                socket.close();
                shadowSocket.setConnectException(new IOException(on ? "connection refused" : "host is down"));
                return;
            }
            armed = new Link(shadowSocket);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The app talks on the armed socket: it is the link now, and the next one is armed at once. */
    private synchronized void linkUp(Link up) {
        if (armed == up) {
            link = up;
            armed = null;
            arm();
        }
    }

    private synchronized void linkEnded(Link ended) {
        if (link == ended) {
            link = null;
        }
    }

    private void handle(byte[] frame) {
        int opcode = (frame[0] & 0xFF) | (frame[1] & 0xFF) << 8;
        byte[] p = new byte[frame.length - 4];
        System.arraycopy(frame, 4, p, 0, p.length);
        switch (opcode) {
            case VendorClient.CMD_GET_INFO:
                onGetInfo(p);
                break;
            case VendorClient.CMD_SET_NAME:
                onSetName(p);
                break;
            case VendorClient.CMD_MMI:
                onMmi(p);
                break;
            case VendorClient.CMD_GET_LANGUAGE:
                ack(opcode, 0);
                reportLanguage();
                break;
            case VendorClient.CMD_SET_LANGUAGE:
                onSetLanguage(p);
                break;
            case VendorClient.CMD_GET_NAME:
                onGetName(p);
                break;
            case VendorClient.CMD_GET_STATUS:
                onGetStatus(p);
                break;
            case VendorClient.CMD_GET_LE_ADDR:
                onGetLeAddr();
                break;
            case 0x0203: // DSP parameters
                ack(opcode, 0);
                sendEvent(opcode, dspParams);
                break;
            case 0x000B: // TTS
                ttsPackets.add(p);
                ack(opcode, 0);
                break;
            case VendorClient.CMD_OTA_INFO: // report: IC type, OTA version
                ack(opcode, 0);
                sendEvent(opcode, (byte) icType, (byte) 1);
                break;
            case 0x0008: // A-tone
            case 0x0A04: // customized feature
                ack(opcode, 0);
                break;
            case VendorClient.CMD_ANC_QUERY:
                ack(opcode, 0);
                reportAnc(opcode);
                break;
            case VendorClient.CMD_ANC_CONFIGURE:
                onConfigureAnc(p);
                break;
            case EqModelClient.CMD_SET_ZENNERO:
                realtimeEq = Arrays.copyOfRange(p, 1, p.length);
                ack(opcode, 0);
                break;
            case EqModelClient.CMD_GET_ZENNERO:
                ack(opcode, 0);
                sendEvent(opcode, concat(new byte[]{0, 3}, realtimeDefaultEq));
                break;
            case EqModelClient.CMD_GET_ZENNERO_INDEX:
                ack(opcode, eqIndexSupported ? 0 : 1);
                if (eqIndexSupported) {
                    sendEvent(opcode, (byte) eqIndex, (byte) (eqIndex >> 8), (byte) eqIndexMask, (byte) (eqIndexMask >> 8));
                }
                break;
            case EqModelClient.CMD_SET_ZENNERO_INDEX:
                onSetEqIndex((p[0] & 0xFF) | (p[1] & 0xFF) << 8);
                break;
            case EqModelClient.CMD_GET_EQ_STATE:
                ack(opcode, 0);
                sendEvent(opcode, (byte) eqState, (byte) eqEntries.size(), (byte) eqEntry);
                break;
            case EqModelClient.CMD_ENABLE_EQ:
            case EqModelClient.CMD_DISABLE_EQ:
                eqState = opcode == EqModelClient.CMD_ENABLE_EQ ? 1 : 0;
                ack(opcode, 0);
                break;
            case EqModelClient.CMD_SET_EQ_INDEX:
                if (p[0] < eqEntries.size()) {
                    eqEntry = p[0];
                }
                ack(opcode, p[0] < eqEntries.size() ? 0 : 2);
                break;
            case EqModelClient.CMD_SET_EQ_INDEX_PARAMS:
                onSetEqEntryParams(p);
                break;
            case EqModelClient.CMD_GET_EQ_ENTRY:
                onGetEqEntry(p);
                break;
            default:
                ack(opcode, 1);
                break;
        }
    }

    private void onSetEqIndex(int index) {
        boolean offered = Integer.bitCount(index) == 1 && (eqIndexMask & index) != 0;
        if (offered) {
            eqIndex = index;
        }
        ack(EqModelClient.CMD_SET_ZENNERO_INDEX, offered ? 0 : 2);
    }

    private void onSetEqEntryParams(byte[] p) {
        boolean known = p[0] < eqEntries.size();
        if (known) {
            EqEntry entry = eqEntries.get(p[0]);
            entry.sampleRate = p[1];
            entry.data = Arrays.copyOfRange(p, 2, p.length);
        }
        ack(EqModelClient.CMD_SET_EQ_INDEX_PARAMS, known ? 0 : 2);
    }

    private void onGetEqEntry(byte[] p) {
        if (p[0] >= eqEntries.size()) {
            ack(EqModelClient.CMD_GET_EQ_ENTRY, 2);
            return;
        }
        ack(EqModelClient.CMD_GET_EQ_ENTRY, 0);
        EqEntry entry = eqEntries.get(p[0]);
        byte[] name = entry.name.getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        report.write(p[0]);
        report.write(entry.sampleRate);
        report.write(name.length);
        report.write(name, 0, name.length);
        report.write(entry.defaultData.length);
        report.write(entry.defaultData, 0, entry.defaultData.length);
        report.write(entry.data, 0, entry.data.length);
        sendEvent(EqModelClient.CMD_GET_EQ_ENTRY, report.toByteArray());
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    private void ack(int opcode, int status) {
        sendEvent(CommandBuilder.OPCODE_ACK, (byte) opcode, (byte) (opcode >> 8), (byte) status);
    }

    private void onGetInfo(byte[] p) {
        ack(VendorClient.CMD_GET_INFO, p[0] <= 1 ? 0 : 2);
        if (p[0] == 0) {
            sendEvent(VendorClient.CMD_GET_INFO, (byte) 0, (byte) cmdSetVersion, (byte) (cmdSetVersion >> 8));
        } else if (p[0] == 1) {
            sendEvent(VendorClient.CMD_GET_INFO, (byte) 1, (byte) capability, (byte) (capability >> 8),
                    (byte) ttsFlowMechanism, (byte) eqFlowMechanism);
        }
    }

    private void onSetName(byte[] p) {
        String name = new String(p, 1, p.length - 1, StandardCharsets.UTF_8);
        if (p[0] == 0) {
            leName = name;
        } else {
            brEdrName = name;
        }
        ack(VendorClient.CMD_SET_NAME, 0);
    }

    private void onGetName(byte[] p) {
        ack(VendorClient.CMD_GET_NAME, 0);
        byte[] name = (p[0] == 0 ? leName : brEdrName).getBytes(StandardCharsets.UTF_8);
        ByteArrayOutputStream report = new ByteArrayOutputStream();
        report.write(p[0]);
        report.write(name, 0, name.length);
        sendEvent(VendorClient.CMD_GET_NAME, report.toByteArray());
    }

    private void onSetLanguage(byte[] p) {
        boolean supported = p[0] == 0 || p[0] > 0 && p[0] <= 16 && (supportedLanguages >> (p[0] - 1) & 1) == 1;
        if (supported) {
            language = p[0];
        }
        ack(VendorClient.CMD_SET_LANGUAGE, supported ? 0 : 2);
    }

    private void reportLanguage() {
        sendEvent(VendorClient.CMD_GET_LANGUAGE, (byte) language, (byte) supportedLanguages,
                (byte) (supportedLanguages >> 8));
    }

    private void onGetStatus(byte[] p) {
        byte[] report = status(p[0]);
        ack(VendorClient.CMD_GET_STATUS, report != null ? 0 : 2);
        if (report != null) {
            sendEvent(VendorClient.EVENT_REPORT_STATUS, report);
        }
    }

    private byte[] status(byte index) {
        switch (index) {
            case VendorClient.STATUS_RWS_STATE:
                return new byte[]{index, (byte) rwsState};
            case VendorClient.STATUS_RWS_CHANNEL:
                return new byte[]{index, (byte) rwsChannel};
            case VendorClient.STATUS_BATTERY:
                return new byte[]{index, (byte) primaryBattery, (byte) secondaryBattery};
            case VendorClient.STATUS_APT:
                return new byte[]{index, (byte) passthrough};
            case VendorClient.STATUS_GAMING_MODE:
                return new byte[]{index, (byte) gamingMode};
            default:
                return null;
        }
    }

    private void onConfigureAnc(byte[] p) {
        boolean valid = (p[0] == 0 || p[0] == 1) && p[1] >= 0 && p[1] < ancScenarios.length;
        if (valid) {
            anc = p[0];
            ancScenario = p[1];
        }
        ack(VendorClient.CMD_ANC_CONFIGURE, valid ? 0 : 2);
        if (valid) {
            reportAnc(VendorClient.CMD_ANC_CONFIGURE);
        }
    }

    private void reportAnc(int opcode) {
        byte[] report = new byte[2 + ancScenarios.length];
        report[0] = (byte) anc;
        report[1] = (byte) ancScenario;
        System.arraycopy(ancScenarios, 0, report, 2, ancScenarios.length);
        sendEvent(opcode, report);
    }

    private void onGetLeAddr() {
        ack(VendorClient.CMD_GET_LE_ADDR, 0);
        String[] parts = leAddress.split(":");
        byte[] address = new byte[6];
        for (int i = 0; i < 6; i++) {
            address[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        sendEvent(VendorClient.CMD_GET_LE_ADDR, address);
    }

    private void onMmi(byte[] p) {
        int status = 0;
        switch (p[0]) {
            case MMI_VOLUME_UP:
                volume = Math.min(15, volume + 1);
                break;
            case MMI_VOLUME_DOWN:
                volume = Math.max(0, volume - 1);
                break;
            case MMI_ENTER_PAIRING:
            case MMI_EXIT_PAIRING:
                pairingMode = p[0] == MMI_ENTER_PAIRING;
                break;
            case MMI_CHANGE_RWS_CHANNEL:
                rwsChannel = rwsChannel == 0x12 ? 0x21 : rwsChannel == 0x21 ? 0x12 : rwsChannel;
                break;
            case MMI_TOGGLE_APT:
                passthrough ^= 1;
                break;
            case VendorClient.MMI_TOGGLE_GAMING_MODE:
                gamingMode ^= 1;
                break;
            case MMI_POWER_OFF:
            case MMI_BLE_ADVERTISING:
                break;
            default:
                status = 1;
                break;
        }
        ack(VendorClient.CMD_MMI, status);
        if (p[0] == MMI_TOGGLE_APT) {
            sendEvent(VendorClient.EVENT_REPORT_STATUS, status(VendorClient.STATUS_APT));
        } else if (p[0] == VendorClient.MMI_TOGGLE_GAMING_MODE) {
            sendEvent(VendorClient.EVENT_REPORT_STATUS, status(VendorClient.STATUS_GAMING_MODE));
        } else if (p[0] == MMI_POWER_OFF) {
            new Thread(this::turnOff, "Earbuds-off").start();
        }
    }

    /** The OTA service over GATT at this LE address: one OTA frame in, the reply frames out. */
    public static byte[] otaOverGatt(String leAddress, byte[] frame) throws IOException {
        Earbuds e = current;
        if (e == null || !e.on || !leAddress.equalsIgnoreCase(e.leAddress)) {
            throw new IOException("no OTA service at " + leAddress);
        }
        return e.ota(frame);
    }

    /** The ACK of one OTA command, then (when done) its report. */
    private synchronized byte[] ota(byte[] frame) {
        int opcode = (frame[0] & 0xFF) | (frame[1] & 0xFF) << 8;
        ByteBuffer p = ByteBuffer.wrap(frame, 4, frame.length - 4).slice().order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer report = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        int status = 0;
        if (opcode == OTA_GET_INFO) {
            report.put((byte) icType).put((byte) 1).put((byte) 0).put((byte) primaryBattery);
            for (String part : device.getAddress().split(":")) {
                report.put((byte) Integer.parseInt(part, 16));
            }
            report.put((byte) 2).put((byte) 1).put((byte) 0).put((byte) imageVersions.size());
            imageVersions.forEach((bit, version) -> report.put((byte) (int) bit).putInt(version).putInt(0));
        } else if (opcode == OTA_START) {
            otaStart = p;
            otaImage = new ByteArrayOutputStream();
            status = (p.get(11) & 0xFF) == icType ? 0 : OTA_REFUSED;
        } else if (opcode == OTA_DATA && otaImage != null) {
            otaImage.write(frame, 4, frame.length - 4);
            report.putInt(otaImage.size());
        } else if (opcode == OTA_END && otaImage != null) {
            CRC32 crc = new CRC32();
            crc.update(otaImage.toByteArray());
            boolean whole = otaImage.size() == otaStart.getInt(7) && (int) crc.getValue() == otaStart.getInt(12);
            if (whole) {
                otaReceived.put(otaStart.get(0) & 0xFF, otaStart.getInt(3));
            }
            status = whole ? 0 : OTA_REFUSED;
            otaImage = null;
        } else if (opcode == OTA_ACTIVATE) {
            imageVersions.putAll(otaReceived);
            otaReceived.clear();
        } else {
            status = 2;
        }
        byte[] ack = CommandBuilder.buildDataCommand(CommandBuilder.OPCODE_ACK, new byte[]{(byte) opcode, (byte) (opcode >> 8), (byte) status});
        byte[] data = status == 0 ? CommandBuilder.buildDataCommand((short) opcode, java.util.Arrays.copyOf(report.array(), report.position())) : new byte[0];
        ByteBuffer out = ByteBuffer.allocate(ack.length + data.length).put(ack).put(data);
        return out.array();
    }

    /** The app opened its OTA channel on the armed socket: arm the next one, the link stays. */
    private synchronized void otaLinkUp(Link up) {
        if (armed == up) {
            armed = null;
            arm();
        }
    }

    /** One link: reads the app's frames on its own thread, writes through one writer thread. */
    private final class Link {
        private final InputStream fromApp;
        private final OutputStream toApp;
        private final ExecutorService writer = Executors.newSingleThreadExecutor();
        private final Thread reader;

        Link(ShadowBluetoothSocket socket) {
            fromApp = socket.getOutputStreamSink();
            toApp = socket.getInputStreamFeeder();
            reader = new Thread(this::read, "Earbuds");
            reader.setDaemon(true);
            reader.start();
        }

        private void read() {
            try {
                byte[] frame;
                while ((frame = ApplicationLayer.readFrame(fromApp)) != null) {
                    int opcode = (frame[0] & 0xFF) | (frame[1] & 0xFF) << 8;
                    if (opcode >= OTA_GET_INFO && opcode <= OTA_ACTIVATE) {
                        otaLinkUp(this);
                        send(ota(frame));
                        continue;
                    }
                    linkUp(this);
                    try {
                        handle(frame);
                    } catch (RuntimeException e) {
                        ack((frame[0] & 0xFF) | (frame[1] & 0xFF) << 8, 2);
                    }
                }
            } catch (IOException ignored) {
                // the app's side is gone
            }
            close();
            linkEnded(this);
        }

        void send(byte[] frame) {
            try {
                writer.execute(() -> {
                    try {
                        toApp.write(frame);
                        toApp.flush();
                    } catch (IOException ignored) {
                        // the app's side is gone
                    }
                });
            } catch (RuntimeException ignored) {
                // closed
            }
        }

        void close() {
            try {
                writer.execute(() -> {
                    try {
                        toApp.close();
                    } catch (IOException ignored) {
                    }
                });
                writer.shutdown();
            } catch (RuntimeException ignored) {
                // already closed
            }
            if (Thread.currentThread() != reader) {
                reader.interrupt();
            }
        }
    }
}
