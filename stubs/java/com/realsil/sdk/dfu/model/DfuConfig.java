// Stands in for the chip maker's DFU engine configuration; written from its callers.
package com.realsil.sdk.dfu.model;

/** What the screens hand to startOtaProcess. */
public class DfuConfig {
    private String filePath;
    private String address;
    private String localName;
    private int otaWorkMode;
    private int fileIndicator = -1;
    private int protocolType;
    private int channelType;
    private int maxPacketSize;
    private boolean automaticActiveEnabled = true;
    private boolean batteryCheckEnabled;
    private boolean icCheckEnabled;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getOtaWorkMode() {
        return otaWorkMode;
    }

    public void setOtaWorkMode(int otaWorkMode) {
        this.otaWorkMode = otaWorkMode;
    }

    /** -1 sends every sub-file; otherwise bit n set sends the sub-file with bit number n. */
    public int getFileIndicator() {
        return fileIndicator;
    }

    public void setFileIndicator(int fileIndicator) {
        this.fileIndicator = fileIndicator;
    }

    public int getMaxPacketSize() {
        return maxPacketSize;
    }

    public void setMaxPacketSize(int maxPacketSize) {
        this.maxPacketSize = maxPacketSize;
    }

    public boolean isIcCheckEnabled() {
        return icCheckEnabled;
    }

    public void setIcCheckEnabled(boolean icCheckEnabled) {
        this.icCheckEnabled = icCheckEnabled;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public void setProtocolType(int protocolType) {
        this.protocolType = protocolType;
    }

    public void setChannelType(int channelType) {
        this.channelType = channelType;
    }

    public void setAutomaticActiveEnabled(boolean automaticActiveEnabled) {
        this.automaticActiveEnabled = automaticActiveEnabled;
    }

    public void setBatteryCheckEnabled(boolean batteryCheckEnabled) {
        this.batteryCheckEnabled = batteryCheckEnabled;
    }
}
