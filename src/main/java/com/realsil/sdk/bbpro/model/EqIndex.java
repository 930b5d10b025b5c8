/*
 * Pairs an EQ index with its name, and equality and hashing use only the index. Two entries with
 * the same index but different names therefore count as one in sets and maps.
 */
package com.realsil.sdk.bbpro.model;

/**
 * One EQ index of the earbuds (a single bit of the index mask) and its name.
 */
public class EqIndex {
    public int index;
    public String nickName;

    public EqIndex(int index, String nickName) {
        this.index = index;
        this.nickName = nickName;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EqIndex && ((EqIndex) o).index == index;
    }

    @Override
    public int hashCode() {
        return index;
    }

    @Override
    public String toString() {
        return "EqIndex{index=" + index + ", nickName=" + nickName + "}";
    }
}
