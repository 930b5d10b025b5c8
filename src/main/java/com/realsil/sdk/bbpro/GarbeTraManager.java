/*
 * Keeps the single manager instance and reads the displayed device fields out of the base class's
 * DeviceInfo and params. getInstance ties the instance to the application context. Every getter
 * reads through getDeviceInfo, so each returns whatever the shared DeviceInfo holds at the moment
 * of the call.
 */
package com.realsil.sdk.bbpro;

import android.content.Context;

import com.realsil.sdk.bbpro.internal.BaseGarbeTraManager;

/**
 * The app's one way to the earbuds: BaseGarbeTraManager over BumblebeeService, plus the reads of
 * the device info that the screens show.
 */
public class GarbeTraManager extends BaseGarbeTraManager {
    private static GarbeTraManager instance;

    private GarbeTraManager(Context context) {
        super(context);
    }

    /** One manager per application; a binder bound by another application is not kept. */
    public static synchronized GarbeTraManager getInstance(Context context) {
        Context app = context.getApplicationContext();
        // The check compares identity: the first call, or a call with a different application
        // context, builds a fresh manager after clearing the static sService field.
        if (instance == null || instance.mContext != app) {
            sService = null;
            instance = new GarbeTraManager(app);
        }
        return instance;
    }

    /** The BR/EDR name. */
    public String getDeviceName() {
        return getDeviceInfo().getBrEdrName();
    }

    public String getDeviceLeName() {
        return getDeviceInfo().getLeName();
    }

    public String getDeviceLeAddr() {
        return getDeviceInfo().getLeAddr();
    }

    public int getRwsState() {
        return getDeviceInfo().getRwsState();
    }

    /** 0x12, 0x21 or 0x33 as the earbuds report it. */
    public byte getRwsChannel() {
        return getDeviceInfo().getRwsChannel();
    }

    public boolean isOtaOverSppEnabled() {
        return getGarbeTraParams().otaOverSppEnabled;
    }
}
