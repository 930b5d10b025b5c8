/*
 * Runs one voice prompt at a time between the earbuds and the engine. processTtsEvent starts
 * synthesis, onTtsResult turns the engine's result into a queue of command payloads, and each ACK
 * in processAckPacket sends the next payload. The shared state is the synthesizing and sending
 * flags plus the pending queue, all guarded by the manager's monitor. A new request or a refused
 * ACK aborts the prompt in progress, and packets leave only through the callback, wrapped by
 * CommandBuilder with the TTS opcode.
 */
package com.realsil.sdk.bbpro.tts;

import android.content.Context;

import com.realsil.sdk.core.logger.ZLogger;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

import command.CommandBuilder;
import packet.EventPacket;

/**
 * Voice prompts to the earbuds. The earbuds ask for one with a TTS event (opcode 0x000B,
 * {@link #EVENT_TTS_REQUEST} and the text in UTF-8); the engine synthesizes the text, and the AAC
 * audio goes back in TTS commands (opcode 0x000B), each sent when the one before is ACKed:
 * {@link #TTS_START} (language, total length), {@link #TTS_DATA} (sequence number, up to
 * {@link #CHUNK_SIZE} bytes) ... and {@link #TTS_END}; a failed synthesis sends {@link #TTS_FAILED}
 * with the {@link TtsResult}'s code and message instead.
 */
public class TtsManager {
    public static final short CMD_TTS = 0x000B;
    public static final byte EVENT_TTS_REQUEST = 0x00;
    public static final byte TTS_START = 0x00;
    public static final byte TTS_DATA = 0x01;
    public static final byte TTS_END = 0x03;
    public static final byte TTS_FAILED = 0x04;
    public static final int CHUNK_SIZE = 256;

    private static TtsManager instance;

    public final Context context;
    public TtsCallback callback;
    public BaseTtsEngine ttsEngine;
    public int ttsFlowMechanism;
    public byte ttsLanguage;
    public boolean socPlayEnabled;
    /** A prompt is being synthesized. */
    public boolean synthesizing;
    /** The packets of the prompt being sent, each sent on the ACK of the one before. */
    public final Queue<byte[]> pending = new ArrayDeque<>();
    public boolean sending;

    public TtsManager(Context context) {
        this.context = context;
    }

    /** One manager per application. */
    public static synchronized TtsManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // A call with a different application context replaces the manager, so the old manager's
        // engine, callback and queue are left behind; contexts are compared by identity.
        if (instance == null || instance.context != app) {
            instance = new TtsManager(app);
        }
        return instance;
    }

    public void setCallback(TtsCallback callback) {
        this.callback = callback;
    }

    /** Drops the prompt in progress: its synthesis result and its packets not yet sent. */
    public synchronized void abort() {
        // Only a synthesis still running is stopped. A result that arrives afterwards is ignored
        // because synthesizing is now false.
        if (synthesizing && ttsEngine != null) {
            ttsEngine.stop();
        }
        synthesizing = false;
        sending = false;
        pending.clear();
    }

    public void setTtsFlowMechanism(int mechanism) {
        ttsFlowMechanism = mechanism;
    }

    /** The ACK of a TTS command: true while a prompt is being sent (the next packet goes out). */
    public synchronized boolean processAckPacket(byte status) {
        // Returns false for ACKs that arrive outside a prompt, leaving them to other handlers.
        if (!sending) {
            return false;
        }
        // A nonzero status ends the prompt: the rest of the queue is dropped and nothing more is
        // sent.
        if (status != 0) {
            ZLogger.w("TTS packet refused: " + status);
            abort();
        } else {
            sendNext();
        }
        return true;
    }

    /** A TTS request from the earbuds: its text goes to the engine. */
    public boolean processTtsEvent(EventPacket eventPacket) {
        byte[] data = eventPacket.getData();
        // Handles only request events that carry at least the type byte; anything else returns
        // false so other handlers can take it.
        if (eventPacket.getOpcode() != CMD_TTS || data.length == 0 || data[0] != EVENT_TTS_REQUEST) {
            return false;
        }
        // The bytes after the type byte are the text, so a one-byte event gives an empty string.
        String text = new String(data, 1, data.length - 1, StandardCharsets.UTF_8);
        BaseTtsEngine engine;
        synchronized (this) {
            // Any prompt still in progress is dropped before the new one starts, so only the
            // latest request gets an answer.
            abort();
            engine = ttsEngine;
            if (engine == null) {
                ZLogger.w("no tts engine");
                // The request is still consumed, but no answer is sent.
                return true;
            }
            synthesizing = true;
        }
        ZLogger.d("TTS request: " + text);
        // Synthesis runs outside the lock, so ACKs, aborts and a result reported from another
        // thread are not held up by it. The flag is already set, so that result is accepted.
        engine.synthesize(text);
        return true;
    }

    /** The engine's result: the audio packets, or the failure, go to the earbuds. */
    public synchronized void onTtsResult(TtsResult result) {
        // Ignores results that come after an abort or without a request.
        if (!synthesizing) {
            return;
        }
        synthesizing = false;
        ZLogger.d("onTtsResult: " + result);
        if (result.code == 0) {
            try {
                byte[] audio = Files.readAllBytes(ttsEngine.getAacFile().toPath());
                // Start payload is the type, the language, then the audio length as four
                // little-endian bytes; for example, 1000 bytes gives E8 03 00 00.
                pending.add(new byte[]{TTS_START, ttsLanguage, (byte) audio.length, (byte) (audio.length >> 8),
                        (byte) (audio.length >> 16), (byte) (audio.length >> 24)});
                // Splits the audio into 256-byte chunks, each with a 16-bit little-endian sequence
                // number that starts at 0 and wraps after 65535. For example, 600 bytes gives
                // chunks 0 and 1 of 256 bytes and chunk 2 of 88. Empty audio yields only the start
                // and end packets.
                for (int offset = 0, seq = 0; offset < audio.length; offset += CHUNK_SIZE, seq++) {
                    int n = Math.min(CHUNK_SIZE, audio.length - offset);
                    byte[] packet = new byte[3 + n];
                    packet[0] = TTS_DATA;
                    packet[1] = (byte) seq;
                    packet[2] = (byte) (seq >> 8);
                    System.arraycopy(audio, offset, packet, 3, n);
                    pending.add(packet);
                }
                pending.add(new byte[]{TTS_END});
            } catch (IOException e) {
                // An unreadable AAC file becomes a failure, which the next block reports.
                result = new TtsResult(5, e.toString());
            }
        }
        if (result.code != 0) {
            byte[] message = String.valueOf(result.message).getBytes(StandardCharsets.UTF_8);
            // Failure payload is the type, the low byte of the code, then the message in UTF-8; a
            // null message is sent as the text "null".
            byte[] packet = Arrays.copyOf(new byte[]{TTS_FAILED, (byte) result.code}, 2 + message.length);
            System.arraycopy(message, 0, packet, 2, message.length);
            pending.clear();
            // The failure packet is then the only packet in the queue.
            pending.add(packet);
        }
        // The first packet goes out at once; each later one waits for the ACK of the one before.
        sending = true;
        sendNext();
    }

    private void sendNext() {
        byte[] packet = pending.poll();
        // An empty queue means the prompt is done, and later ACKs return false.
        if (packet == null) {
            sending = false;
            return;
        }
        if (callback != null) {
            callback.onPacketReady(CommandBuilder.buildDataCommand(CMD_TTS, packet));
        }
    }

    public void setTtsLanguage(byte language) {
        ttsLanguage = language;
    }

    /** The engine reports its results here; it is initialized on its first prompt. */
    public void setTtsEngine(BaseTtsEngine engine) {
        ttsEngine = engine;
        if (engine != null) {
            // Gives the engine the manager's application context and makes this manager its result
            // target; only initialize sets the engine's output directory.
            engine.mContext = context;
            engine.ttsManager = this;
        }
    }

    public void setSocPlayEnable(boolean enabled) {
        socPlayEnabled = enabled;
    }
}
