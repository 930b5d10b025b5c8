/*
 * Turns the earbuds' vendor ACKs and event payloads into DeviceInfo updates and callback
 * notifications, through one client per application. initialize builds the instance, and setup
 * must hand it a BaseGarbeTraManager before getGamingModeStatus or toggleGamingMode runs, because
 * both call through manager. processAckPacket maps the ACK's opcode to an OP_* id with operationOf
 * and passes the ACK status to every callback. processEventPacket and processStatusReport decode
 * fixed payload offsets into the one shared deviceInfo, then notifyIndicator sends that same
 * object to every callback. An opcode or status index that has no case returns false, and nothing
 * is stored or notified.
 */
package vendorclient;

import android.content.Context;

import com.realsil.sdk.bbpro.internal.BaseGarbeTraManager;
import com.realsil.sdk.bbpro.model.AncGroup;
import com.realsil.sdk.bbpro.model.DeviceInfo;
import com.realsil.sdk.bbpro.model.DspCapability;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import command.CommandBuilder;
import command.CommandResult;
import packet.AckPacket;
import packet.EventPacket;

/**
 * Decodes the earbuds' ACKs and reports into DeviceInfo and tells the callbacks: an ACK becomes
 * onOperationComplete(OP_*, status), a report onIndicatorChanged(IND_*). A report answers the
 * command of the same opcode; status reports come as event 0x0019 (index, value...).
 */
public class VendorClient {
    /**
     * Opcodes matched against ACK opcodes in operationOf and against event opcodes in
     * processEventPacket; one opcode may appear in both switches, as CMD_GET_NAME does.
     */
    public static final int CMD_GET_INFO = 0x0001;
    public static final int CMD_SET_NAME = 0x0002;
    public static final int CMD_MMI = 0x0004;
    public static final int CMD_GET_LANGUAGE = 0x0015;
    public static final int CMD_SET_LANGUAGE = 0x0016;
    public static final int CMD_GET_NAME = 0x0017;
    public static final int CMD_GET_STATUS = 0x0018;
    public static final int EVENT_REPORT_STATUS = 0x0019;
    public static final int CMD_GET_LE_ADDR = 0x0105;
    public static final int CMD_OTA_INFO = 0x0600;
    public static final int CMD_ANC_QUERY = 0x0C20;
    public static final int CMD_ANC_CONFIGURE = 0x0C21;

    /**
     * Ids passed to onOperationComplete; their values don't follow the opcode order, so
     * operationOf is the only link between a command and its id.
     */
    public static final int OP_MMI = 2;
    public static final int OP_SET_NAME = 4;
    public static final int OP_OTA_INFO = 5;
    public static final int OP_ANC_QUERY = 22;
    public static final int OP_GET_NAME = 23;
    public static final int OP_GET_LE_ADDR = 24;
    public static final int OP_SET_LANGUAGE = 27;
    public static final int OP_ANC_CONFIGURE = 29;
    public static final int OP_GET_INFO = 30;
    public static final int OP_GET_STATUS = 31;

    /**
     * Ids passed to onIndicatorChanged, each naming the DeviceInfo fields a report has just
     * written.
     */
    public static final int IND_LANGUAGE = 1;
    public static final int IND_BREDR_NAME = 2;
    public static final int IND_LE_NAME = 3;
    public static final int IND_LE_ADDR = 4;
    public static final int IND_RWS_STATE = 5;
    public static final int IND_RWS_CHANNEL = 6;
    public static final int IND_BATTERY = 7;
    public static final int IND_APT = 8;
    /** ANC reported: 48 the scenarios (query), 49 the status (configure). */
    public static final int IND_ANC_GROUP = 48;
    public static final int IND_ANC_STATUS = 49;
    /** Command-set version or capability reported. */
    public static final int IND_INFO = 17;
    public static final int IND_GAMING_MODE = 69;
    /** OTA info reported (IC type, OTA version): the sync's OTA-info step waits for it. */
    public static final int IND_OTA_INFO = 37;

    /**
     * Status indices matched in processStatusReport; getGamingModeStatus uses STATUS_GAMING_MODE,
     * the same index that decodes the gaming-mode report.
     */
    public static final byte STATUS_RWS_STATE = 0;
    public static final byte STATUS_RWS_CHANNEL = 1;
    public static final byte STATUS_BATTERY = 2;
    public static final byte STATUS_APT = 3;
    public static final byte STATUS_GAMING_MODE = 4;
    /**
     * 0x80 is outside the byte range, so the cast stores it as -128 with the same bit pattern.
     */
    public static final byte MMI_TOGGLE_GAMING_MODE = (byte) 0x80;

    /**
     * Null until initialize runs, so getInstance returns null before then.
     */
    private static VendorClient instance;

    private final Context context;
    /**
     * Copy-on-write lets a callback register or unregister during a notification loop without a
     * ConcurrentModificationException; each loop iterates the list as it stood when the loop
     * began.
     */
    private final List<VendorModelCallback> callbacks = new CopyOnWriteArrayList<>();
    /**
     * Updated in place by every report and passed as-is to callbacks, so a callback holds the live
     * object, not a snapshot.
     */
    private final DeviceInfo deviceInfo = new DeviceInfo();
    /**
     * Null until setup; only the gaming-mode methods read it.
     */
    private BaseGarbeTraManager manager;

    private VendorClient(Context context) {
        this.context = context;
    }

    /** One client per application. */
    public static synchronized void initialize(Context context) {
        // Working with the application context keeps the singleton from holding an Activity, and
        // it makes the identity check below compare like with like.
        Context app = context.getApplicationContext();
        // A repeat call with the same application keeps the existing client, with its callbacks
        // and deviceInfo. A different application context replaces it with a client that has no
        // callbacks and an empty DeviceInfo.
        if (instance == null || instance.context != app) {
            instance = new VendorClient(app);
        }
    }

    public static VendorClient getInstance() {
        return instance;
    }

    public void setup(BaseGarbeTraManager manager) {
        this.manager = manager;
    }

    public void registerCallback(VendorModelCallback callback) {
        // Null and repeat registrations are ignored, so each callback hears each event exactly
        // once.
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public void unregisterCallback(VendorModelCallback callback) {
        callbacks.remove(callback);
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    /**
     * Queries the status under STATUS_GAMING_MODE; a report for that index that reaches
     * processStatusReport sets the gaming-mode state and raises IND_GAMING_MODE.
     */
    public CommandResult getGamingModeStatus() {
        return manager.getStatus(STATUS_GAMING_MODE);
    }

    /** The earbuds switch gaming mode and report its new state (indicator 69). */
    public CommandResult toggleGamingMode() {
        return manager.sendVendorCommand(CommandBuilder.buildMmiCommand(MMI_TOGGLE_GAMING_MODE));
    }

    /**
     * Returning false for an opcode operationOf doesn't know lets the caller try other decoders.
     * For example, an ACK for 0x0C21 becomes onOperationComplete(29, status) on every callback.
     */
    public boolean processAckPacket(AckPacket ackPacket) {
        int operation = operationOf(ackPacket.getOpcode());
        if (operation < 0) {
            return false;
        }
        for (VendorModelCallback callback : callbacks) {
            callback.onOperationComplete(operation, ackPacket.getStatus());
        }
        return true;
    }

    /**
     * Precondition: data must be long enough for the case's fixed offsets. No case checks the
     * length, so a short payload throws ArrayIndexOutOfBoundsException before anything is stored
     * or notified.
     */
    public boolean processEventPacket(EventPacket eventPacket) {
        byte[] data = eventPacket.getData();
        int indicator;
        switch (eventPacket.getOpcode()) {
            case CMD_GET_INFO:
                // Both branches raise IND_INFO, so a listener must read the field it wants. For
                // example, {0, 0x02, 0x01} sets the command-set version to 0x0102, while a nonzero
                // first byte fills the capability and both flow mechanisms from bytes 1 to 4.
                if (data[0] == 0) {
                    deviceInfo.setCmdSetVersion(u16(data, 1));
                } else {
                    deviceInfo.setDspCapability(new DspCapability(u16(data, 1)));
                    deviceInfo.setTtsFlowMechanism(data[3]);
                    deviceInfo.setEqFlowMechanism(data[4]);
                }
                indicator = IND_INFO;
                break;
            case CMD_GET_LANGUAGE:
                deviceInfo.setAppCurrentLanguage(data[0]);
                // data[0] is the current language; bytes 1 and 2 form the supported value, low
                // byte first.
                deviceInfo.setDspSupportedLanguage(u16(data, 1));
                indicator = IND_LANGUAGE;
                break;
            case CMD_GET_NAME: {
                // Every byte after the selector is decoded as the UTF-8 name, so a one-byte
                // payload gives an empty name; a selector of 0 means the LE name and any other
                // value the BR/EDR name.
                String name = new String(data, 1, data.length - 1, StandardCharsets.UTF_8);
                if (data[0] == 0) {
                    deviceInfo.setLeName(name);
                    indicator = IND_LE_NAME;
                } else {
                    deviceInfo.setBrEdrName(name);
                    indicator = IND_BREDR_NAME;
                }
                break;
            }
            case CMD_ANC_QUERY:
            case CMD_ANC_CONFIGURE: // (status, active scenario, kind of each scenario...)
                // The scenario bytes are copied, so the AncGroup doesn't share the packet's array;
                // a two-byte payload gives an AncGroup with no scenarios.
                deviceInfo.setAnc(data[0], new AncGroup(data[1], Arrays.copyOfRange(data, 2, data.length)));
                // Query and configure share one layout, so only the indicator tells a listener
                // which command the report answers.
                indicator = eventPacket.getOpcode() == CMD_ANC_QUERY ? IND_ANC_GROUP : IND_ANC_STATUS;
                break;
            case CMD_OTA_INFO:
                // Masking reads both bytes unsigned, so 0xFF gives 255 rather than -1.
                deviceInfo.setOtaInfo(data[0] & 0xFF, data[1] & 0xFF);
                indicator = IND_OTA_INFO;
                break;
            case CMD_GET_LE_ADDR:
                // Formatter prints a negative Byte with %02X as its unsigned form, so (byte) 0xAB
                // gives AB; Locale.US keeps the digits ASCII. Six bytes are read in order.
                deviceInfo.setLeAddr(String.format(Locale.US, "%02X:%02X:%02X:%02X:%02X:%02X",
                        data[0], data[1], data[2], data[3], data[4], data[5]));
                indicator = IND_LE_ADDR;
                break;
            default:
                return false;
        }
        // Reached only after a handled case, so every stored update is followed by exactly one
        // notification.
        notifyIndicator(indicator);
        return true;
    }

    /** data[0] is the status index, data[1..] its value. */
    public boolean processStatusReport(byte statusIndex, byte[] data) {
        // Battery reads two value bytes, data[1] then data[2], and the other statuses read only
        // data[1]. The switch uses statusIndex, not data[0].
        int indicator;
        switch (statusIndex) {
            case STATUS_RWS_STATE:
                deviceInfo.setRwsState(data[1]);
                indicator = IND_RWS_STATE;
                break;
            case STATUS_RWS_CHANNEL:
                deviceInfo.setRwsChannel(data[1]);
                indicator = IND_RWS_CHANNEL;
                break;
            case STATUS_BATTERY:
                deviceInfo.setBattery(data[1], data[2]);
                indicator = IND_BATTERY;
                break;
            case STATUS_APT:
                deviceInfo.setAudioPassthroughStatus(data[1]);
                indicator = IND_APT;
                break;
            case STATUS_GAMING_MODE:
                deviceInfo.setGamingModeState(data[1]);
                indicator = IND_GAMING_MODE;
                break;
            default:
                return false;
        }
        notifyIndicator(indicator);
        return true;
    }

    /**
     * Maps a command opcode to its OP_* id, or -1 when no ACK is reported. For example,
     * CMD_GET_LANGUAGE has an event case but no entry here, so its ACK makes processAckPacket
     * return false.
     */
    private static int operationOf(int opcode) {
        switch (opcode) {
            case CMD_MMI:
                return OP_MMI;
            case CMD_SET_NAME:
                return OP_SET_NAME;
            case CMD_OTA_INFO:
                return OP_OTA_INFO;
            case CMD_ANC_QUERY:
                return OP_ANC_QUERY;
            case CMD_GET_NAME:
                return OP_GET_NAME;
            case CMD_GET_LE_ADDR:
                return OP_GET_LE_ADDR;
            case CMD_SET_LANGUAGE:
                return OP_SET_LANGUAGE;
            case CMD_ANC_CONFIGURE:
                return OP_ANC_CONFIGURE;
            case CMD_GET_INFO:
                return OP_GET_INFO;
            case CMD_GET_STATUS:
                return OP_GET_STATUS;
            default:
                return -1;
        }
    }

    /**
     * Every callback gets the same deviceInfo instance on the thread that delivered the packet.
     */
    private void notifyIndicator(int indicator) {
        for (VendorModelCallback callback : callbacks) {
            callback.onIndicatorChanged(indicator, deviceInfo);
        }
    }

    /**
     * Reads a 16-bit value low byte first: {0x34, 0x12} gives 0x1234 = 4660. Masking stops sign
     * extension, so {0xFF, 0xFF} gives 65535, not -1; << binds tighter than |, so the high byte is
     * masked before the shift.
     */
    private static int u16(byte[] data, int offset) {
        return (data[offset] & 0xFF) | (data[offset + 1] & 0xFF) << 8;
    }
}
