/*
 * Holds one EQ setting as parallel arrays indexed by band, with stateNum as the band count. The
 * fields are final, but the getters hand out the stored arrays themselves, so writing into them
 * changes this object.
 */
package com.realsil.sdk.bbpro.model;

import java.util.Arrays;
import java.util.Locale;

/**
 * One equalizer setting: a global gain and, per band, centre frequency (Hz), gain (dB) and Q.
 */
public class AudioEq {
    public static final double[] DEFAULT_FREQ = {32, 64, 125, 250, 500, 1000, 2000, 4000, 8000, 16000};
    public static final double DEFAULT_Q = 0.707;

    private final double globalGain;
    private final int stateNum;
    private final double[] gains;
    private final double[] freq;
    private final double[] q;

    /** Ten flat bands at the default frequencies. */
    public AudioEq() {
        // Ten bands with zero gain, a copy of DEFAULT_FREQ so edits cannot alter the shared table,
        // and Q 0.707 on each.
        this(0, DEFAULT_FREQ.length, new double[DEFAULT_FREQ.length], DEFAULT_FREQ.clone(), defaultQ(DEFAULT_FREQ.length));
    }

    /**
     * Takes the arrays as given, without matching their lengths to stateNum;
     * EqModelClient.encodeZenneRo later rejects shorter ones.
     */
    public AudioEq(double globalGain, int stateNum, double[] gains, double[] freq, double[] q) {
        this.globalGain = globalGain;
        this.stateNum = stateNum;
        this.gains = gains;
        this.freq = freq;
        this.q = q;
    }

    public static double[] defaultQ(int bands) {
        double[] q = new double[bands];
        Arrays.fill(q, DEFAULT_Q);
        return q;
    }

    public double getGlobalGain() {
        return globalGain;
    }

    public int getStateNum() {
        return stateNum;
    }

    public double[] getGains() {
        return gains;
    }

    public double[] getFreq() {
        return freq;
    }

    public double[] getQ() {
        return q;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "AudioEq{globalGain=%.2f, stateNum=%d, gains=%s, freq=%s, q=%s}",
                globalGain, stateNum, Arrays.toString(gains), Arrays.toString(freq), Arrays.toString(q));
    }
}
