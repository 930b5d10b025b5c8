// Stands in for the chip maker's DFU engine throughput record; the screens only pass it on.
package com.realsil.sdk.dfu.model;

public class Throughput {
}
