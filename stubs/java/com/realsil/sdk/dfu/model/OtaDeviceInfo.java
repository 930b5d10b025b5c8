// Stands in for the chip maker's DFU engine device-info record; filled from the earbuds' info reply.
package com.realsil.sdk.dfu.model;

import java.util.ArrayList;

public class OtaDeviceInfo {
    public int otaVersion;
    public int icType;
    public int protocolType;
    public int appData0;
    public int appData1;
    public int appData2;
    public int appData3;
    public int patchFreeBank;
    public int appFreeBank;
    public int maxBufferchecksize;
    public int updateBankIndicator;

    public int batteryLevel;
    public byte[] deviceMac = new byte[6];
    public final ArrayList<ImageVersionInfo> imageVersionInfos = new ArrayList<>();
    public final ArrayList<CharacteristicInfo> debugCharacteristicInfos = new ArrayList<>();

    public int getProtocolType() {
        return protocolType;
    }

    public int getPatchVersion() {
        return versionOfBit(0);
    }

    public int getAppVersion() {
        return versionOfBit(9);
    }

    public int getPatchExtensionVersion() {
        return versionOfBit(2);
    }

    private int versionOfBit(int bit) {
        for (ImageVersionInfo info : imageVersionInfos) {
            if (info.getBitNumber() == bit) {
                return info.getVersion();
            }
        }
        return 0;
    }

    /** 0: one bank, the image is written over the running one. */
    public int getUpdateMechanism() {
        return 0;
    }

    public int getVendorId() {
        return 0;
    }

    public int getProductId() {
        return 0;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getBudRole() {
        return 1;
    }

    public int getRwsMode() {
        return 0;
    }

    public byte[] getDeviceMac() {
        return deviceMac;
    }

    public boolean isBankEnabled() {
        return false;
    }

    public boolean isDisSupported() {
        return false;
    }

    public boolean isBasSupported() {
        return true;
    }

    public boolean isAesEncryptEnabled() {
        return false;
    }

    public boolean isBufferCheckEnabled() {
        return false;
    }

    public boolean isRwsEnabled() {
        return false;
    }

    public ArrayList<ImageVersionInfo> getImageVersionInfos() {
        return imageVersionInfos;
    }

    public ArrayList<ImageVersionInfo> getExistImageVersionInfos() {
        return imageVersionInfos;
    }

    public ArrayList<ImageVersionInfo> getExistInactiveImageVersionInfos() {
        return new ArrayList<>();
    }

    public ArrayList<CharacteristicInfo> getDebugCharacteristicInfos() {
        return debugCharacteristicInfos;
    }
}
