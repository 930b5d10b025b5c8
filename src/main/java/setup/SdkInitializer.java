package setup;

import android.content.Context;
import android.util.Log;

import com.realsil.sdk.core.RtkCore;
import com.realsil.sdk.core.logger.ZLogger;

import app.config.AppPref;
import app.ui.settings.RtkSettings;

/**
 * Sets up what the screens need before the first one opens: the core SDK with its logger level,
 * and the app's settings stores.
 */
public final class SdkInitializer {
    private SdkInitializer() {
    }

    public static void initialize(Context context, boolean debug) {
        Context app = context.getApplicationContext();
        RtkCore.initialize(app, debug);
        AppPref.initialize(app);
        RtkSettings.initialize(app);
        ZLogger.GLOBAL_LOG_LEVEL = debug ? RtkSettings.getInstance().getLogLevel() : Log.INFO;
    }
}
