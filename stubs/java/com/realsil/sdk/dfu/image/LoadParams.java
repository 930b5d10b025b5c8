// Stands in for the chip maker's DFU engine load options; written from its callers.
package com.realsil.sdk.dfu.image;

import android.content.Context;

import com.realsil.sdk.dfu.model.OtaDeviceInfo;

public class LoadParams {
    String filePath;
    int primaryIcType;
    boolean icCheckEnabled;

    public static class Builder {
        private final LoadParams params = new LoadParams();

        public Builder with(Context context) {
            return this;
        }

        public Builder setPrimaryIcType(int icType) {
            params.primaryIcType = icType;
            return this;
        }

        public Builder setFilePath(String filePath) {
            params.filePath = filePath;
            return this;
        }

        /** May be null: the file is parsed before any device is connected. */
        public Builder setOtaDeviceInfo(OtaDeviceInfo otaDeviceInfo) {
            return this;
        }

        public Builder setIcCheckEnabled(boolean enabled) {
            params.icCheckEnabled = enabled;
            return this;
        }

        public Builder setVersionCheckEnabled(boolean enabled) {
            return this;
        }

        public LoadParams build() {
            return params;
        }
    }
}
