// Stand-in for the core SDK's dialog helper: a toast shown on the main thread, whatever thread asks for it.
package com.realsil.sdk.core.utility;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.realsil.sdk.core.RtkCore;

public final class DialogUtils {
    private static final DialogUtils INSTANCE = new DialogUtils();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DialogUtils() {
    }

    public static DialogUtils getInstance() {
        return INSTANCE;
    }

    public void showToast(final String message) {
        if (RtkCore.getContext() == null) {
            return;
        }
        mainHandler.post(() -> Toast.makeText(RtkCore.getContext(), message, Toast.LENGTH_SHORT).show());
    }
}
