// Stands in for the chip maker's DFU engine exception (com.realsil.sdk.dfu); written from its callers.
package com.realsil.sdk.dfu;

/** A failed load or update; the number is one of the ERROR_ codes, shown by DfuHelperImpl. */
public class DfuException extends Exception {
    public static final int ERROR_FILE_NOT_FOUND = 1;
    public static final int ERROR_FILE_FORMAT = 2;
    public static final int ERROR_FILE_LENGTH = 3;
    public static final int ERROR_FILE_CHECKSUM = 4;
    public static final int ERROR_IC_NOT_MATCH = 5;
    /** The earbuds refused the image (wrong chip or a checksum that does not match). */
    public static final int ERROR_IMAGE_REFUSED = 6;
    public static final int ERROR_CONNECTION = 7;

    private final int errorNumber;

    public DfuException(String message, int errorNumber) {
        super(message + " (" + errorNumber + ")");
        this.errorNumber = errorNumber;
    }

    public int getErrorNumber() {
        return errorNumber;
    }
}
