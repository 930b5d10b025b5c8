/*
 * Holds the fixed outcome of one synthesis. TtsManager treats any code other than 0 as a failure
 * and sends the low byte of the code and the message to the earbuds.
 */
package com.realsil.sdk.bbpro.tts;

/** How a synthesis ended: 0 = the prompt's audio is ready, 5 = synthesis failed; with a message. */
public class TtsResult {
    public final int code;
    public final String message;

    public TtsResult(int code, String message) {
        this.code = code;
        this.message = message;
    }

    @Override
    public String toString() {
        return "TtsResult{" + code + ", " + message + "}";
    }
}
