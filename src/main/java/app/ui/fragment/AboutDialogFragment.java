/*
 * Shows a modal alert with a fixed title, a message taken from a string resource id, and an OK
 * button. Companion.newInstance stores the id in the arguments under ARG_TEXT, and onCreateDialog
 * reads it back when the dialog is built.
 */
package app.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.realsil.sdk.dfu.support.R;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

public final class AboutDialogFragment extends androidx.fragment.app.DialogFragment {
   public HashMap viewCache;
   public static final String argTextKey = "ARG_TEXT";
   @NotNull
   public static final AboutDialogFragment.Companion companion = new AboutDialogFragment.Companion();

   public static final String getArgTextKey() {
      return argTextKey;
   }

   @Override
   @Nullable
   public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
      super.onCreateDialog(savedInstanceState);
      Bundle arguments = this.getArguments();
      // Arguments are required: without them a NullPointerException is thrown.
      // Create this fragment through newInstance.
      if (arguments != null) {
         // If the bundle lacks ARG_TEXT, getInt returns 0 and the resource lookup in getString
         // cannot find it. The OK button has a null listener, so it only dismisses the dialog.
         AlertDialog dialog = (new AlertDialog.Builder(this.getActivity())).setTitle(com.realsil.android.bbproapplication.R.string.rtkbt_ota_about_title).setMessage(new StringBuilder(this.getString(arguments.getInt(argTextKey)))).setPositiveButton(R.string.rtk_ok, null).create();
         Objects.requireNonNull(dialog, "AlertDialog.Builder(acti…                .create()");
         return dialog;
      } else {
         throw new NullPointerException();
      }
   }

   /**
    * Empties viewCache when it exists. onDestroyView calls it so no cached views outlive the
    * fragment's view.
    */
   public void clearFindViewByIdCache() {
      if (viewCache != null) {
         viewCache.clear();
      }

   }

   @Override
   public void onDestroyView() {
      super.onDestroyView();
      this.clearFindViewByIdCache();
   }

   public static final class Companion {
      public Companion() {
      }

      public final String getArgTextKey() {
         return AboutDialogFragment.getArgTextKey();
      }

      @NotNull
      public final AboutDialogFragment newInstance(int textRes) {
         AboutDialogFragment fragment = new AboutDialogFragment();
         Bundle args = new Bundle();
         args.putInt(this.getArgTextKey(), textRes);
         fragment.setArguments(args);
         return fragment;
      }
   }
}
