// Stands in for the chip maker's DFU engine version formatter; written from its callers.
package com.realsil.sdk.dfu.image;

import com.realsil.sdk.dfu.utils.DfuUtils;

public class ImageVersionWrapper {
    private int otaVersion;
    private int imageVersion;

    public int getImageVersion() {
        return imageVersion;
    }

    public String getFormatedVersion() {
        return DfuUtils.convertVersion2Str(imageVersion, otaVersion);
    }

    @Override
    public String toString() {
        return "ImageVersionWrapper{" + getFormatedVersion() + "}";
    }

    public static class Builder {
        private final ImageVersionWrapper wrapper = new ImageVersionWrapper();

        public Builder setOtaVersion(int otaVersion) {
            wrapper.otaVersion = otaVersion;
            return this;
        }

        public Builder setImageVersion(int imageVersion) {
            wrapper.imageVersion = imageVersion;
            return this;
        }

        public Builder setFormatWithBitNumber(int icType, int bitNumber) {
            return this;
        }

        public Builder setFormatWithBinId(int icType, int binId) {
            return this;
        }

        public ImageVersionWrapper build() {
            return wrapper;
        }
    }
}
