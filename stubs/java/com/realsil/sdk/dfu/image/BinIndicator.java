// Stands in for the chip maker's DFU engine image-name tables; the names are this project's own.
package com.realsil.sdk.dfu.image;

public final class BinIndicator {
    private static final String[] BIT_NAMES = {"Patch", "Config", "Patch extension", "DSP system", "DSP app",
            "DSP config", "Voice prompt", "App data 0", "App data 1", "App", "App data 2", "App data 3",
            "User data", "Image 13", "Image 14", "Image 15"};

    /** Bits 16 and up name the same images in bank 1. */
    public static String parseBitNumber(int icType, int bitNumber) {
        return BIT_NAMES[bitNumber & 0x0F];
    }

    public static String parseSubBinId(int icType, int binId) {
        switch (binId) {
            case 512:
                return "Patch";
            case 768:
                return "App";
            case -1:
                return "Patch extension";
            default:
                return String.format("0x%04X", binId);
        }
    }
}
