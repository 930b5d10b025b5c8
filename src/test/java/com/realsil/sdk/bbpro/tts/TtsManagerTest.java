/*
 * Runs voice prompts from end to end. After connecting, the earbuds request a prompt, TtsManager
 * has the engine synthesize it, and the earbuds record every packet sent back in ttsPackets: a
 * start packet, numbered data packets, then an end or failure packet. One test reassembles the
 * audio and compares it byte for byte with the engine's own output for the same text. Another
 * checks the single failure packet for empty text. The last drives TtsManager without a connection
 * to show that abort stops data after the next acknowledgement.
 */
package com.realsil.sdk.bbpro.tts;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.realsil.sdk.bbpro.BumblebeeCallback;
import com.realsil.sdk.bbpro.GarbeTraManager;
import com.realsil.sdk.bbpro.internal.BaseGarbeTraManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import earbuds.Earbuds;
import packet.EventPacket;
import tts.BaiduTtsEngine;

/** Voice prompts: the earbuds stand-in asks for one, the app's engine speaks it, the audio goes back. */
@RunWith(RobolectricTestRunner.class)
public class TtsManagerTest {
    private final BlockingQueue<Integer> states = new LinkedBlockingQueue<>();
    private GarbeTraManager manager;
    private Earbuds earbuds;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowLooper.idleMainLooper();
        manager = GarbeTraManager.getInstance(app);
        manager.addManagerCallback(new BumblebeeCallback() {
            @Override
            public void onStateChanged(int state) {
                states.add(state);
            }
        });
        earbuds = Earbuds.pair("Buds", "00:11:22:33:44:55");
    }

    @After
    public void tearDown() {
        earbuds.turnOff();
    }

    /**
     * Other states are skipped until STATE_DATA_PREPARED; null after 30 seconds without a new
     * state fails the assert.
     */
    private void connect() throws InterruptedException {
        assertEquals(0, manager.connect(earbuds.getDevice()).status);
        Integer state;
        do {
            state = states.poll(30, TimeUnit.SECONDS);
        } while (state != null && state != BaseGarbeTraManager.STATE_DATA_PREPARED);
        assertNotNull(state);
    }

    /** The TTS packets the earbuds got up to the prompt's last one (end or failed). */
    private List<byte[]> awaitPrompt() throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            List<byte[]> packets = earbuds.ttsPackets;
            if (!packets.isEmpty()) {
                // A prompt is whole only when the last recorded packet is an end or failed packet;
                // data packets alone mean audio is still arriving.
                byte type = packets.get(packets.size() - 1)[0];
                if (type == TtsManager.TTS_END || type == TtsManager.TTS_FAILED) {
                    return packets;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no whole prompt: " + earbuds.ttsPackets.size() + " packets");
    }

    @Test
    public void requestedPromptReachesTheEarbudsWholeInTheirLanguage() throws Exception {
        earbuds.language = 1;
        connect();
        // Drops packets left from connecting, so index 0 is this prompt's start packet.
        earbuds.ttsPackets.clear();
        earbuds.requestTts("Battery low");
        List<byte[]> packets = awaitPrompt();

        byte[] start = packets.get(0);
        assertEquals(TtsManager.TTS_START, start[0]);
        // Byte 1 of the start packet carries the earbuds' language, set to 1 above.
        assertEquals(1, start[1]);
        ByteArrayOutputStream audio = new ByteArrayOutputStream();
        for (int i = 1; i < packets.size() - 1; i++) {
            byte[] p = packets.get(i);
            assertEquals(TtsManager.TTS_DATA, p[0]);
            // Bytes 1 and 2 hold a little-endian sequence number counting from 0; for example,
            // bytes 0x01 and 0x00 give 1, the second data packet.
            assertEquals(i - 1, (p[1] & 0xFF) | (p[2] & 0xFF) << 8);
            // The audio payload starts after the three header bytes.
            audio.write(p, 3, p.length - 3);
        }
        // Bytes 2 to 5 of the start packet give the total audio length, little-endian. It must
        // equal the sum of the payloads, so no data packet was lost or sent twice.
        int length = (start[2] & 0xFF) | (start[3] & 0xFF) << 8 | (start[4] & 0xFF) << 16 | (start[5] & 0xFF) << 24;
        assertEquals(length, audio.size());

        // the engine's own output for the same text
        BlockingQueue<TtsResult> results = new LinkedBlockingQueue<>();
        BaiduTtsEngine reference = new BaiduTtsEngine("", "", "") {
            @Override
            public void notifyTtsResult(TtsResult result) {
                results.add(result);
            }
        };
        reference.mContext = RuntimeEnvironment.getApplication();
        // The engine is given its own context and file name, so getAacFile points at its own
        // output.
        reference.mFileName = "reference";
        reference.synthesize("Battery low");
        // Code 0 means synthesis succeeded.
        assertEquals(0, results.poll(30, TimeUnit.SECONDS).code);
        byte[] expected = Files.readAllBytes(reference.getAacFile().toPath());
        assertEquals(0xFFF1, (expected[0] & 0xFF) << 8 | (expected[1] & 0xFF)); // ADTS, AAC
        assertArrayEquals(expected, audio.toByteArray());
    }

    @Test
    public void failedSynthesisIsReportedToTheEarbuds() throws Exception {
        connect();
        earbuds.ttsPackets.clear();
        // Empty text makes synthesis fail, so the earbuds get one failed packet and no start
        // packet.
        earbuds.requestTts("");
        List<byte[]> packets = awaitPrompt();
        assertEquals(1, packets.size());
        byte[] failed = packets.get(0);
        assertEquals(TtsManager.TTS_FAILED, failed[0]);
        // Byte 1 is error code 5; the bytes after it are the UTF-8 message.
        assertEquals(5, failed[1]);
        assertEquals("合成语音失败", new String(failed, 2, failed.length - 2, StandardCharsets.UTF_8));
    }

    @Test
    public void abortStopsThePrompt() throws Exception {
        BlockingQueue<byte[]> sent = new LinkedBlockingQueue<>();
        TtsManager tts = new TtsManager(RuntimeEnvironment.getApplication());
        tts.setCallback(new TtsCallback() {
            @Override
            public void onPacketReady(byte[] data) {
                sent.add(data);
            }
        });
        tts.setTtsEngine(new BaiduTtsEngine("", "", ""));
        byte[] request = ("\0" + "Turn left").getBytes(StandardCharsets.UTF_8);
        assertTrue(tts.processTtsEvent(new EventPacket(TtsManager.CMD_TTS, request, request)));
        byte[] first = sent.poll(30, TimeUnit.SECONDS);
        // Packets passed to onPacketReady carry four bytes before the type, so the type sits at
        // index 4 here and not at index 0.
        assertEquals(TtsManager.TTS_START, first[4]);
        // An acknowledgement with status 0 releases the next packet, which is data.
        assertTrue(tts.processAckPacket((byte) 0));
        assertEquals(TtsManager.TTS_DATA, sent.poll(30, TimeUnit.SECONDS)[4]);

        tts.abort();
        // After abort an acknowledgement is refused, and nothing more is sent within half a
        // second.
        assertFalse(tts.processAckPacket((byte) 0));
        assertNull(sent.poll(500, TimeUnit.MILLISECONDS));
    }
}
