/*
 * Shows an about screen whose three settings rows open an app-store page in an external viewer,
 * open a privacy consent dialog, and start a local activity for dependency information, and whose
 * version row gets a subtitle. Rows are found through findCachedViewById, which fills a
 * per-fragment map of views from the inflated layout. onDestroyView clears that map, so a later
 * view hierarchy is looked up fresh instead of reusing views from the destroyed one. The lookup
 * only finds views after onCreateView has returned, which is why listeners are attached in
 * onViewCreated.
 */
package app.about;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.support.base.BaseFragment;
import com.realsil.sdk.support.ui.LocalActivity;
import com.realsil.sdk.support.view.SettingsItem;

import java.util.HashMap;
import java.util.Objects;

import app.config.ResourceIds;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public final class AboutFragment extends BaseFragment {

    public static final String TAG = "AboutFragment";

    /**
     * Called from onDestroyView; the map is created lazily, so it is still null when no view was
     * ever looked up.
     */
    public void clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        clearFindViewByIdCache();
    }

    public final void openDownloadPage() {
        // Each test compares two literals, so the outcome is fixed: the first condition is false,
        // the second compares different strings, and the third compares equal ones, so only the
        // third address is opened.
        if (!"customer".equals("customer")) {
            Uri uri = Uri.parse("https://www.pgyer.com/demoapp_a");
            Objects.requireNonNull(uri, "uri");
            openUri(uri);
        } else if ("google".equals("acme")) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.demoapp");
            Objects.requireNonNull(uri, "uri");
            openUri(uri);
        } else if ("acme".equals("acme")) {
            Uri uri = Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=com.example.demoapp");
            Objects.requireNonNull(uri, "uri");
            openUri(uri);
        }
    }

    /**
     * startActivity failures, such as no installed app handling ACTION_VIEW for the address, are
     * printed and swallowed, so a tap does nothing instead of crashing.
     */
    public final void openUri(Uri uri) {
        Objects.requireNonNull(uri, "uri");

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void openDependencyInfo() {
        Intent intent = new Intent(getActivity(), LocalActivity.class);
        intent.setAction("rtk.action.local.DEPENDENCE_INFO");
        startActivity(intent);
    }

    public final void showPrivacyDialog() {
        // The dialog gets an empty argument bundle and a listener that ignores the result, so this
        // fragment does not act on the consent choice made there.
        Bundle bundle = new Bundle();
        PrivacyDialogFragment dialog = PrivacyDialogFragment.Companion.newInstance(bundle, new NoOpConsentListener());
        FragmentManager fragmentManager = getFragmentManager();
        // A detached fragment has no manager; this branch ends by throwing.
        if (fragmentManager == null) {
            throw new NullPointerException();
        }
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Objects.requireNonNull(fragmentTransaction, "fragmentManager!!.beginTransaction()");
        fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        // Showing through an explicit transaction lets the fade transition apply; the string is
        // the tag under which the manager records the dialog.
        dialog.show(fragmentTransaction, "SetLanDialogFragment");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        Objects.requireNonNull(layoutInflater, "inflater");

        // getView() is null until this returns, so findCachedViewById works only from
        // onViewCreated on.
        return rootView = layoutInflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Objects.requireNonNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ((SettingsItem) findCachedViewById(ResourceIds.itemVersion)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                openDownloadPage();
            }
        });

        ((SettingsItem) findCachedViewById(ResourceIds.itemPrivacy)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                showPrivacyDialog();
            }
        });
        ((SettingsItem) findCachedViewById(ResourceIds.itemLibrary)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                openDependencyInfo();
            }
        });
        // Both comparisons are between different literals, so the else branch runs and the
        // subtitle is the plain version string.
        if ("hotfix".equals("acmeCustomer")) {
            ((SettingsItem) findCachedViewById(ResourceIds.itemVersion)).setSubTitle("1.1.16-161");
        } else if ("qc".equals("acmeCustomer")) {
            ((SettingsItem) findCachedViewById(ResourceIds.itemVersion)).setSubTitle("1.1.16-161");
        } else {
            ((SettingsItem) findCachedViewById(ResourceIds.itemVersion)).setSubTitle("1.1.16");
        }
    }

    /**
     * Besides the normal lifecycle call, onResume is invoked again each time the fragment is
     * reported visible, so resume logic can run more than once.
     */
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        ZLogger.v(true, "setUserVisibleHint()");
        if (isVisibleToUser) {
            onResume();
        }
    }

    /**
     * A miss falls back to findViewById on the fragment's root and stores the result, including
     * null when the id is absent; a stored null reads as a miss and is looked up again next time.
     * While getView() is null it returns null and stores nothing.
     */
    public View findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap = this.viewCache;
        View view = (View) hashMap.get(id);
        if (view == null) {
            View fragmentView = getView();
            if (fragmentView == null) {
                return null;
            }
            view = fragmentView.findViewById(id);
            hashMap.put(id, view);
        }
        return view;
    }

    /**
     * Keys are autoboxed int view ids and values are the views found for them.
     */
    public HashMap viewCache;
    public static final AboutFragment.Companion Companion;

    static{
        Companion = new AboutFragment.Companion();
    }

    public static final class Companion{
        public final String getTag() {
            return TAG;
        }

        /**
         * Arguments are attached only when the bundle is non-null.
         */
        public AboutFragment newInstance(Bundle bundle) {
            AboutFragment fragment = new AboutFragment();
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        public Companion() {
        }
    }

    private static final class NoOpConsentListener implements PrivacyDialogFragment.ConsentListener {
        @Override public void onConsentChanged(boolean consented) {

        }
    }
}
