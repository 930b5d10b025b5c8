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

import app.config.ResourceIds;
import n0.j_2;
import n0.p_2;

import r4.a_2;
import r4.c_2;

public final class AboutFragment extends BaseFragment {

    public static final String TAG = "AboutFragment";

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this.viewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    public void onDestroyView() {
        super.onDestroyView();
        // The cached views belong to the destroyed hierarchy and must not be handed out for the
        // next one.
        _$_clearFindViewByIdCache();
    }

    public final void openDownloadPage() {
        // At most one branch runs and opens one URI; if none holds, the tap does nothing.
        if (!c_2.a("customer", "customer")) {
            Uri uri = Uri.parse("https://www.pgyer.com/demoapp_a");
            c_2.b(uri, "uri");
            openUri(uri);
        } else if (c_2.a("google", "acme")) {
            Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=com.example.demoapp");
            c_2.b(uri, "uri");
            openUri(uri);
        } else if (c_2.a("acme", "acme")) {
            Uri uri = Uri.parse("https://sj.qq.com/myapp/detail.htm?apkName=com.example.demoapp");
            c_2.b(uri, "uri");
            openUri(uri);
        }
    }

    public final void openUri(Uri uri) {
        c_2.c(uri, "uri");

        // Without an app that handles ACTION_VIEW for the URI, startActivity throws
        // ActivityNotFoundException; catching it makes the tap fail silently instead of crashing.
        try {
            Intent intent = new Intent("android.intent.action.VIEW", uri);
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
        Bundle bundle = new Bundle();
        // The listener ignores the consent result, so this screen only displays the text.
        PrivacyDialogFragment dialog = PrivacyDialogFragment.Companion.newInstance(bundle, new NoOpConsentListener());
        j_2 fragmentManager = getFragmentManager();
        // A detached fragment has no manager; this branch ends by throwing, since throw null
        // raises NullPointerException.
        if (fragmentManager == null) {
            c_2.f();
            throw null;
        }
        p_2 fragmentTransaction = fragmentManager.i();
        c_2.b(fragmentTransaction, "fragmentManager!!.beginTransaction()");
        fragmentTransaction.v(4099);
        dialog.show(fragmentTransaction, "SetLanDialogFragment");
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        c_2.c(layoutInflater, "inflater");

        // getView() is null until this returns, so _$_findCachedViewById works only from
        // onViewCreated on.
        return rootView = layoutInflater.inflate(R.layout.fragment_about, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        c_2.c(view, "view");
        super.onViewCreated(view, savedInstanceState);
        ((SettingsItem) _$_findCachedViewById(ResourceIds.itemVersion)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                openDownloadPage();
            }
        });

        ((SettingsItem) _$_findCachedViewById(ResourceIds.itemPrivacy)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                showPrivacyDialog();
            }
        });
        ((SettingsItem) _$_findCachedViewById(ResourceIds.itemLibrary)).setOnClickListener(new View.OnClickListener() {
            public final void onClick(View v) {
                openDependencyInfo();
            }
        });
        // Both suffixed branches set the same text.
        if (c_2.a("hotfix", "acmeCustomer")) {
            ((SettingsItem) _$_findCachedViewById(ResourceIds.itemVersion)).setSubTitle("1.1.16-161");
        } else if (c_2.a("qc", "acmeCustomer")) {
            ((SettingsItem) _$_findCachedViewById(ResourceIds.itemVersion)).setSubTitle("1.1.16-161");
        } else {
            ((SettingsItem) _$_findCachedViewById(ResourceIds.itemVersion)).setSubTitle("1.1.16");
        }
    }

    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        ZLogger.v(true, "setUserVisibleHint()");
        // onResume can run here as well as from the lifecycle, so it must tolerate repeat calls.
        if (isVisibleToUser) {
            onResume();
        }
    }

    public View _$_findCachedViewById(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        HashMap hashMap = this.viewCache;
        // A view not found is stored as null, which get also returns for a missing key, so it is
        // searched again next time.
        View view = (View) hashMap.get(id);
        if (view == null) {
            View fragmentView = getView();
            // Before the view exists, null is returned and nothing is cached.
            if (fragmentView == null) {
                return null;
            }
            view = fragmentView.findViewById(id);
            hashMap.put(id, view);
        }
        return view;
    }

    public HashMap viewCache;
    public static final AboutFragment.Companion Companion;

    static{
        // The constructor ignores its argument; null is passed.
        Companion = new AboutFragment.Companion((a_2)null);
    }

    public static final class Companion{
        public final String getTag() {
            return TAG;
        }

        public AboutFragment newInstance(Bundle bundle) {
            AboutFragment fragment = new AboutFragment();
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            return fragment;
        }

        public Companion() {
        }

        public Companion(a_2 marker) {
            this();
        }
    }

    private static final class NoOpConsentListener implements PrivacyDialogFragment.ConsentListener {
        @Override public void onConsentChanged(boolean consented) {

        }
    }
}
