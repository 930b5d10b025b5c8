// Stand-in for the chip maker's core SDK entry (com.realsil.sdk.core), which cannot be had: it keeps the
// application context and the debug switch that the SDK's helpers read.
package com.realsil.sdk.core;

import android.content.Context;

public final class RtkCore {
    public static boolean DEBUG = false;

    private static Context sContext;

    private RtkCore() {
    }

    public static void initialize(Context context, boolean debug) {
        sContext = context.getApplicationContext();
        DEBUG = debug;
    }

    public static Context getContext() {
        return sContext;
    }
}
