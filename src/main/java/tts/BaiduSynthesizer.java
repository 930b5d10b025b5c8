/*
 * Configures the Baidu SpeechSynthesizer from a SynthesizerConfig: context, listener, app ID, keys
 * and extra parameters, and then starts the engine in the config's TTS mode. synthesize() only
 * queues text. The audio and any errors come back through the config's listener, never as a return
 * value here.
 */
package tts;

import android.content.Context;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.realsil.sdk.core.logger.ZLogger;

import java.util.Map;

/**
 * Sets up the Baidu synthesizer from a {@link SynthesizerConfig} and hands it the texts to
 * synthesize; the audio arrives through the config's listener.
 */
public class BaiduSynthesizer {
    public SpeechSynthesizer speechSynthesizer;

    public BaiduSynthesizer(Context context, SynthesizerConfig config) {
        speechSynthesizer = SpeechSynthesizer.getInstance();
        speechSynthesizer.setContext(context);
        speechSynthesizer.setSpeechSynthesizerListener(config.getListener());
        speechSynthesizer.setAppId(config.getAppId());
        speechSynthesizer.setApiKey(config.getApiKey(), config.getSecretKey());
        // The parameters are set before initTts, so they take effect when the engine starts.
        for (Map.Entry<String, String> e : config.getParams().entrySet()) {
            speechSynthesizer.setParam(e.getKey(), e.getValue());
        }
        int result = speechSynthesizer.initTts(config.getTtsMode());
        // The init result is only logged; the constructor finishes whatever the outcome.
        ZLogger.d("initTts: " + result);
    }

    /** 0 = accepted. */
    public int synthesize(String text) {
        return speechSynthesizer.synthesize(text);
    }
}
