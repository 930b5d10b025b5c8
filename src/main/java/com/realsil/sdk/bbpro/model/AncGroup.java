/*
 * A value holder that keeps the given scenario array as is, without copying it, next to the index
 * of the active scenario.
 */
package com.realsil.sdk.bbpro.model;

/** The earbuds' noise-cancelling scenarios: the kind of each, by its index, and the active index. */
public class AncGroup {
    public int activeGroupIndex;
    public byte[] scenarioTypes;

    public AncGroup(int activeGroupIndex, byte[] scenarioTypes) {
        this.activeGroupIndex = activeGroupIndex;
        this.scenarioTypes = scenarioTypes;
    }
}
