package com.realsil.sdk.bbpro.tts;

import android.content.Context;

import packet.EventPacket;

/**
 * Voice prompts to the earbuds: keeps the engine, language and flow mechanism, and takes the
 * TTS ACKs and events the manager hands it (true = consumed).
 */
public class TtsManager {
    private static TtsManager instance;

    public final Context context;
    public TtsCallback callback;
    public BaseTtsEngine ttsEngine;
    public int ttsFlowMechanism;
    public byte ttsLanguage;
    public boolean socPlayEnabled;

    public TtsManager(Context context) {
        this.context = context;
    }

    /** One manager per application. */
    public static synchronized TtsManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) {
            instance = new TtsManager(app);
        }
        return instance;
    }

    public void setCallback(TtsCallback callback) {
        this.callback = callback;
    }

    /** Drops the prompt in progress. */
    public void abort() {
    }

    public void setTtsFlowMechanism(int mechanism) {
        ttsFlowMechanism = mechanism;
    }

    public boolean processAckPacket(byte status) {
        return false;
    }

    public boolean processTtsEvent(EventPacket eventPacket) {
        return false;
    }

    public void setTtsLanguage(byte language) {
        ttsLanguage = language;
    }

    public void setTtsEngine(BaseTtsEngine engine) {
        ttsEngine = engine;
    }

    public void setSocPlayEnable(boolean enabled) {
        socPlayEnabled = enabled;
    }
}
