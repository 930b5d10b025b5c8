/*
 * A plain settings holder that the app fills in before initialisation. The public fields and the
 * matching getters read the same values, so a value is changed by assigning its field directly.
 * The defaults leave the foreground service, voice prompts, EQ, A2DP auto-connect, data sync and
 * BR/EDR name loading on, and the other features off.
 */
package com.realsil.sdk.bbpro;

import android.app.Notification;
import android.app.PendingIntent;

import com.realsil.sdk.bbpro.tts.BaseTtsEngine;

/** How the earbuds link runs; BaseGarbeTraManager.initialize hands it to BumblebeeService. */
public class GarbeTraParams {
    /**
     * Used for the foreground notification; both this and pendingIntent stay null unless the app
     * sets them.
     */
    public Notification notification;
    public PendingIntent pendingIntent;
    public boolean foregroundEnabled = true;
    public boolean autoConnectOnStart = false;
    /** Listening for a link that the earbuds open themselves. */
    public boolean sppServerEnabled = false;
    /** Voice prompts; the sync loads the language only with this on. */
    public boolean ttsEnabled = true;
    public boolean eqEnabled = true;
    public boolean autoConnectA2dpEnabled = true;
    public boolean syncDataEnabled = true;
    public boolean loadBredrNameEnabled = true;
    public boolean socPlayEnabled = false;
    /**
     * It has no getter here; GarbeTraManager.isOtaOverSppEnabled reads the field directly.
     */
    public boolean otaOverSppEnabled = false;
    /**
     * Stays null unless set; no default engine is created here.
     */
    public BaseTtsEngine ttsEngine;

    public Notification getNotification() {
        return notification;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public boolean isForegroundEnabled() {
        return foregroundEnabled;
    }

    public boolean isAutoConnectOnStart() {
        return autoConnectOnStart;
    }

    public boolean isSppServerEnabled() {
        return sppServerEnabled;
    }

    public boolean isTtsEnabled() {
        return ttsEnabled;
    }

    public boolean isEqEnabled() {
        return eqEnabled;
    }

    public boolean isAutoConnectA2dpEnabled() {
        return autoConnectA2dpEnabled;
    }

    public boolean isSyncDataEnabled() {
        return syncDataEnabled;
    }

    public boolean isLoadBredrNameEnabled() {
        return loadBredrNameEnabled;
    }

    public boolean isSocPlayEnabled() {
        return socPlayEnabled;
    }

    public BaseTtsEngine getTtsEngine() {
        return ttsEngine;
    }

    /**
     * Lists only the flags and leaves out the notification, the intent and the engine.
     */
    @Override
    public String toString() {
        return "GarbeTraParams{foreground=" + foregroundEnabled + ", autoConnectOnStart=" + autoConnectOnStart
                + ", sppServer=" + sppServerEnabled + ", tts=" + ttsEnabled + ", eq=" + eqEnabled
                + ", autoConnectA2dp=" + autoConnectA2dpEnabled + ", syncData=" + syncDataEnabled
                + ", loadBredrName=" + loadBredrNameEnabled + ", socPlay=" + socPlayEnabled
                + ", otaOverSpp=" + otaOverSppEnabled + "}";
    }
}
