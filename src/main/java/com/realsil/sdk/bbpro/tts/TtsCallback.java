/*
 * Receives finished TTS command packets; the default does nothing, so packets are lost unless a
 * subclass overrides it.
 */
package com.realsil.sdk.bbpro.tts;

/** Receives each voice-prompt packet ready to go to the earbuds. */
public abstract class TtsCallback {
    public void onPacketReady(byte[] data) {
    }
}
