/*
 * Reads an int "type" extra from the launching intent and falls back to 1 when the intent or the
 * extra is missing. It then sets up a toolbar whose up arrow goes through the normal back
 * handling. For type 1 it shows a TtsHelpFragment in the content container, and for any other type
 * it closes at once. The static constants and the Companion getters expose the extra key and the
 * default value, so callers can build a matching intent.
 */
package com.realsil.bbpro.help;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.realsil.android.bbproapplication.R;
import com.realsil.sdk.support.base.BaseActivity;

import app.ui.fragment.TtsHelpFragment;

public final class HelpActivity extends BaseActivity {
   /**
    * Assigned 1 in the static block below. It is both the fallback type and the only type that
    * shows any content.
    */
   public static final int DEFAULT_TYPE;
   public static final HelpActivity.Companion Companion = new HelpActivity.Companion();
   public static final String EXTRA_TYPE;

   public static final String getExtraType() {
      return EXTRA_TYPE;
   }

   public static final int getDefaultType() {
      return DEFAULT_TYPE;
   }

   static {
      EXTRA_TYPE = "type";
      DEFAULT_TYPE = 1;
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      int type = DEFAULT_TYPE;
      Intent intent = this.getIntent();
      if(intent != null) {
         // A plain launch with no "type" extra gets DEFAULT_TYPE, so it shows the TTS help.
         type = intent.getIntExtra(EXTRA_TYPE, DEFAULT_TYPE);
      }

      this.setContentView(R.layout.activity_settings);
      Toolbar toolbar = this.findViewById(R.id.toolbar_actionbar);
      // This generic title is replaced at the type check when content is shown; for any other type
      // the activity finishes anyway.
      toolbar.setTitle(com.realsil.sdk.dfu.support.R.string.rtk_title_help);
      this.setSupportActionBar(toolbar);
      if(this.getSupportActionBar() != null) {
         ActionBar supportActionBar = this.getSupportActionBar();
         if(supportActionBar != null) {
            supportActionBar.setDisplayHomeAsUpEnabled(true);
         } else {
            throw new NullPointerException();
         }
      }

      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            HelpActivity.this.onBackPressed();
         }
      });
      // For example, type 2 reaches finish() during onCreate, so the screen closes without showing
      // anything.
      if(type == DEFAULT_TYPE) {
         toolbar.setTitle(R.string.title_tts);
         FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
         // Replace rather than add, so re-running onCreate after recreation swaps the container's
         // fragment instead of stacking a second one.
         transaction.replace(com.realsil.sdk.dfu.support.R.id.fragment_content, TtsHelpFragment.companion.newInstance(null), TtsHelpFragment.companion.getTag());
         transaction.commit();
      } else {
         this.finish();
      }

   }

   /**
    * Returns the same values as the static getters, so callers can use either form.
    */
   public static final class Companion {
      public Companion() {
      }

      public final String getExtraTypeKey() {
         return HelpActivity.getExtraType();
      }

      public final int getDefaultTypeValue() {
         return HelpActivity.getDefaultType();
      }
   }
}
