/*
 * Presents a full-screen dialog that loads a bundled privacy HTML page into a WebView, with a
 * checkbox and a submit button. Back presses and outside touches cannot cancel it, so submit is
 * the only way out: it reports to the ConsentListener the opposite of the checkbox state and then
 * dismisses. The listener lives in a plain field set by Companion.newInstance, so an instance
 * created any other way has none, and submit only dismisses.
 */
package app.about;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.fragment.app.FragmentActivity;

import com.realsil.android.bbproapplication.R;

import java.util.HashMap;
import java.util.Objects;

import androidx.fragment.app.DialogFragment;

import androidx.appcompat.app.AlertDialog;

public final class PrivacyDialogFragment extends DialogFragment {

    public WebView webView;
    public Button submitButton;
    public CheckBox checkBox;


    public PrivacyDialogFragment.ConsentListener consentListener;

    public void clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    /**
     * setStyle must run here, before onCreateDialog, for the no-title full-screen style to take
     * effect.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.FullScreenDialog);
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Non-cancelable is set both on the fragment and on the AlertDialog builder below.
        setCancelable(false);

        View dialogView = LayoutInflater.from(getActivity())
                .inflate(R.layout.dialogview_privacy, null);
        // The web view and checkbox ids come from the support library's R class, while the button
        // id comes from the app's own.
        View webViewById = dialogView.findViewById(com.realsil.sdk.dfu.support.R.id.webview);
        Objects.requireNonNull(webViewById, "dialogView.findViewById(R.id.webview)");
        this.webView = (WebView) webViewById;
        View buttonById = dialogView.findViewById(R.id.btnSubmit);
        Objects.requireNonNull(buttonById, "dialogView.findViewById(R.id.btnSubmit)");
        this.submitButton = (Button) buttonById;
        View checkBoxById = dialogView.findViewById(com.realsil.sdk.dfu.support.R.id.checkbox);
        Objects.requireNonNull(checkBoxById, "dialogView.findViewById(R.id.checkbox)");
        this.checkBox = (CheckBox) checkBoxById;
        WebView webView = this.webView;
        if (webView == null) {
            throw new NullPointerException("webview");
        }

        webView.loadUrl("file:///android_asset/html/privacy.html");
        Button submitButton = this.submitButton;
        if (submitButton == null) {
            throw new NullPointerException("btnSubmit");
        }

        submitButton.setOnClickListener(new View.OnClickListener() {
            // The listener field is read at click time, not when the dialog is built.
            public final void onClick(View v) {
                if (consentListener != null) {
                    ConsentListener listener = consentListener;
                    if (listener == null) {
                        throw new NullPointerException();
                    }

                    // The value sent is inverted: a checked box reports false and an unchecked one
                    // reports true.
                    listener.onConsentChanged(!checkBox.isChecked());
                }
                dismiss();
            }
        });
        if (this.checkBox == null) {
            throw new NullPointerException("checkbox");
        }

        // The shared no-op listener means toggling has no immediate effect; the state is only read
        // at submit.
        checkBox.setOnCheckedChangeListener(NoOpCheckedListener.INSTANCE);
        FragmentActivity context = getActivity();
        if (context == null) {
            throw new NullPointerException();
        }
        // The inflated layout becomes the content of an AlertDialog with the app's dialog theme,
        // which the DialogFragment then shows.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context, R.style.TransprentDialogTheme);
        alertDialogBuilder.setView(dialogView);
        alertDialogBuilder.setCancelable(false);
        AlertDialog alertDialog = alertDialogBuilder.create();
        Objects.requireNonNull(alertDialog, "builder.setView(dialogVi\u2026                .create()");
        return alertDialog;
    }

    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    public HashMap viewCache;
    public static final PrivacyDialogFragment.Companion Companion;

    static{
        Companion = new PrivacyDialogFragment.Companion();
    }

    public static final class Companion{
        /**
         * Arguments are attached only when the bundle is non-null; the listener is stored as
         * given, null included.
         */
        public PrivacyDialogFragment newInstance(Bundle bundle, PrivacyDialogFragment.ConsentListener listener) {
            PrivacyDialogFragment fragment = new PrivacyDialogFragment();
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            fragment.consentListener = listener;
            return fragment;
        }

        public Companion() {
        }
    }

    private static final class NoOpCheckedListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        }

        public static final PrivacyDialogFragment.NoOpCheckedListener INSTANCE = new PrivacyDialogFragment.NoOpCheckedListener();

    }
    /**
     * Receives the inverted checkbox value computed when submit is pressed.
     */
    public interface ConsentListener {
        void onConsentChanged(boolean consented);

    }
}
