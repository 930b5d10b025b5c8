/*
 * Builds the byte frames sent to the earbuds from an opcode and a parameter array. The typed
 * builders (MMI action, info request, name change) put their own values into the parameters and
 * pass them to buildDataCommand, which writes the four-byte header and then copies the parameters
 * after it.
 */
package command;

import java.nio.charset.StandardCharsets;

/**
 * Builds the command frames sent to the earbuds. Every frame, in both directions, is
 * opcode (2 bytes, little-endian) | parameter length (2 bytes, little-endian) | parameters.
 */
public final class CommandBuilder {
    public static final short OPCODE_ACK = 0x0000;
    public static final short CMD_GET_INFO = 0x0001;
    public static final short CMD_SET_NAME = 0x0002;
    public static final short CMD_MMI = 0x0004;

    private CommandBuilder() {
    }

    public static byte[] buildCommand(short opcode) {
        // Gives a four-byte frame whose length field is 0.
        return buildDataCommand(opcode, new byte[0]);
    }

    public static byte[] buildByteCommand(short opcode, byte param) {
        return buildDataCommand(opcode, new byte[]{param});
    }

    public static byte[] buildDataCommand(short opcode, byte[] params) {
        // Params must stay under 65536 bytes, since the length field keeps only its low 16 bits.
        byte[] frame = new byte[4 + params.length];
        frame[0] = (byte) opcode;
        // Low byte first: CMD_MMI with one parameter byte starts 04 00 01 00.
        frame[1] = (byte) (opcode >> 8);
        frame[2] = (byte) params.length;
        frame[3] = (byte) (params.length >> 8);
        System.arraycopy(params, 0, frame, 4, params.length);
        return frame;
    }

    public static byte[] buildMmiCommand(byte action) {
        return buildByteCommand(CMD_MMI, action);
    }

    /** type 0 = command-set version, 1 = capability. */
    public static byte[] buildInfoRequest(byte type) {
        return buildByteCommand(CMD_GET_INFO, type);
    }

    /** type 0 = LE name, 1 = BR/EDR name; the name goes as UTF-8. */
    public static byte[] buildChangeNameCommand(byte type, String name) {
        // The name's UTF-8 bytes follow the type byte, so the length field counts bytes, not
        // characters; a name with one two-byte character gives a length of 3.
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        byte[] params = new byte[1 + text.length];
        params[0] = type;
        System.arraycopy(text, 0, params, 1, text.length);
        return buildDataCommand(CMD_SET_NAME, params);
    }
}
