// Stands in for the chip maker's DFU engine file-type record; written from its callers.
package com.realsil.sdk.dfu.model;

public class FileTypeInfo {
    private final int bitNumber;
    private final String name;
    private boolean selected;

    public FileTypeInfo(int bitNumber, String name, boolean selected) {
        this.bitNumber = bitNumber;
        this.name = name;
        this.selected = selected;
    }

    public int getBitNumber() {
        return bitNumber;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
