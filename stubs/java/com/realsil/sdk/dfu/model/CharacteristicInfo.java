// Stands in for the chip maker's DFU engine debug-characteristic record; written from its callers.
package com.realsil.sdk.dfu.model;

public class CharacteristicInfo {
    public int key;
    public byte[] value;
}
