// Stands in for the chip maker's DFU engine entry class (com.realsil.sdk.dfu); written from its callers.
package com.realsil.sdk.dfu;

public final class RtkDfu {
    public static boolean DEBUG_ENABLE = false;
}
