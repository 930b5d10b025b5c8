// Stands in for the chip maker's DFU engine image-version record; written from its callers.
package com.realsil.sdk.dfu.model;

public class ImageVersionInfo {
    private final int bitNumber;
    private final int version;
    private final int indication;
    private final int sectionSize;

    public ImageVersionInfo(int bitNumber, int version, int indication, int sectionSize) {
        this.bitNumber = bitNumber;
        this.version = version;
        this.indication = indication;
        this.sectionSize = sectionSize;
    }

    public int getBitNumber() {
        return bitNumber;
    }

    public int getVersion() {
        return version;
    }

    public int getIndication() {
        return indication;
    }

    public int getSectionSize() {
        return sectionSize;
    }
}
