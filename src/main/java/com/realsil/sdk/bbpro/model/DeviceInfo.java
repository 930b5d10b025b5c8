/*
 * A mutable holder of everything known about the linked earbuds, written through setters as
 * reports arrive and read by the manager's getters. Every field starts at zero or null, so a value
 * not yet reported reads as 0 or null. Some setters write two related fields at once so that the
 * pair always comes from the same report.
 */
package com.realsil.sdk.bbpro.model;

import java.util.Locale;

/** What the app knows of the linked earbuds; VendorClient fills it from their reports. */
public class DeviceInfo {
    /**
     * The names and LE address stay null until set, so GarbeTraManager's name getters can return
     * null.
     */
    private String brEdrName;
    private String leName;
    private String leAddr;
    private byte appCurrentLanguage;
    private int dspSupportedLanguage;
    private int cmdSetVersion;
    /**
     * Stays null until set; getAptFeatureType checks for that before using it.
     */
    private DspCapability dspCapability;
    private int ttsFlowMechanism;
    private int eqFlowMechanism;
    private byte dspStatus;
    private DspParams dspParams;
    /**
     * Reported values are kept exactly as given; nothing here checks their ranges.
     */
    private int rwsState;
    private byte rwsChannel;
    /**
     * Neither battery level has a setter of its own; setBattery writes both, so they are always
     * replaced as a pair.
     */
    private int primaryBattery;
    private int secondaryBattery;
    private int audioPassthroughStatus;
    private int gamingModeState;
    /**
     * setAnc writes ancStatus together with ancGroup, and setOtaInfo writes otaVersion together
     * with icType; otaVersion has no getter and is read only by toString.
     */
    private byte ancStatus;
    private AncGroup ancGroup;
    private int icType;
    private int otaVersion;

    public String getBrEdrName() {
        return brEdrName;
    }

    public void setBrEdrName(String brEdrName) {
        this.brEdrName = brEdrName;
    }

    public String getLeName() {
        return leName;
    }

    public void setLeName(String leName) {
        this.leName = leName;
    }

    public String getLeAddr() {
        return leAddr;
    }

    public void setLeAddr(String leAddr) {
        this.leAddr = leAddr;
    }

    /** The language id the earbuds speak in. */
    public byte getAppCurrentLanguage() {
        return appCurrentLanguage;
    }

    public void setAppCurrentLanguage(byte language) {
        this.appCurrentLanguage = language;
    }

    /** Bit n set = language id n supported. */
    public int getDspSupportedLanguage() {
        return dspSupportedLanguage;
    }

    public void setDspSupportedLanguage(int mask) {
        this.dspSupportedLanguage = mask;
    }

    public int getCmdSetVersion() {
        return cmdSetVersion;
    }

    public void setCmdSetVersion(int cmdSetVersion) {
        this.cmdSetVersion = cmdSetVersion;
    }

    /** Null until the earbuds reported their capability. */
    public DspCapability getDspCapability() {
        return dspCapability;
    }

    public void setDspCapability(DspCapability dspCapability) {
        this.dspCapability = dspCapability;
    }

    public int getTtsFlowMechanism() {
        return ttsFlowMechanism;
    }

    public void setTtsFlowMechanism(int mechanism) {
        this.ttsFlowMechanism = mechanism;
    }

    public int getEqFlowMechanism() {
        return eqFlowMechanism;
    }

    public void setEqFlowMechanism(int mechanism) {
        this.eqFlowMechanism = mechanism;
    }

    public byte getDspStatus() {
        return dspStatus;
    }

    public void setDspStatus(byte dspStatus) {
        this.dspStatus = dspStatus;
    }

    public DspParams getDspParams() {
        return dspParams;
    }

    public void setDspParams(DspParams dspParams) {
        this.dspParams = dspParams;
    }

    /** 1 = both earbuds engaged. */
    public int getRwsState() {
        return rwsState;
    }

    public void setRwsState(int rwsState) {
        this.rwsState = rwsState;
    }

    public byte getRwsChannel() {
        return rwsChannel;
    }

    public void setRwsChannel(byte rwsChannel) {
        this.rwsChannel = rwsChannel;
    }

    public int getPrimaryBattery() {
        return primaryBattery;
    }

    public int getSecondaryBattery() {
        return secondaryBattery;
    }

    public void setBattery(int primary, int secondary) {
        this.primaryBattery = primary;
        this.secondaryBattery = secondary;
    }

    /** 1 = passthrough on. */
    public int getAudioPassthroughStatus() {
        return audioPassthroughStatus;
    }

    public void setAudioPassthroughStatus(int status) {
        this.audioPassthroughStatus = status;
    }

    /** 1 = gaming mode on. */
    public int getGamingModeState() {
        return gamingModeState;
    }

    public void setGamingModeState(int state) {
        this.gamingModeState = state;
    }

    /** 1 = noise cancelling on. */
    public byte getAncStatus() {
        return ancStatus;
    }

    /** Null until the earbuds reported their scenarios. */
    public AncGroup getAncGroup() {
        return ancGroup;
    }

    /**
     * Replaces the status and group together, so a null group clears any scenarios reported
     * earlier.
     */
    public void setAnc(byte status, AncGroup group) {
        this.ancStatus = status;
        this.ancGroup = group;
    }

    /** The chip's IC type, from the OTA info. */
    public int getIcType() {
        return icType;
    }

    public void setOtaInfo(int icType, int otaVersion) {
        this.icType = icType;
        this.otaVersion = otaVersion;
    }

    /** 1 = DSP pass-through (its status can be read), 2 = low-latency pass-through, 0 = none. */
    public int getAptFeatureType() {
        if (dspCapability == null) {
            return 0;
        }
        // DSP pass-through takes priority: DSP support gives 1 whatever the low-latency flag says,
        // low-latency support alone gives 2, and neither gives 0.
        return dspCapability.isDspAptSupported() ? 1 : dspCapability.isLlAptSupported() ? 2 : 0;
    }

    @Override
    public String toString() {
        // Leaves out dspStatus, dspParams and the noise-cancelling fields; the language prints as
        // the id, then the mask in four hex digits, as in 1/0x0003, and rwsChannel prints as two
        // hex digits.
        return String.format(Locale.US, "DeviceInfo{brEdrName=%s, leName=%s, leAddr=%s, language=%d/0x%04X, "
                        + "cmdSetVersion=0x%04X, capability=%s, ttsFlow=%d, eqFlow=%d, rws=%d/0x%02X, "
                        + "battery=%d/%d, apt=%d, gamingMode=%d, ic=%d, otaVersion=%d}",
                brEdrName, leName, leAddr, appCurrentLanguage, dspSupportedLanguage, cmdSetVersion,
                dspCapability, ttsFlowMechanism, eqFlowMechanism, rwsState, rwsChannel,
                primaryBattery, secondaryBattery, audioPassthroughStatus, gamingModeState, icType, otaVersion);
    }
}
