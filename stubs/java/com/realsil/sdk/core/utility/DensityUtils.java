// Stand-in for the core SDK's density helper.
package com.realsil.sdk.core.utility;

import android.content.Context;

public final class DensityUtils {
    private DensityUtils() {
    }

    /** Pixels to scaled pixels, rounded. */
    public static int px2sp(Context context, float px) {
        return (int) (px / context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
