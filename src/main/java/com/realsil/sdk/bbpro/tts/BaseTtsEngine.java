/*
 * Base of the speech engines. initialize fixes the output directory to the app's cache, and a
 * subclass writes PCM there under mFileName. convertPcm2Aac then encodes that PCM and passes the
 * outcome to the manager held in ttsManager. The AAC path comes from the same directory and name,
 * so TtsManager reads the audio through getAacFile after a code-0 result.
 */
package com.realsil.sdk.bbpro.tts;

import android.content.Context;

import com.realsil.sdk.bbpro.tts.utils.TtsUtils;

import java.io.File;
import java.io.IOException;

/**
 * A text-to-speech engine that makes the voice prompts; the engines extend it. An engine writes the
 * prompt's PCM (16 kHz, 16-bit mono) to {@code <mdestDir>/<mFileName>.pcm} (the app's cache), calls
 * {@link #convertPcm2Aac()} and so hands the AAC file to the {@link TtsManager}, or reports a
 * failure through {@link #notifyTtsResult}.
 */
public abstract class BaseTtsEngine {
    public static final int SAMPLE_RATE = 16000;
    /**
     * Bits per second of the AAC encode, passed to FFmpeg as the encoder's bit_rate.
     */
    public static final int BIT_RATE = 32000;

    public Context mContext;
    public boolean isInitialized;
    public String mFileName = "tts";
    public String mdestDir;
    /** Set by {@link TtsManager#setTtsEngine}. */
    public TtsManager ttsManager;

    public void initialize(Context context) {
        mContext = context;
        mdestDir = context.getCacheDir().getAbsolutePath();
    }

    public abstract void stop();

    public abstract void pause();

    public abstract void resume();

    public abstract void release();

    public abstract void speak(String text);

    public abstract void synthesize(String text);

    public File getAacFile() {
        return new File(mdestDir, mFileName + ".aac");
    }

    public void notifyTtsResult(TtsResult result) {
        // Results are dropped while no manager is set.
        if (ttsManager != null) {
            ttsManager.onTtsResult(result);
        }
    }

    /** Encodes the PCM file as AAC beside it, deletes the PCM and reports the result. */
    public void convertPcm2Aac() {
        File pcm = new File(mdestDir, mFileName + ".pcm");
        File aac = getAacFile();
        try {
            TtsUtils.pcm2Aac(pcm, aac, SAMPLE_RATE, BIT_RATE);
            notifyTtsResult(new TtsResult(0, aac.getAbsolutePath()));
        } catch (IOException e) {
            // A partial AAC file is removed so that a failed encode leaves nothing to read; code 5
            // carries the exception text.
            TtsUtils.deleteFile(aac);
            notifyTtsResult(new TtsResult(5, e.toString()));
        } finally {
            // The PCM is deleted whether the encode worked or failed.
            TtsUtils.deleteFile(pcm);
        }
    }
}
