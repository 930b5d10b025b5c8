/*
 * Holds constants only, and the private constructor stops instances. STATE_COMPLETED works out to
 * 0x0104 and STATE_ABORTED to 0x0105.
 */
package sync;

/** States of a sync: end states carry STATE_IDLE (0x0100), a running sync STATE_SYNCING (0x0200) plus its step. */
public final class SyncState {
    public static final int STATE_IDLE = 0x0100;
    public static final int STATE_SYNCING = 0x0200;
    public static final int STATE_CONNECTED = STATE_IDLE | 0x01;
    public static final int STATE_DISCONNECTED = STATE_IDLE | 0x02;
    public static final int STATE_FAILED = STATE_IDLE | 0x03;
    public static final int STATE_COMPLETED = STATE_IDLE | 0x04;
    public static final int STATE_ABORTED = STATE_IDLE | 0x05;

    private SyncState() {
    }
}
