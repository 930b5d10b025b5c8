// Stands in for the chip maker's DFU engine image stream: one image's bytes with its header values.
package com.realsil.sdk.dfu.image;

import java.io.ByteArrayInputStream;

public class BaseBinInputStream extends ByteArrayInputStream {
    public int binId;
    public int otaVersion;
    public int imageSize;

    public BaseBinInputStream(byte[] data, int binId, int otaVersion) {
        super(data);
        this.binId = binId;
        this.otaVersion = otaVersion;
        this.imageSize = data.length;
    }
}
