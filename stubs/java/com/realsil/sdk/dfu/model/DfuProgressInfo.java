// Stands in for the chip maker's DFU engine progress record; written from its callers.
package com.realsil.sdk.dfu.model;

public class DfuProgressInfo {
    private final int progress;
    private final int currentFileIndex;
    private final int maxFileCount;

    public DfuProgressInfo(int progress, int currentFileIndex, int maxFileCount) {
        this.progress = progress;
        this.currentFileIndex = currentFileIndex;
        this.maxFileCount = maxFileCount;
    }

    /** 0..100, from the bytes the earbuds acknowledged. */
    public int getProgress() {
        return progress;
    }

    public int getCurrentFileIndex() {
        return currentFileIndex;
    }

    public int getMaxFileCount() {
        return maxFileCount;
    }
}
