/*
 * A base fragment with helpers for a timed progress dialog, a shared toast and hiding the soft
 * keyboard. The helpers take their context from getActivity(), so they need the fragment to be
 * attached. showProgressBar posts a shared Runnable on the handler, and cancelProgressBar and
 * onDestroyView remove it, so a timeout cannot fire after a cancel or after the view is gone. The
 * request code values differ from BaseActivity's for the same names, for example
 * REQUEST_CODE_PERMISSIONS.
 */
package com.realsil.sdk.support.base;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;

import com.realsil.sdk.core.logger.ZLogger;

public class BaseFragment extends Fragment {
    public static final int REQUEST_CODE_ANDROID_SETTINGS = 32;
    public static final int REQUEST_CODE_PERMISSIONS = 33;
    public static final int REQUEST_CODE_ENABLE_BT = 34;
    public static final int REQUEST_CODE_BT_SCANNER = 35;
    /**
     * Not assigned here. While it is null, closeInputMethod does nothing.
     */
    public InputMethodManager inputMethodManager;
    @Keep
    public View rootView;
    public ProgressDialog progressDialog = null;
    public Toast toast;

    public Handler handler = new Handler();

    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            onProgressBarTimeout();
        }
    };

    /**
     * Removes the pending timeout as well as closing the dialog, so onProgressBarTimeout does not
     * follow a manual cancel.
     */
    public void cancelProgressBar() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        handler.removeCallbacks(timeoutRunnable);
    }

    public void closeInputMethod() {
        // getActivity() is dereferenced directly, so this call needs the fragment to be attached.
        View view = getActivity().getCurrentFocus();
        if (view != null &&
                inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Closes the dialog and drops the timeout when the view is torn down.
        cancelProgressBar();
    }

    /**
     * Overrides that replace this method must call cancelProgressBar themselves if the dialog
     * should close.
     */
    public void onProgressBarTimeout() {
        ZLogger.v("Wait Progress Timeout");
        cancelProgressBar();
    }

    /**
     * Shares one Toast with every other toast helper, so the length is set by whichever helper
     * created it first.
     */
    public void showLongToast(int resId) {
        if (this.toast == null) {
            toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
        }
        toast.setText(resId);
        toast.show();
    }

    public void showProgressBar(int progressContent) {
        String content = getResources().getString(progressContent);
        showProgressBar(content);
    }

    public void showShortToast(int resId) {
        if (this.toast == null) {
            toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(resId);
        toast.show();
    }

    /**
     * Puts the text into the Toast when first creating it. After that it only swaps the text and
     * keeps the existing length.
     */
    public void showToast(String str) {
        if (this.toast == null) {
            this.toast = Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT);
        } else {
            this.toast.setText(str);
        }
        this.toast.show();
    }

    public void showProgressBar(String progressContent) {
        showProgressBar(progressContent, 30 * 1000);
    }

    /**
     * Each call resets the timeout, so the delay counts from the latest call. Unlike the activity
     * version, exceptions here are not caught.
     */
    public void showProgressBar(String progressContent, long timeoutDelayMillis) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(getActivity(), null, progressContent, true,
                    false);
        } else {
            progressDialog.setMessage(progressContent);
        }
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        handler.removeCallbacks(timeoutRunnable);
        handler.postDelayed(timeoutRunnable, timeoutDelayMillis);
    }

    public void showLongToast(String message) {
        if (this.toast == null) {
            toast = Toast.makeText(getActivity(), "", Toast.LENGTH_LONG);
        }
        toast.setText(message);
        toast.show();
    }

    public void showShortToast(String message) {
        if (this.toast == null) {
            toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        }
        toast.setText(message);
        toast.show();
    }

    /**
     * The resource-id variant of showToast, with the same reuse rules.
     */
    public void showToast(int resId) {
        if (this.toast == null) {
            this.toast = Toast.makeText(getActivity(), resId, Toast.LENGTH_SHORT);
        } else {
            this.toast.setText(resId);
        }
        this.toast.show();
    }
}
