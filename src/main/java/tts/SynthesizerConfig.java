/*
 * Holds the credentials, TTS mode, parameter map and callback listener that BaiduTtsEngine hands
 * to BaiduSynthesizer in a single object, with a getter for each value.
 */
package tts;

import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;

import java.util.Map;

public class SynthesizerConfig {

    public String appId;

    public String apiKey;

    public String secretKey;

    public TtsMode ttsMode;

    /**
     * Stored by reference, so later changes to the caller's map are visible through getParams.
     */
    public Map<String, String> params;

    public SpeechSynthesizerListener listener;

    /**
     * Leaves every field null; the fields must then be set directly before use.
     */
    public SynthesizerConfig() {
    }

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public SpeechSynthesizerListener getListener() {
        return listener;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public TtsMode getTtsMode() {
        return ttsMode;
    }

    public SynthesizerConfig(String appId, String apiKey, String secretKey, TtsMode ttsMode,
                             Map<String, String> params, SpeechSynthesizerListener listener) {
        super();
        this.appId = appId;
        this.apiKey = apiKey;
        this.secretKey = secretKey;
        this.ttsMode = ttsMode;
        this.params = params;
        this.listener = listener;
    }

}
