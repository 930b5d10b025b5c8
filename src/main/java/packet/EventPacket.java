/*
 * Holds one non-ACK frame from the earbuds, with its opcode decoded and both the parameters and
 * the whole frame kept.
 */
package packet;

/**
 * A report from the earbuds: its opcode, its parameters ({@link #getData()}) and the whole frame
 * as received ({@link #getPayload()}).
 */
public class EventPacket {
    private final int opcode;
    /**
     * Both arrays are stored as given and returned as they are, so any change to them shows
     * through to every holder.
     */
    private final byte[] data;
    private final byte[] payload;

    public EventPacket(int opcode, byte[] data, byte[] payload) {
        this.opcode = opcode;
        this.data = data;
        this.payload = payload;
    }

    public int getOpcode() {
        return opcode;
    }

    public byte[] getData() {
        return data;
    }

    public byte[] getPayload() {
        return payload;
    }
}
