/*
 * Holds fixed app paths and link-type constants. The storage root is the BBPro folder on mounted
 * external storage, or else a folder under the app's data directory.
 */
package com.realsil.sdk.bbpro;

import android.os.Environment;

public class ConstantParam {
    public static final String PACKAGE_NAME = "com.realsil.bbpro";
    public static final String OTA_IMAGES_PATH = "BBPro/ota/";
    /**
     * Both cache paths are computed once when the class loads, so a later change in storage mount
     * state does not update them.
     */
    public static final String LOG_SAVE_CACHE = getStoragePath() + "saveLog/";
    public static final String VOICE_FILE_SAVE_CACHE = getStoragePath() + "saveVoiceFile/";
    public static final int TYPE_NONE = 0;
    public static final int TYPE_BR_EDR = 1;
    public static final int TYPE_BLE = 2;

    /**
     * file save path
     */
    public static String getStoragePath() {
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/BBPro/";
        } else {
            path = "/data/data/" + PACKAGE_NAME + "/BBPro/";
        }
        return path;
    }
}
