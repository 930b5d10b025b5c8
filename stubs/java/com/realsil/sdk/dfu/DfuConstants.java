// Stands in for the chip maker's DFU engine constants (com.realsil.sdk.dfu); written from its callers.
package com.realsil.sdk.dfu;

public final class DfuConstants {
    public static String parsePatchBankInfo(int bank) {
        return "Patch bank " + bank;
    }

    public static String parseAppBankInfo(int bank) {
        return "App bank " + bank;
    }
}
