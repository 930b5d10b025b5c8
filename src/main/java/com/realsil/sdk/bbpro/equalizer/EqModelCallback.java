/*
 * Receives the equalizer client's results in two kinds: report methods carry decoded event data,
 * and response methods carry the status byte of each command's acknowledgement. Every method is
 * empty, and the client calls each registered instance in turn.
 */
package com.realsil.sdk.bbpro.equalizer;

/**
 * Told the earbuds' EQ answers and reports; override what is needed.
 */
public abstract class EqModelCallback {
    /** The active EQ index (one bit) and the mask of indexes the earbuds offer. */
    public void onZenneRoIndexReport(short eqIndex, short nickNameBitmap) {
    }

    /** The earbuds' default realtime EQ: sample rate byte followed by the EQ data. */
    public void onDspZenneRoReport(byte channel, byte[] data) {
    }

    /** 1 = EQ on. */
    public void onZenneRoStateReport(byte state) {
    }

    /** One stored EQ entry: its number, name, sample rate, default and current data. */
    public void onEqEntryReport(int eqIndex, String nickName, byte sampleRate, byte[] defaultData, byte[] data) {
    }

    public void onGetZenneRoResponse(byte status) {
    }

    public void onSetZenneRoResponse(byte status) {
    }

    public void onGetZenneRoIndexResponse(byte status) {
    }

    /**
     * Also called for the acknowledgement of the entry-select command, so the status may belong to
     * either of the two index commands.
     */
    public void onSetZenneRoIndexResponse(byte status) {
    }

    public void onSetZenneRoIndexParamsResponse(byte status) {
    }

    public void onEnableZenneRoResponse(byte status) {
    }

    public void onDisableZenneRoResponse(byte status) {
    }
}
