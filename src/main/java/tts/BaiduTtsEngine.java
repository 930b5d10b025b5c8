/*
 * Wraps a Baidu speech synthesizer as a TTS engine that writes synthesized audio to a PCM file
 * instead of playing it. synthesize initializes the engine if needed, recreates the PCM file in
 * the destination directory and starts synthesis. Audio chunks then arrive through
 * synthesizerListener and are appended through a buffered stream. When synthesis finishes, the
 * file is closed and then either passed to convertPcm2Aac or deleted with a failure result,
 * depending on writeFailed and on whether the stream closed. The streams, the files and
 * writeFailed are instance fields shared between synthesize and the listener callbacks, and each
 * synthesize call resets them.
 */
package tts;

import android.content.Context;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.baidu.tts.client.TtsMode;
import com.realsil.sdk.bbpro.tts.BaseTtsEngine;
import com.realsil.sdk.bbpro.tts.TtsResult;
import com.realsil.sdk.bbpro.tts.utils.TtsUtils;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.core.utility.DataConverter;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * 百度TTS组件
 */
public class BaiduTtsEngine extends BaseTtsEngine {

    //应用信息,请在百度控制台注册后获取
    public static String appId = "YOUR_APP_ID";
    public static String apiKey = "YOUR_API_KEY";
    public static String secretKey = "YOUR_SECRET_KEY";
    /**
     * Created once, by the first initialize call, and kept from then on.
     */
    public BaiduSynthesizer synthesizer;

    public TtsMode ttsMode = TtsMode.MIX;
    /**
     * Set as a side effect of buildParams; it is null when the resource could not be created, and
     * the model file parameters are then left out.
     */
    public OfflineResource offlineResource;

    /**
     * Read only by buildParams, so a change reaches the synthesizer only if it is set before the
     * synthesizer is created.
     */
    public String voiceType = "F";


    /**
     * fileStream writes pcmFile and bufferedStream wraps fileStream; closeAudioFile sets each one
     * to null once it has closed.
     */
    public FileOutputStream fileStream;
    public BufferedOutputStream bufferedStream;
    public File pcmFile;
    /**
     * The file that failure paths delete; synthesize sets it to pcmFile before synthesis starts.
     */
    public File audioFile;
    /** Set when the PCM file cannot be opened or a chunk cannot be written; the prompt then fails. */
    public boolean writeFailed;

    /**
     * The credentials are stored in static fields, so every instance uses the values passed to the
     * most recent constructor call.
     */
    public BaiduTtsEngine(String appId, String apiKey, String secretKey) {
        BaiduTtsEngine.appId = appId;
        BaiduTtsEngine.apiKey = apiKey;
        BaiduTtsEngine.secretKey = secretKey;
    }

    @Override
    public void initialize(Context context) {
        super.initialize(context);
        // Parameters are rebuilt on every call, which also reloads offlineResource.
        Map<String, String> params = buildParams();

        SynthesizerConfig config = new SynthesizerConfig(appId, apiKey, secretKey, ttsMode,
                params, synthesizerListener);
        // Once a synthesizer exists, the new params and config are not passed to it, so later
        // calls cannot change its settings.
        if (synthesizer == null) {
            synthesizer = new BaiduSynthesizer(mContext, config);
        }

        isInitialized = true;
        ZLogger.d("BaiduTtsManager initalize completed");
    }

    /**
     * Values are strings, as the synthesizer parameter map requires; speaker 0, volume 9, speed 5
     * and pitch 5 are always set.
     */
    public Map<String, String> buildParams() {
        Map<String, String> params = new HashMap<>();
        params.put(SpeechSynthesizer.PARAM_SPEAKER, "0");
        params.put(SpeechSynthesizer.PARAM_VOLUME, "9");
        params.put(SpeechSynthesizer.PARAM_SPEED, "5");
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");
        params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        offlineResource = createOfflineResource(voiceType);
        // 声学模型文件路径 (离线引擎使用)
        if (offlineResource != null) {
            params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, offlineResource.getTextModelFile());
            params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE,offlineResource.getSpeechModelFile());
        }

        return params;
    }

    /**
     * stop, pause, resume and release do nothing, so a synthesis that has started keeps delivering
     * chunks to the listener.
     */
    @Override
    public void stop() {}

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void speak(String text) {
        //什么都不用做 data获取在listener中
    }

    @Override
    public void release() {

    }

    @Override
    public void synthesize(String speakContent) {
        if (!isInitialized) {
            initialize(mContext);//Ensure tts is initialized.
        }
        // Cleared first so that a failure from an earlier prompt does not fail this one;
        // openAudioFile may set it again.
        writeFailed = false;
        openAudioFile();
        audioFile = pcmFile;

        // A nonzero code means the request was rejected, so no callbacks will finish the file. It
        // is closed and deleted here, and result 5 is reported. With 0, the outcome comes later
        // through the listener.
        int result = synthesizer.synthesize(speakContent);
        if (result != 0) {
            ZLogger.w("error code :" + result + ", 错误码文档:http://yuyin.baidu.com/docs/tts/122 ");
            closeAudioFile();
            TtsUtils.deleteFile(audioFile);
            notifyTtsResult(new TtsResult(5, "合成语音失败"));
        } else {
            ZLogger.d(true, "synthesize finish with code " + result);
        }
    }

    /**
     * 初始化离线资源
     */
    public final OfflineResource createOfflineResource(String voiceType) {
        // Any exception during creation is logged and yields null rather than stopping
        // initialization.
        OfflineResource offlineResource = null;
        try {
            offlineResource = new OfflineResource(mContext, voiceType);
        } catch (Exception e) {
            ZLogger.e( "【error】:copy OfflineResource from assets failed." + e.getMessage());
        }
        return offlineResource;
    }

    /**
     * Closing bufferedStream also closes fileStream, and a second close of a closed
     * FileOutputStream has no effect. If flush or close throws, bufferedStream stays non-null,
     * which onSynthesizeFinish treats as a failure.
     */
    public final void closeAudioFile() {
        if (bufferedStream != null) {
            try {
                bufferedStream.flush();
                bufferedStream.close();
                bufferedStream = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.fileStream != null) {
            try {
                fileStream.close();
                fileStream = null;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ZLogger.v("关闭文件成功");
    }

    /**
     * On IOException both streams stay null and writeFailed is set.
     */
    public final void openAudioFile() {
        // The name comes from mFileName plus ".pcm"; an existing file with that name is deleted
        // and recreated, so each prompt starts from an empty file.
        String fileName = mFileName + ".pcm";
        pcmFile = new File(mdestDir, fileName);
        try {
            ZLogger.d("try to write audio file to " +
                    pcmFile.getAbsolutePath());
            if (pcmFile.exists()) {
                pcmFile.delete();
            }
            pcmFile.createNewFile();
            fileStream = new FileOutputStream(pcmFile);
            bufferedStream = new BufferedOutputStream(fileStream);
            ZLogger.v("创建文件成功:" + mdestDir + fileName);
        } catch (IOException e) {
            e.printStackTrace();
            ZLogger.e("创建文件失败:" + mdestDir + fileName);
            writeFailed = true;
        }
    }

    /**
     * 合成回调监听
     */
    public SpeechSynthesizerListener synthesizerListener = new SpeechSynthesizerListener() {

        @Override
        public void onSynthesizeStart(String utteranceId) {
        }

        @Override
        public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress, int
                engineType) {
            // Every chunk is logged in full as hex, so log size grows with the audio length.
            ZLogger.v("progress：" + progress + ";" +
                    "序列号:" + utteranceId + ", data: " + DataConverter.bytes2Hex(audioData));
            try {
                // A chunk that arrives with no open stream is not written (writeFailed is already
                // set). The file is reopened for the chunks that follow.
                if (bufferedStream != null) {
                    bufferedStream.write(audioData);
                } else {
                    ZLogger.w("ttsFileBufferedOutputStream not created, attempt to create ttsFile again");
                    openAudioFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
                ZLogger.e(e.toString());
                writeFailed = true;
            }
        }

        @Override
        public void onSynthesizeFinish(String utteranceId) {
            ZLogger.v("onSynthesizeFinish：" + utteranceId);
            // Closing first flushes every buffered byte, so the conversion reads the complete PCM
            // file. A file that missed a chunk, or whose last bytes could not be flushed (the
            // stream is then still set), is deleted and the prompt reported as failed.
            closeAudioFile();
            if (writeFailed || bufferedStream != null) {
                TtsUtils.deleteFile(audioFile);
                notifyTtsResult(new TtsResult(5, "合成语音失败"));
                return;
            }
            convertPcm2Aac();
        }

        @Override
        public void onSpeechStart(String utteranceId) {
        }

        @Override
        public void onSpeechProgressChanged(String utteranceId, int progress) {
        }

        @Override
        public void onSpeechFinish(String utteranceId) {
        }

        // The partial file is closed and deleted, and result 5 is reported with the error text
        // instead of a fixed message.
        @Override
        public void onError(String utteranceId, SpeechError error) {
            ZLogger.e(error.toString());
            closeAudioFile();
            TtsUtils.deleteFile(audioFile);
            notifyTtsResult(new TtsResult(5, error.toString()));

        }
    };

}
