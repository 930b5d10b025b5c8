/*
 * Wraps the capability word read from the earbuds and answers, for each feature, whether its bit
 * is set. Each isXxxSupported method tests the bit whose number is the matching constant. The word
 * never changes after construction.
 */
package com.realsil.sdk.bbpro.model;

/** The features the earbuds report, one bit each (bit numbers are the constants). */
public class DspCapability {
    public static final int LE_NAME = 0;
    public static final int BREDR_NAME = 1;
    public static final int LANGUAGE = 2;
    public static final int RWS = 3;
    public static final int OTA = 4;
    public static final int EQ = 5;
    public static final int TTS = 6;
    public static final int ANC = 7;
    public static final int DSP_APT = 8;
    public static final int LL_APT = 9;
    public static final int GAMING_MODE = 10;

    private final int bits;

    public DspCapability(int bits) {
        this.bits = bits;
    }

    public int getBits() {
        return bits;
    }

    /**
     * Shifts the word right by the bit number and keeps the lowest bit. For example, bits 0x00A0
     * gives true for EQ (bit 5) and ANC (bit 7) and false for OTA (bit 4). Java masks an int shift
     * count to five bits, so bit numbers of 32 or more wrap around.
     */
    private boolean has(int bit) {
        return (bits >> bit & 1) == 1;
    }

    public boolean isLeNameSupported() {
        return has(LE_NAME);
    }

    public boolean isBrEdrNameSupported() {
        return has(BREDR_NAME);
    }

    public boolean isLanguageSupported() {
        return has(LANGUAGE);
    }

    public boolean isRwsSupported() {
        return has(RWS);
    }

    public boolean isOtaSupported() {
        return has(OTA);
    }

    public boolean isEqSupported() {
        return has(EQ);
    }

    public boolean isTtsSupported() {
        return has(TTS);
    }

    public boolean isAncSupported() {
        return has(ANC);
    }

    public boolean isDspAptSupported() {
        return has(DSP_APT);
    }

    public boolean isLlAptSupported() {
        return has(LL_APT);
    }

    public boolean isGamingModeSupported() {
        return has(GAMING_MODE);
    }

    @Override
    public String toString() {
        // Prints four upper-case hex digits, zero-padded; a word wider than 16 bits prints all of
        // its digits, for example 0x1FFFF.
        return String.format("0x%04X", bits);
    }
}
