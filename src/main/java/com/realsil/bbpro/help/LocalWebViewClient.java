/*
 * Keeps every link a page follows inside the same WebView by loading it there and returning true.
 */
package com.realsil.bbpro.help;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Objects;

public final class LocalWebViewClient extends WebViewClient {
   @Override
   public boolean shouldOverrideUrlLoading(WebView view, String url) {
      Objects.requireNonNull(view, "view");
      Objects.requireNonNull(url, "url");
      view.loadUrl(url);
      return true;
   }
}
