/*
 * Help page fragment that inflates a fixed layout and logs lifecycle events. When
 * setUserVisibleHint reports the page as visible, onResume runs again, so its log line also marks
 * each time the page is shown.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.core.logger.ZLogger;
import com.realsil.sdk.support.base.BaseFragment;

import java.util.HashMap;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TtsHelpFragment extends BaseFragment {
   public HashMap viewCache;
   public static final String tag = "TtsHelpFragment";
   @NotNull
   public static final TtsHelpFragment.Companion companion = new TtsHelpFragment.Companion();

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   @Override
   @Nullable
   public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
      Objects.requireNonNull(inflater, "inflater");
      // The inflated view is kept in rootView from BaseFragment and is not attached to container
      // here, because the returned view is attached by the fragment manager.
      this.rootView = inflater.inflate(R.layout.fragment_help_tts, container, false);
      return this.rootView;
   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearFindViewByIdCache();
   }

   @Override
   public void onResume() {
      super.onResume();
      ZLogger.d(true, "onResume()");
   }

   @Override
   public void setUserVisibleHint(boolean isVisibleToUser) {
      super.setUserVisibleHint(isVisibleToUser);
      ZLogger.d(true, "setUserVisibleHint()");
      // Only the switch to visible triggers onResume; hiding the page only logs.
      if (isVisibleToUser) {
         this.onResume();
      }

   }

   /**
    * Clears viewCache if present. onDestroyView calls it after super so cached views do not
    * outlive the view.
    */
   public void clearFindViewByIdCache() {
      if (viewCache != null) {
         viewCache.clear();
      }

   }

   public static final class Companion {
      public Companion() {
      }

      public final String getTag() {
         return TtsHelpFragment.tag;
      }

      @NotNull
      public final TtsHelpFragment newInstance(@Nullable Bundle bundle) {
         TtsHelpFragment fragment = new TtsHelpFragment();
         if (bundle != null) {
            fragment.setArguments(bundle);
         }

         return fragment;
      }
   }
}
