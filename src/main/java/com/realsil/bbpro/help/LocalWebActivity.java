/*
 * Shows help HTML pages bundled in the app assets inside a WebView, choosing the asset folder by
 * the current language. The toolbar up arrow and the hardware back key both step back through the
 * WebView history first, and leave the activity only when there is no earlier page. WebView
 * history is saved in onSaveInstanceState and restored in onCreate, so index.html is loaded only
 * on a fresh start. LocalWebViewClient keeps followed links inside the same WebView, which is what
 * makes that history available for back navigation.
 */
package com.realsil.bbpro.help;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.realsil.sdk.dfu.support.R;
import com.realsil.sdk.support.base.BaseActivity;

import app.util.LocaleUtils;

import java.util.Objects;

public final class LocalWebActivity extends BaseActivity {
   public static final String BASE_URL = "file:///android_asset/html-" + LocaleUtils.getLanguage() + '/';
   /**
    * Assigned only in onCreate, after the navigation listener is installed. The listener reads it
    * only on a click, by which time it has been set.
    */
   public WebView webView;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.rtk_activity_help);
      Toolbar toolbar = this.findViewById(com.realsil.android.bbproapplication.R.id.toolbar_actionbar);
      toolbar.setTitle(R.string.rtk_title_help);
      this.setSupportActionBar(toolbar);
      if(this.getSupportActionBar() != null) {
         ActionBar supportActionBar = this.getSupportActionBar();
         if(supportActionBar == null) {
            throw new NullPointerException();
         }
         supportActionBar.setDisplayHomeAsUpEnabled(true);
      }

      toolbar.setNavigationOnClickListener(new View.OnClickListener() {
         @Override
         public final void onClick(View view) {
            WebView webView = LocalWebActivity.this.webView;
            if(webView == null) {
               throw new NullPointerException();
            } else {
               if(webView.canGoBack()) {
                  webView = LocalWebActivity.this.webView;
                  if(webView == null) {
                     throw new NullPointerException();
                  }

                  webView.goBack();
                  return;
               }

               LocalWebActivity.this.onBackPressed();
            }

         }
      });
      // The view must exist and get its client before either loading or restoring, so that
      // restored and newly followed links use LocalWebViewClient.
      this.webView = this.findViewById(R.id.help_contents);
      WebView view = this.webView;
      if(view == null) {
         throw new NullPointerException();
      } else {
         view.setWebViewClient(new LocalWebViewClient());
         // A non-null bundle means recreation, so the saved back stack and page are restored
         // instead of reloading the index and losing history.
         if(savedInstanceState == null) {
            view = this.webView;
            if(view == null) {
               throw new NullPointerException();
            }

            view.loadUrl(BASE_URL + "index.html");
         } else {
            view = this.webView;
            if(view == null) {
               throw new NullPointerException();
            }

            view.restoreState(savedInstanceState);
         }

      }
   }

   @Override
   public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Throws a NullPointerException with the message "event" if no event is passed.
      Objects.requireNonNull(event, "event");
      if(keyCode == KeyEvent.KEYCODE_BACK) {
         WebView view = this.webView;
         if(view == null) {
            throw new NullPointerException();
         }

         if(view.canGoBack()) {
            view = this.webView;
            if(view == null) {
               throw new NullPointerException();
            }

            view.goBack();
            return true;
         }
      }

      // Other keys, or back with no WebView history, fall through to default handling, which for
      // back leaves the activity.
      return super.onKeyDown(keyCode, event);
   }

   @Override
   public void onSaveInstanceState(Bundle icicle) {
      Objects.requireNonNull(icicle, "icicle");
      // The WebView state goes into the same bundle the framework saves, which onCreate later
      // hands to restoreState.
      super.onSaveInstanceState(icicle);
      WebView view = this.webView;
      if(view == null) {
         throw new NullPointerException();
      } else {
         view.saveState(icicle);
      }
   }
}
