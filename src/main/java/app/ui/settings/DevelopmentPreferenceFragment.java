/*
 * Development settings screen bound to the rtk_preference file. It enables the log-level and HCI
 * dump entries from RtkSettings and reacts to taps on the log auto-clear and HCI dump switches.
 * Through the change listener the base class registers, it copies the debug flag and log level
 * into RtkCore.DEBUG and ZLogger.GLOBAL_LOG_LEVEL. Turning HCI dump on needs the separate package
 * named by devAssistantPackage. If that package is absent, the user is told, sent to its download
 * page and the switch is reset; otherwise its dump service is started by explicit component.
 */
package app.ui.settings;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.SwitchPreference;
import androidx.preference.TwoStatePreference;

import com.realsil.sdk.core.RtkCore;
import com.realsil.sdk.core.logger.WriteLog;
import com.realsil.sdk.core.logger.ZLogger;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

import com.realsil.android.bbproapplication.R;

import androidx.preference.PreferenceManager;

import app.util.AppUtils;

public final class DevelopmentPreferenceFragment extends BasePreferenceFragment {
   public HashMap viewCache;
   public static final String tag = "DevelopmentPreferenceFragment";
   public static final String devAssistantUrl = "https://www.pgyer.com/devassistant_a";
   public static final String devAssistantPackage = "com.realsil.devassistant";
   public static final String hciDumpServiceClass = "com.realsil.devassistant.hcidump.HciDumpService";
   @NotNull
   public static final DevelopmentPreferenceFragment.Companion companion = new DevelopmentPreferenceFragment.Companion();

   @Override
   public void onCreatePreferences(@Nullable Bundle savedInstanceState, @Nullable String rootKey) {
      // The file name must be set before addPreferencesFromResource so the inflated preferences
      // read and write rtk_preference. It is also the file the base class's onStart listener
      // watches.
      if (this.getPreferenceManager() != null) {
         PreferenceManager preferenceManager = this.getPreferenceManager();
         Objects.requireNonNull(preferenceManager, "preferenceManager");
         preferenceManager.setSharedPreferencesName("rtk_preference");
      }

      this.addPreferencesFromResource(R.xml.rtk_support_pref_development);
      // The log-level entry is usable only while debug is enabled. A missing RtkSettings instance
      // throws rather than being skipped.
      Preference preference = this.findPreference("rtk_debug_log_level");
      if (preference != null) {
         RtkSettings settings = RtkSettings.getInstance();
         if (settings != null) {
            preference.setEnabled(settings.isDebugEnabled());
         } else {
            throw new NullPointerException();
         }
      } else {
         ZLogger.v("not find : rtk_debug_log_level");
      }

      preference = this.findPreference("rtk_switch_dump_hci");
      if (preference != null) {
         // Without the helper package installed, the dump switch is disabled outright; with it,
         // the switch's enabled state follows isHciDumpEnabled.
         if (AppUtils.isAppInstalled(this.getContext(), devAssistantPackage)) {
            RtkSettings settings = RtkSettings.getInstance();
            if (settings != null) {
               preference.setEnabled(settings.isHciDumpEnabled());
            } else {
               throw new NullPointerException();
            }
         } else {
            preference.setEnabled(false);
         }
      } else {
         ZLogger.v("not find : rtk_switch_dump_hci");
      }

   }

   @Override
   public boolean onPreferenceTreeClick(@NotNull Preference preference) {
      Objects.requireNonNull(preference, "preference");
      if (Objects.equals("rtk_switch_log_auto_clear", preference.getKey())) {
         // SwitchPreference.class.cast throws ClassCastException if the key maps to another
         // preference type, so the XML entry must be a SwitchPreference. A checked switch passes 7
         // to setRetentionDays and an unchecked one passes -1; with no WriteLog instance, nothing
         // changes.
         TwoStatePreference autoClearPreference = SwitchPreference.class.cast(this.findPreference("rtk_switch_log_auto_clear"));
         if (autoClearPreference != null) {
            if (WriteLog.getInstance() != null) {
               if (autoClearPreference.isChecked()) {
                  WriteLog.getInstance().setRetentionDays(7);
               } else {
                  WriteLog.getInstance().setRetentionDays(-1);
               }
            }
         }
      } else if (Objects.equals("rtk_switch_dump_hci", preference.getKey())) {
         TwoStatePreference dumpHciPreference = SwitchPreference.class.cast(this.findPreference("rtk_switch_dump_hci"));
         // Only a switch turned on is handled, and only when WriteLog has an instance; unchecking
         // takes no action here.
         if (dumpHciPreference != null && WriteLog.getInstance() != null && dumpHciPreference.isChecked()) {
            if (!AppUtils.isAppInstalled(this.getContext(), devAssistantPackage)) {
               this.showShortToast("You need to install DevAssistant App first");
               this.openUrl(devAssistantUrl);
               dumpHciPreference.setChecked(false);
               // Returning false skips super.onPreferenceTreeClick after sending the user to the
               // download page; the switch is turned back off, as no dump service runs.
               return false;
            }

            this.startHciDumpService();
         }
      }

      // Other keys, and handled clicks that did not return early, fall through to the default
      // handling.
      return super.onPreferenceTreeClick(preference);
   }

   /**
    * Checks for a running service first, so a second tap does not start it again. The intent names
    * the other package's service class explicitly, and any exception from building or starting it
    * is printed, not rethrown.
    */
   public final void startHciDumpService() {
      if (AppUtils.isServiceRunning(this.getContext(), hciDumpServiceClass)) {
         ZLogger.v("com.realsil.devassistant.hcidump.HciDumpService is alredy running");
      } else {
         ZLogger.d("start DumpHci Service");

         try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(devAssistantPackage, hciDumpServiceClass));
            if (this.getContext() != null) {
               Context context = this.getContext();
               if (context != null) {
                  context.startService(intent);
               }
            } else {
               ZLogger.v("invalid context");
            }
         } catch (Exception e) {
            e.printStackTrace();
         }

      }
   }

   @Override
   public void onSharedPreferenceChanged(@Nullable SharedPreferences sharedPreferences, @Nullable String key) {
      // Called for every key changed in the watched file while the fragment is started. A debug
      // toggle updates the global flag and the enabled state of the two dependent entries; a
      // missing RtkSettings instance throws.
      if (Objects.equals("rtk_switch_debug", key)) {
         RtkSettings settings = RtkSettings.getInstance();
         if (settings != null) {
            RtkCore.DEBUG = settings.isDebugEnabled();
            Preference preference = this.findPreference("rtk_debug_log_level");
            if (preference != null) {
               preference.setEnabled(RtkCore.DEBUG);
            } else {
               ZLogger.v("not find : rtk_debug_log_level");
            }

            preference = this.findPreference("rtk_switch_log_auto_clear");
            if (preference != null) {
               settings = RtkSettings.getInstance();
               if (settings != null) {
                  preference.setEnabled(settings.isDebugEnabled());
               } else {
                  throw new NullPointerException();
               }
            } else {
               ZLogger.v("not find : rtk_switch_log_auto_clear");
            }
         } else {
            throw new NullPointerException();
         }
      } else if (Objects.equals("rtk_debug_log_level", key)) {
         // Copies the stored level into the global ZLogger level so it takes effect at once.
         RtkSettings settings = RtkSettings.getInstance();
         if (settings != null) {
            ZLogger.GLOBAL_LOG_LEVEL = settings.getLogLevel();
         } else {
            throw new NullPointerException();
         }
      } else if (Objects.equals("rtk_switch_dump_hci", key)) {
         if (this.findPreference("rtk_switch_dump_hci") != null) {
            RtkSettings settings = RtkSettings.getInstance();
            Objects.requireNonNull(settings, "RtkSettings.getInstance()");
            settings.isHciDumpEnabled();
         } else {
            ZLogger.v("not find : rtk_debug_log_level");
         }
      }

   }

   /**
    * Opens the address in whatever activity handles ACTION_VIEW. If starting it throws, for
    * example because no app handles the intent, the exception is printed and the tap has no
    * visible effect.
    */
   public final void openUrl(String uriString) {
      Objects.requireNonNull(uriString, "uriString");

      try {
         Uri url = Uri.parse(uriString);
         Intent intent = new Intent(Intent.ACTION_VIEW, url);
         this.startActivity(intent);
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Empties viewCache if present; onDestroyView calls it after super.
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

      public final String getTag() {
         return DevelopmentPreferenceFragment.tag;
      }

      @NotNull
      public final DevelopmentPreferenceFragment newInstance() {
         DevelopmentPreferenceFragment fragment = new DevelopmentPreferenceFragment();
         Bundle args = new Bundle();
         fragment.setArguments(args);
         return fragment;
      }
   }
}
