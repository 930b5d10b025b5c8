/*
 * Shows the welcome screen and keeps the user from going on until the privacy checkbox is ticked.
 * The checkbox starts from the stored AppPref value, and PrivacyCheckListener saves each later
 * change. The connect button calls the registered WelcomeListener only when the box is checked,
 * and otherwise shows a toast. The other three buttons open the about, user agreement and privacy
 * policy screens. View lookups go through a per-fragment cache that is emptied when the view is
 * destroyed.
 */
package welcome;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.realsil.android.bbproapplication.R;
import com.realsil.bbpro.PrivacyPolicyActivity;
import com.realsil.bbpro.UserAgreementActivity;
import com.realsil.bbpro.ui.AboutActivity;
import com.realsil.sdk.support.base.BaseFragment;

import java.util.HashMap;

import app.config.AppPref;
import app.config.ResourceIds;

public final class WelcomeFragment extends BaseFragment {

    public static final Factory FACTORY = new Factory();

    /**
     * May be null; the connect button then does nothing even when the box is checked.
     */
    public WelcomeListener listener;

    // Cache of views looked up by id
    public HashMap viewCache;

    public interface WelcomeListener {
        void onNextStep();
    }

    public final void setListener(WelcomeListener onWelcomeFragmentListener) {
        this.listener = onWelcomeFragmentListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_welcome,
                container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The stored value is applied before the listener is attached, so restoring it does not
        // write it back to AppPref.
        CheckBox checkPrivacy = (CheckBox) findCachedViewById(ResourceIds.checkPrivacy);
        checkPrivacy.setChecked(AppPref.getInstance().isPrivacyChecked());
        ((CheckBox) findCachedViewById(ResourceIds.checkPrivacy)).setOnCheckedChangeListener(PrivacyCheckListener.instance);

        findCachedViewById(ResourceIds.btnConnect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox box = (CheckBox) findCachedViewById(ResourceIds.checkPrivacy);
                // Reads the checkbox as it is now rather than the stored preference.
                if (box.isChecked()) {
                    if (listener != null) {
                        listener.onNextStep();
                    }
                } else {
                    showShortToast(R.string.toast_privacy_warning);
                }
            }
        });

        findCachedViewById(ResourceIds.btnAbout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), AboutActivity.class));
            }
        });

        findCachedViewById(ResourceIds.tvUserAgreement).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), UserAgreementActivity.class));
            }
        });

        findCachedViewById(ResourceIds.tvPrivacyPolicy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PrivacyPolicyActivity.class));
            }
        });
    }

    public void clearFindViewByIdCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }
    }

    /**
     * Returns null while the fragment has no view, and nothing is cached then. Example: a call
     * before onCreateView returns gives null, and a later call fills the cache.
     */
    public View findCachedViewById(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            View root = getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptied here so that views from the destroyed hierarchy are not returned after the view
        // is recreated.
        clearFindViewByIdCache();
    }

    /** Creates new fragments, with the given arguments if any. */
    public static final class Factory {

        public Factory() {
        }

        /**
         * With a null bundle, no arguments are set on the new fragment.
         */
        public final WelcomeFragment newInstance(Bundle bundle) {
            WelcomeFragment fragment = new WelcomeFragment();
            if (bundle != null) {
                fragment.setArguments(bundle);
            }
            return fragment;
        }
    }
}
