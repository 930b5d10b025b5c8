/*
 * Runs once, before the first screen, to set up the SDK. It must start with RtkCore, because
 * RtkSettings supplies the log level read after it. It then binds the earbuds link with a Baidu
 * TTS engine for the voice prompts, set through GarbeTraParams.
 */
package setup;

import android.content.Context;
import android.util.Log;

import com.realsil.sdk.bbpro.GarbeTraManager;
import com.realsil.sdk.bbpro.GarbeTraParams;
import com.realsil.sdk.core.RtkCore;
import com.realsil.sdk.core.logger.ZLogger;

import app.config.AppPref;
import app.ui.settings.RtkSettings;
import tts.BaiduTtsEngine;

/**
 * Sets up what the screens need before the first one opens: the core SDK with its logger level,
 * the app's settings stores, and the earbuds link.
 */
public final class SdkInitializer {
    private SdkInitializer() {
    }

    public static void initialize(Context context, boolean debug) {
        // The application context is used so that no activity is held by these long-lived objects.
        Context app = context.getApplicationContext();
        RtkCore.initialize(app, debug);
        AppPref.initialize(app);
        RtkSettings.initialize(app);
        // Only debug builds use the log level from settings; other builds log at INFO.
        ZLogger.GLOBAL_LOG_LEVEL = debug ? RtkSettings.getInstance().getLogLevel() : Log.INFO;
        // binds BumblebeeService: the earbuds link for every screen
        GarbeTraParams params = new GarbeTraParams();
        // the voice prompts' engine
        params.ttsEngine = new BaiduTtsEngine(BaiduTtsEngine.appId, BaiduTtsEngine.apiKey, BaiduTtsEngine.secretKey);
        GarbeTraManager.getInstance(app).initialize(params);
    }
}
