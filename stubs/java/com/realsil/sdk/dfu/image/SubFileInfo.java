// Stands in for the chip maker's DFU engine sub-file record: one row of the file's sub-file table.
package com.realsil.sdk.dfu.image;

import android.content.Context;

public class SubFileInfo {
    public int bitNumber;
    public int icType;
    /** In bytes. */
    public int size;
    public int binId;
    /** 1 = the app's assets; files picked from storage are 0. */
    public int fileLocation;
    public int version;
    int otaVersion;
    byte[] data;

    public BaseBinInputStream getBinInputStream(int icType) {
        return new BaseBinInputStream(data, binId, otaVersion);
    }

    /** The bytes were read when the file was parsed, wherever it lay. */
    public BaseBinInputStream getAssetsBinInputStream(Context context, int icType) {
        return getBinInputStream(icType);
    }

    public byte[] getData() {
        return data;
    }
}
