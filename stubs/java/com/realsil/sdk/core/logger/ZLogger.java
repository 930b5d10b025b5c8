// Stand-in for the core SDK's logger: Logcat output under one tag, gated by a global level
// (android.util.Log levels) and, once the SDK is set up, its debug switch; copied to WriteLog's file while
// that is recording.
package com.realsil.sdk.core.logger;

import android.util.Log;

import com.realsil.sdk.core.RtkCore;

public final class ZLogger {
    public static final String TAG = "ZLogger";

    public static int GLOBAL_LOG_LEVEL = Log.VERBOSE;

    private ZLogger() {
    }

    public static void v(String msg) { log(Log.VERBOSE, msg); }

    public static void d(String msg) { log(Log.DEBUG, msg); }

    public static void i(String msg) { log(Log.INFO, msg); }

    public static void w(String msg) { log(Log.WARN, msg); }

    public static void e(String msg) { log(Log.ERROR, msg); }

    /** Logs only when {@code debug} holds. */
    public static void v(boolean debug, String msg) { if (debug) v(msg); }

    public static void d(boolean debug, String msg) { if (debug) d(msg); }

    public static void i(boolean debug, String msg) { if (debug) i(msg); }

    public static void w(boolean debug, String msg) { if (debug) w(msg); }

    public static void e(boolean debug, String msg) { if (debug) e(msg); }

    private static void log(int level, String msg) {
        if (level < GLOBAL_LOG_LEVEL || (level < Log.INFO && RtkCore.getContext() != null && !RtkCore.DEBUG)) {
            return;
        }
        Log.println(level, TAG, String.valueOf(msg));
        WriteLog.getInstance().write(level, msg);
    }
}
