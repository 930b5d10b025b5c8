/*
 * Sends the equalizer's vendor commands through the manager and turns the matching
 * acknowledgements and events into callback calls. Each sender wraps an opcode and its parameter
 * bytes with CommandBuilder and returns the manager's CommandResult. Replies come back through
 * processAckPacket and processEventPacket, which pass them to every registered EqModelCallback.
 * The client also converts between AudioEq values and EQ data bytes, and remembers the last state
 * counts and whether an index query was answered. setup must run before any command can go out.
 */
package com.realsil.sdk.bbpro.equalizer;

import android.content.Context;

import com.realsil.sdk.bbpro.internal.BaseGarbeTraManager;
import com.realsil.sdk.bbpro.model.AudioEq;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import command.CommandBuilder;
import command.CommandResult;
import packet.AckPacket;
import packet.EventPacket;

/**
 * The equalizer's client: takes the EQ ACKs and events the manager hands it (true = consumed),
 * decoded according to the earbuds' EQ flow mechanism.
 * <p>
 * EQ data ("ZenneRo" coding): stateNum (1 byte), global gain (int16 LE, 0.01 dB), then per band
 * frequency (uint16 LE, Hz), gain (int16 LE, 0.01 dB) and Q (uint16 LE, 0.001).
 */
public class EqModelClient {
    /** Sets the realtime EQ: sample rate, data. */
    public static final int CMD_SET_ZENNERO = 0x0210;
    /** Asks for the default realtime EQ; reported as channel, sample rate, data. */
    public static final int CMD_GET_ZENNERO = 0x0211;
    /** Asks for the EQ index; reported as index (uint16 LE) and index mask (uint16 LE). */
    public static final int CMD_GET_ZENNERO_INDEX = 0x0212;
    public static final int CMD_SET_ZENNERO_INDEX = 0x0213;
    /** Asks for the EQ state; reported as state, entry count, current entry. */
    public static final int CMD_GET_EQ_STATE = 0x0214;
    public static final int CMD_ENABLE_EQ = 0x0215;
    public static final int CMD_DISABLE_EQ = 0x0216;
    /** Selects an entry: entry. */
    public static final int CMD_SET_EQ_INDEX = 0x0217;
    /** Sets an entry's parameters: entry, sample rate, data. */
    public static final int CMD_SET_EQ_INDEX_PARAMS = 0x0218;
    /** Asks for an entry; reported as entry, sample rate, name length, name, default length, default data, data. */
    public static final int CMD_GET_EQ_ENTRY = 0x0219;

    /** Sample rate codes: 0 = 8 kHz, 1 = 16 kHz, 2 = 44.1 kHz, 3 = 48 kHz, 4 = 96 kHz. */
    public static final int[] SAMPLE_RATES = {8000, 16000, 44100, 48000, 96000};
    public static final byte SAMPLE_RATE_48K = 0x03;

    /**
     * Null until initialize runs, so getInstance can return null; replaced whenever initialize
     * sees a different application context.
     */
    private static EqModelClient instance;

    public final Context context;
    public BaseGarbeTraManager manager;
    /**
     * Copy-on-write, so a callback can register or unregister during a dispatch; each loop walks a
     * snapshot of the list.
     */
    private final List<EqModelCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Set to true by an index event and to false by a failing index ACK; it stays false until one
     * of them arrives.
     */
    private volatile boolean eqIndexSupported;
    /** Entry count and current entry of the last EQ state report. */
    public volatile int eqEntryNumber;
    public volatile int eqEntryIndex;

    public EqModelClient(Context context) {
        this.context = context;
    }

    /** One client per application. */
    public static synchronized void initialize(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new EqModelClient(app);
        }
    }

    public static EqModelClient getInstance() {
        return instance;
    }

    public void setup(BaseGarbeTraManager manager) {
        this.manager = manager;
    }

    public void registerCallback(EqModelCallback callback) {
        // Duplicates are ignored, so each callback hears each packet only once.
        if (!callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(EqModelCallback callback) {
        callbacks.remove(callback);
    }

    /** Known once the earbuds answered an index request. */
    public boolean isEqIndexFeatureSupported() {
        return eqIndexSupported;
    }

    private CommandResult send(int opcode, byte... params) {
        // Before setup, nothing is sent and a fixed error result is returned instead.
        if (manager == null) {
            return new CommandResult(16, "EQ client not set up");
        }
        return manager.sendVendorCommand(CommandBuilder.buildDataCommand((short) opcode, params));
    }

    public CommandResult getZenneRo() {
        return send(CMD_GET_ZENNERO);
    }

    public CommandResult setZenneRo(EqWrapper eqWrapper) {
        return send(CMD_SET_ZENNERO, concat(new byte[]{eqWrapper.sampleRate}, eqWrapper.eqData));
    }

    public CommandResult getZenneRoSettingIndex() {
        return send(CMD_GET_ZENNERO_INDEX);
    }

    public CommandResult setZenneRoSettingIndex(int index) {
        // The index goes out low byte first, so 258 (0x0102) is sent as 0x02, 0x01; any bits above
        // 16 are dropped.
        return send(CMD_SET_ZENNERO_INDEX, (byte) index, (byte) (index >> 8));
    }

    public CommandResult queryEqState() {
        return send(CMD_GET_EQ_STATE);
    }

    public CommandResult enableEq() {
        return send(CMD_ENABLE_EQ);
    }

    public CommandResult disableEq() {
        return send(CMD_DISABLE_EQ);
    }

    public CommandResult setEqIndex(byte eqIndex) {
        return send(CMD_SET_EQ_INDEX, eqIndex);
    }

    /** params: sample rate byte followed by the EQ data. */
    public CommandResult setEqIndexParameter(byte eqIndex, byte[] params) {
        return send(CMD_SET_EQ_INDEX_PARAMS, concat(new byte[]{eqIndex}, params));
    }

    public CommandResult getEqEntry(byte eqIndex) {
        return send(CMD_GET_EQ_ENTRY, eqIndex);
    }

    /** Null when the data is not EQ data or a band lies above half the sample rate. */
    public AudioEq decodeZenneRo2(byte sampleRate, byte[] data) {
        // Rejects null data, data shorter than the three-byte header, and a rate code outside
        // 0..4, which would overrun SAMPLE_RATES.
        if (data == null || data.length < 3 || sampleRate < 0 || sampleRate >= SAMPLE_RATES.length) {
            return null;
        }
        int stateNum = data[0] & 0xFF;
        // The length must match exactly: two bands need 3 + 6 * 2 = 15 bytes, so 14 or 16 bytes
        // give null.
        if (data.length != 3 + 6 * stateNum) {
            return null;
        }
        double[] gains = new double[stateNum];
        double[] freq = new double[stateNum];
        double[] q = new double[stateNum];
        for (int i = 0; i < stateNum; i++) {
            int at = 3 + 6 * i;
            freq[i] = u16(data, at);
            // The short cast restores the sign before scaling: bytes 38 FF read as 0xFF38 = -200,
            // which gives -2.00 dB.
            gains[i] = (short) u16(data, at + 2) / 100.0;
            q[i] = u16(data, at + 4) / 1000.0;
            // Nyquist check: at code 2 (44.1 kHz) a band at 22050 Hz already fails, because 22050
            // * 2 is not below 44100.
            if (freq[i] * 2 >= SAMPLE_RATES[sampleRate]) {
                return null;
            }
        }
        return new AudioEq((short) u16(data, 1) / 100.0, stateNum, gains, freq, q);
    }

    public List<EqWrapper> calculateEqWrapper(AudioEq audioEq) {
        return calculateEqWrapper(audioEq.getGlobalGain(), audioEq.getStateNum(), audioEq.getGains(),
                audioEq.getFreq(), audioEq.getQ());
    }

    /** The EQ data at 48 kHz; an empty list when fewer values than bands are given. */
    public List<EqWrapper> calculateEqWrapper(double globalGain, int stateNum, double[] gains, double[] freq, double[] q) {
        List<EqWrapper> wrappers = new ArrayList<>();
        // A failed encode leaves the list empty rather than returning null.
        byte[] data = encodeZenneRo(globalGain, stateNum, gains, freq, q);
        if (data != null) {
            wrappers.add(new EqWrapper(SAMPLE_RATE_48K, data));
        }
        return wrappers;
    }

    /** Null when fewer values than bands are given or the band count does not fit a byte. */
    public static byte[] encodeZenneRo(double globalGain, int stateNum, double[] gains, double[] freq, double[] q) {
        // Arrays longer than stateNum are allowed; only their first stateNum values are encoded.
        if (stateNum < 0 || stateNum > 255 || gains.length < stateNum || freq.length < stateNum || q.length < stateNum) {
            return null;
        }
        byte[] data = new byte[3 + 6 * stateNum];
        data[0] = (byte) stateNum;
        // Values are rounded and stored as 16 bits with no range check, so out-of-range input
        // wraps: a 400 dB gain (40000) reads back as -255.36 dB.
        put16(data, 1, (int) Math.round(globalGain * 100));
        for (int i = 0; i < stateNum; i++) {
            int at = 3 + 6 * i;
            // For example, a band at 1000 Hz, -2 dB, Q 0.707 encodes as E8 03, 38 FF, C3 02.
            put16(data, at, (int) Math.round(freq[i]));
            put16(data, at + 2, (int) Math.round(gains[i] * 100));
            put16(data, at + 4, (int) Math.round(q[i] * 1000));
        }
        return data;
    }

    public boolean processAckPacket(int eqFlowMechanism, AckPacket ackPacket) {
        // True means the ACK was an EQ one and has been consumed; an unknown opcode returns false
        // and changes nothing.
        byte status = ackPacket.getStatus();
        switch (ackPacket.getOpcode()) {
            case CMD_SET_ZENNERO:
                for (EqModelCallback cb : callbacks) cb.onSetZenneRoResponse(status);
                return true;
            case CMD_GET_ZENNERO:
                for (EqModelCallback cb : callbacks) cb.onGetZenneRoResponse(status);
                return true;
            case CMD_GET_ZENNERO_INDEX:
                // Only a failure clears support; a successful ACK leaves the flag alone, since
                // only the index event sets it.
                if (status != 0) {
                    eqIndexSupported = false;
                }
                for (EqModelCallback cb : callbacks) cb.onGetZenneRoIndexResponse(status);
                return true;
            case CMD_SET_ZENNERO_INDEX:
            case CMD_SET_EQ_INDEX:
                for (EqModelCallback cb : callbacks) cb.onSetZenneRoIndexResponse(status);
                return true;
            case CMD_SET_EQ_INDEX_PARAMS:
                for (EqModelCallback cb : callbacks) cb.onSetZenneRoIndexParamsResponse(status);
                return true;
            case CMD_ENABLE_EQ:
                for (EqModelCallback cb : callbacks) cb.onEnableZenneRoResponse(status);
                return true;
            case CMD_DISABLE_EQ:
                for (EqModelCallback cb : callbacks) cb.onDisableZenneRoResponse(status);
                return true;
            // Consumed with no callback: the status of these two ACKs is dropped, and only their
            // events reach the callbacks.
            case CMD_GET_EQ_STATE:
            case CMD_GET_EQ_ENTRY:
                return true;
            default:
                return false;
        }
    }

    public boolean processEventPacket(int eqFlowMechanism, EventPacket eventPacket) {
        // Every case reads fixed offsets, so a payload shorter than its layout throws an exception
        // instead of being reported.
        byte[] d = eventPacket.getData();
        switch (eventPacket.getOpcode()) {
            case CMD_GET_ZENNERO:
                // Byte 0 is the channel; the rest, the rate byte followed by the EQ data, is
                // passed on as a copy.
                for (EqModelCallback cb : callbacks) cb.onDspZenneRoReport(d[0], Arrays.copyOfRange(d, 1, d.length));
                return true;
            case CMD_GET_ZENNERO_INDEX:
                eqIndexSupported = true;
                // Both words are read little-endian and narrowed to short, so a mask with bit 15
                // set arrives as a negative number.
                for (EqModelCallback cb : callbacks) cb.onZenneRoIndexReport((short) u16(d, 0), (short) u16(d, 2));
                return true;
            case CMD_GET_EQ_STATE:
                // Bytes 1 and 2 are stored unsigned, so 0xFF becomes 255, and they are stored
                // before the callbacks run so the callbacks can read the new counts.
                eqEntryNumber = d[1] & 0xFF;
                eqEntryIndex = d[2] & 0xFF;
                for (EqModelCallback cb : callbacks) cb.onZenneRoStateReport(d[0]);
                return true;
            case CMD_GET_EQ_ENTRY: {
                // Layout walk for the name "Rock": d[2] = 4, the name fills bytes 3..6, nameEnd =
                // 7, d[7] holds the default length n, the default data fills 8..7+n, and the rest
                // is the current data.
                int nameEnd = 3 + (d[2] & 0xFF);
                int defaultEnd = nameEnd + 1 + (d[nameEnd] & 0xFF);
                // The length byte counts UTF-8 bytes, not characters.
                String name = new String(d, 3, d[2] & 0xFF, StandardCharsets.UTF_8);
                byte[] defaultData = Arrays.copyOfRange(d, nameEnd + 1, defaultEnd);
                byte[] data = Arrays.copyOfRange(d, defaultEnd, d.length);
                for (EqModelCallback cb : callbacks) cb.onEqEntryReport(d[0] & 0xFF, name, d[1], defaultData, data);
                return true;
            }
            default:
                return false;
        }
    }

    private static int u16(byte[] data, int at) {
        // Unsigned little-endian read: bytes E8 03 give 0x03E8 = 1000.
        return (data[at] & 0xFF) | (data[at + 1] & 0xFF) << 8;
    }

    private static void put16(byte[] data, int at, int value) {
        data[at] = (byte) value;
        data[at + 1] = (byte) (value >> 8);
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
