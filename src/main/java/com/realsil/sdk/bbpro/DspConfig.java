package com.realsil.sdk.bbpro;

/** The manager's DSP configuration; nothing reads it yet. */
public class DspConfig {
}
