/*
 * Holds one acknowledgement from the earbuds: the opcode of the command it answers and that
 * command's status byte. parse() decodes it from the parameter bytes of a frame whose opcode is
 * 0x0000.
 */
package packet;

/**
 * The earbuds' answer to one command: the command's opcode and a status (0 = done, 1 = not
 * supported, 2 = refused/invalid parameter). On the link an ACK is a frame with opcode 0x0000
 * whose parameters are the acknowledged opcode (2 bytes, little-endian) and the status byte.
 */
public class AckPacket {
    private final int opcode;
    /**
     * A byte, so any status above 127 reads back as negative.
     */
    private final byte status;

    public AckPacket(int opcode, byte status) {
        this.opcode = opcode;
        this.status = status;
    }

    /** Decodes the parameters of an ACK frame. */
    public static AckPacket parse(byte[] params) {
        // Needs at least 3 bytes, which dispatch checks before calling here. Parameters 02 00 00
        // give opcode 0x0002 (CMD_SET_NAME) with status 0.
        return new AckPacket((params[0] & 0xFF) | (params[1] & 0xFF) << 8, params[2]);
    }

    public int getOpcode() {
        return opcode;
    }

    public byte getStatus() {
        return status;
    }
}
