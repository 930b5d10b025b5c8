/*
 * Pairs a sample rate code, an index into EqModelClient.SAMPLE_RATES, with the encoded EQ bytes
 * sent alongside it.
 */
package com.realsil.sdk.bbpro.equalizer;

/**
 * EQ parameter bytes ready to send, for one sample rate.
 */
public class EqWrapper {
    public byte sampleRate;
    public byte[] eqData;

    public EqWrapper(byte sampleRate, byte[] eqData) {
        this.sampleRate = sampleRate;
        this.eqData = eqData;
    }
}
