/*
 * Base class for preference screens. It gives subclasses a reused Toast, typed read and write
 * helpers over the default SharedPreferences, and a listener that keeps a preference's summary
 * showing its value. Between onStart and onStop the fragment listens for changes on the screen's
 * SharedPreferences, which subclasses handle in onSharedPreferenceChanged. Subclasses can veto
 * edits through handlePreferenceChange, which SummaryReplacingListener consults before changing a
 * summary.
 */
package app.ui.settings;

import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.realsil.sdk.core.logger.ZLogger;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

public abstract class BasePreferenceFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {
   public SharedPreferences sharedPreferences;
   public Toast toast;

   /**
    * One Toast is reused, so a new message replaces the visible one instead of queueing.
    */
   public void showToast(String msg) {
      if (this.toast == null) {
         this.toast = Toast.makeText(this.getActivity(), msg, Toast.LENGTH_SHORT);
      } else {
         this.toast.setText(msg);
      }

      this.toast.show();
   }

   /**
    * The duration is fixed when the shared Toast is first made. If showLongToast made it, this
    * call still shows it long, and the reverse holds for showLongToast.
    */
   public void showShortToast(String msg) {
      if (this.toast == null) {
         this.toast = Toast.makeText(this.getActivity(), "", Toast.LENGTH_SHORT);
      }

      this.toast.setText(msg);
      this.toast.show();
   }

   public void showLongToast(String msg) {
      if (this.toast == null) {
         this.toast = Toast.makeText(this.getActivity(), "", Toast.LENGTH_LONG);
      }

      this.toast.setText(msg);
      this.toast.show();
   }

   public void showToast(int resId) {
      if (this.toast == null) {
         this.toast = Toast.makeText(this.getActivity(), resId, Toast.LENGTH_SHORT);
      } else {
         this.toast.setText(resId);
      }

      this.toast.show();
   }

   public void showShortToast(int resId) {
      if (this.toast == null) {
         this.toast = Toast.makeText(this.getActivity(), "", Toast.LENGTH_SHORT);
      }

      this.toast.setText(resId);
      this.toast.show();
   }

   public void showLongToast(int resId) {
      if (this.toast == null) {
         this.toast = Toast.makeText(this.getActivity(), "", Toast.LENGTH_LONG);
      }

      this.toast.setText(resId);
      this.toast.show();
   }

   /**
    * sharedPreferences is loaded lazily here; the getters below load it through this too.
    */
   public final SharedPreferences.Editor getEditor() {
      if (this.sharedPreferences == null) {
         this.sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this.getContext());
      }

      return this.sharedPreferences.edit();
   }

   public void set(String key, String val) {
      SharedPreferences.Editor editor = this.getEditor();
      editor.putString(key, val);
      editor.apply();
   }

   public void set(String key, boolean val) {
      SharedPreferences.Editor editor = this.getEditor();
      editor.putBoolean(key, val);
      editor.apply();
   }

   /**
    * Unlike the other setters, this uses commit, which writes synchronously and blocks until the
    * value is stored.
    */
   public void set(String key, int val) {
      SharedPreferences.Editor editor = this.getEditor();
      editor.putInt(key, val);
      editor.commit();
   }

   public void set(String key, long val) {
      SharedPreferences.Editor editor = this.getEditor();
      editor.putLong(key, val);
      editor.apply();
   }

   /**
    * getEditor is called only to make sure sharedPreferences is loaded; the editor it returns is
    * discarded.
    */
   public boolean contains(String key) {
      this.getEditor();
      return this.sharedPreferences.contains(key);
   }

   public boolean getBoolean(String key, boolean defValue) {
      this.getEditor();
      return this.sharedPreferences.getBoolean(key, defValue);
   }

   public String getString(String key, String defValue) {
      this.getEditor();
      return this.sharedPreferences.getString(key, defValue);
   }

   public int getInt(String key, int defValue) {
      this.getEditor();
      return this.sharedPreferences.getInt(key, defValue);
   }

   /**
    * getLong unboxes defValue, so a null default throws.
    */
   public Long getLong(String key, Long defValue) {
      this.getEditor();
      return this.sharedPreferences.getLong(key, defValue);
   }

   /**
    * Removes every key in the default preferences file, not just those shown on this screen.
    */
   public void clear() {
      SharedPreferences.Editor editor = this.getEditor();
      editor.clear();
      editor.apply();
   }

   @Override
   public void onStart() {
      // Registration here and removal in onStop must stay paired; outside that window no change
      // callbacks arrive.
      super.onStart();
      this.getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
   }

   @Override
   public void onStop() {
      super.onStop();
      this.getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
   }

   /**
    * The default accepts every change. A subclass that returns false rejects the new value and
    * leaves the summary as it was.
    */
   public boolean handlePreferenceChange(Preference preference, Object newValue) {
      return true;
   }

   public class SummaryReplacingListener implements Preference.OnPreferenceChangeListener {
      public String summaryTemplate = null;

      /**
       * If the named preference is missing, the listener stays unattached and summaryTemplate
       * stays null. The preference must have a summary, since a null one makes toString throw.
       */
      public SummaryReplacingListener(String preferenceName) {
         Preference preference = BasePreferenceFragment.this.findPreference(preferenceName);
         if (preference == null) {
            return;
         }

         this.summaryTemplate = preference.getSummary().toString();
         // The summary is filled at once from the current text or list entry, and this first call
         // also goes through handlePreferenceChange. For other preference types the raw template
         // stays visible, yet the listener is still attached.
         if (EditTextPreference.class.isInstance(preference)) {
            this.onPreferenceChange(preference, ((EditTextPreference)preference).getText());
         } else if (ListPreference.class.isInstance(preference)) {
            this.onPreferenceChange(preference, ((ListPreference)preference).getEntry());
         } else {
            ZLogger.d("不支持的Preference类型");
         }

         preference.setOnPreferenceChangeListener(this);
      }

      @Override
      public boolean onPreferenceChange(Preference preference, Object newValue) {
         ZLogger.v("onPreferenceChange >>" + (newValue == null ? "" : newValue.toString()));
         // Returning false here also rejects the edit. Example: a template "Level {v}" with new
         // value 3 becomes "Level 3", and a null value gives "Level ".
         if (!BasePreferenceFragment.this.handlePreferenceChange(preference, newValue)) {
            return false;
         } else {
            // "{v}" in the summary template stands for the current value
            preference.setSummary(this.summaryTemplate.replace("{v}", newValue != null ? newValue.toString() : ""));
            return true;
         }
      }
   }
}
