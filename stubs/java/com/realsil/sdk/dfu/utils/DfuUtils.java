// Stands in for the chip maker's DFU engine formatting helpers; written from their callers.
package com.realsil.sdk.dfu.utils;

public final class DfuUtils {
    /** format 0: the plain number; otherwise four dotted bytes, most significant first. */
    public static String convertVersion2Str(int version, int format) {
        if (format == 0) {
            return String.valueOf(version & 0xFFFFFFFFL);
        }
        return String.format("%d.%d.%d.%d", version >>> 24, (version >> 16) & 0xFF, (version >> 8) & 0xFF, version & 0xFF);
    }

    public static String formatImageVersionWithBinId(int icType, int binId, int otaVersion, int version) {
        return convertVersion2Str(version, otaVersion);
    }

    public static String formatLinkKey(byte[] value) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; value != null && i < value.length; i++) {
            sb.append(i == 0 ? "" : ":").append(String.format("%02X", value[i]));
        }
        return sb.toString();
    }

    public static String formatBatteryLevel(int level) {
        return level + "%";
    }

    /** The level for the battery level-list drawable (0..100). */
    public static int getBatteryLevel(int level) {
        return Math.max(0, Math.min(100, level));
    }
}
