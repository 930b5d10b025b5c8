// Stands in for the Baidu TTS client's SpeechSynthesizer (com.baidu.tts.client, not served). It speaks
// offline with FreeTTS (net.sf.sociaal:freetts, served) and hands the listener 16 kHz 16-bit mono
// little-endian PCM of the text it is given, on its own thread, as the client does.
package com.baidu.tts.client;

import android.content.Context;

import com.sun.speech.freetts.Voice;
import com.sun.speech.freetts.audio.AudioPlayer;
import com.sun.speech.freetts.en.us.cmu_us_kal.KevinVoiceDirectory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioFormat;

public class SpeechSynthesizer {
    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String MIX_MODE_DEFAULT = "MIX_MODE_DEFAULT";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    /** engineType given with each chunk: the offline engine made it. */
    public static final int ENGINE_OFFLINE = 1;

    private static SpeechSynthesizer instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SpeechSynthesizer");
        t.setDaemon(true);
        return t;
    });
    private SpeechSynthesizerListener listener;
    private Voice voice;
    private int utterance;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    /**
     * The context is ignored here, whereas the Baidu client needs it to run its engine.
     */
    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored in this stub. The Baidu client uses the app id and the keys to authorize its engine,
     * so here no credentials are needed.
     */
    public void setAppId(String appId) {
    }

    public void setApiKey(String apiKey, String secretKey) {
    }

    /** The voice's settings: the stand-in has one voice and keeps them as they are. */
    public int setParam(String key, String value) {
        return 0;
    }

    /** Loads the voice; 0 = ready. */
    public synchronized int initTts(TtsMode mode) {
        // The mode is ignored. The Baidu client chooses online, offline or mixed synthesis from
        // it, while this stub always speaks with the local FreeTTS voice.
        if (voice == null) {
            for (Voice v : new KevinVoiceDirectory().getVoices()) {
                if (v.getName().equals("kevin16")) {
                    voice = v;
                }
            }
            voice.allocate();
        }
        return 0;
    }

    /** 0 = accepted (the audio follows through the listener); -1 = not initialized, -2 = no text. */
    public synchronized int synthesize(final String text) {
        if (voice == null) {
            return -1;
        }
        if (text == null || text.trim().isEmpty()) {
            return -2;
        }
        final String id = String.valueOf(utterance++);
        final SpeechSynthesizerListener l = listener;
        worker.execute(() -> {
            l.onSynthesizeStart(id);
            int[] total = new int[1];
            voice.setAudioPlayer(new Collector() {
                @Override
                public boolean write(byte[] data, int offset, int length) {
                    // FreeTTS writes big-endian samples; the client gives little-endian ones.
                    byte[] le = new byte[length & ~1];
                    for (int i = 0; i < le.length; i += 2) {
                        le[i] = data[offset + i + 1];
                        le[i + 1] = data[offset + i];
                    }
                    total[0] += le.length;
                    l.onSynthesizeDataArrived(id, le, text.length(), ENGINE_OFFLINE);
                    return true;
                }
            });
            if (voice.speak(text) && total[0] > 0) {
                l.onSynthesizeFinish(id);
            } else {
                l.onError(id, new SpeechError(-3, "synthesis produced no audio"));
            }
        });
        return 0;
    }

    /** Takes FreeTTS's audio instead of a sound card. */
    private abstract static class Collector implements AudioPlayer {
        private AudioFormat format;

        public void setAudioFormat(AudioFormat format) { this.format = format; }
        public AudioFormat getAudioFormat() { return format; }
        public void pause() { }
        public void resume() { }
        public void reset() { }
        public boolean drain() { return true; }
        public void begin(int size) { }
        public boolean end() { return true; }
        public void cancel() { }
        public void close() { }
        public float getVolume() { return 1f; }
        public void setVolume(float volume) { }
        public long getTime() { return 0; }
        public void resetTime() { }
        public void startFirstSampleTimer() { }
        public boolean write(byte[] data) { return write(data, 0, data.length); }
        public void showMetrics() { }
    }
}
