/*
 * Holds the raw DSP parameter bytes as received; the array is stored and returned as is, with no
 * copy.
 */
package com.realsil.sdk.bbpro.model;

/** The DSP parameters as the earbuds report them (raw bytes; the EQ screens read them). */
public class DspParams {
    private final byte[] data;

    public DspParams(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
