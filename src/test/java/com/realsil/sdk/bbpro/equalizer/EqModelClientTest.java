/*
 * Checks that EqModelClient codes a global gain, ten band gains, band frequencies and Q values
 * into a single 63-byte parameter block and decodes it back exactly. It also checks that decoding
 * refuses blocks of the wrong length or with bands too high for the sample rate, and that
 * mismatched array sizes give no block at all.
 */
package com.realsil.sdk.bbpro.equalizer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.realsil.sdk.bbpro.model.AudioEq;

import org.junit.Test;

import java.util.List;

/** The ZenneRo coding of an EQ into parameter bytes and back. */
public class EqModelClientTest {
    /**
     * Built with null; these tests call only the coding methods.
     */
    private final EqModelClient client = new EqModelClient(null);

    @Test
    public void gainsSurviveTheCodingToTheHundredthOfADecibel() {
        double[] gains = {5.5, -4.25, 12, -12, 0, 0.01, 1, 2, 3, -0.5};
        List<EqWrapper> wrappers = client.calculateEqWrapper(-1.5, 10, gains, AudioEq.DEFAULT_FREQ, AudioEq.defaultQ(10));
        assertEquals(1, wrappers.size());
        assertEquals(63, wrappers.get(0).eqData.length);

        AudioEq back = client.decodeZenneRo2(wrappers.get(0).sampleRate, wrappers.get(0).eqData);
        assertEquals(10, back.getStateNum());
        assertEquals(-1.5, back.getGlobalGain(), 0);
        // Gains in steps of 0.01 dB come back within 1e-9, so the coding keeps hundredths of a
        // decibel exactly.
        assertArrayEquals(gains, back.getGains(), 1e-9);
        assertArrayEquals(AudioEq.DEFAULT_FREQ, back.getFreq(), 0);
        assertArrayEquals(AudioEq.defaultQ(10), back.getQ(), 1e-9);
    }

    @Test
    public void dataThatIsNotEqDataOrTooHighForTheSampleRateIsRefused() {
        byte[] data = EqModelClient.encodeZenneRo(0, 10, new double[10], AudioEq.DEFAULT_FREQ, AudioEq.defaultQ(10));
        // 62 bytes, one short of a block, is refused.
        assertNull(client.decodeZenneRo2((byte) 3, java.util.Arrays.copyOf(data, 62)));
        // a 16 kHz band does not fit a 16 kHz sample rate
        assertNull(client.decodeZenneRo2((byte) 1, data));
        assertNull(client.decodeZenneRo2((byte) 9, data));
        // Five gains for ten bands give an empty list rather than a partial block.
        assertTrue(client.calculateEqWrapper(0, 10, new double[5], AudioEq.DEFAULT_FREQ, AudioEq.defaultQ(10)).isEmpty());
    }
}
