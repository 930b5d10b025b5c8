/*
 * A screen whose whole content is a single WebView loading the bundled privacy page from the
 * assets folder. It keeps no state and adds no controls of its own.
 */
package com.realsil.bbpro;

import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Shows the text of html/privacy.html from the app's assets.
 */
public class PrivacyPolicyActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl("file:///android_asset/html/privacy.html");
    }
}
