/*
 * Shows local HTML help pages from the app assets in a WebView, picking the folder for the device
 * language. The start page is index.html unless the launching intent passes a "url" extra, and
 * that name is appended to the language folder path. The toolbar takes each page's title, and both
 * the toolbar arrow and the back key walk back through page history before closing the screen.
 */
package com.realsil.sdk.support.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.realsil.sdk.support.base.BaseActivity;

import com.realsil.android.bbproapplication.R;
import app.util.LocaleUtils;

public final class HelpActivity extends BaseActivity {
    /**
     * Built once when the class is loaded, so the language folder stays fixed from then on.
     */
    public static final String BASE_URL = "file:///android_asset/html-" + LocaleUtils.getLanguage() + "/";

    public WebView mWeb;

    public String mUriStart = "index.html";
    public Toolbar mToolbar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rtk_activity_help);
        Intent mIntent = getIntent();
        if (mIntent != null) {
            String url = mIntent.getStringExtra("url");
            if (url != null) {
                mUriStart = url;
            }
        }

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        mToolbar.setTitle(R.string.rtk_title_loading);
        setSupportActionBar(mToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mWeb is assigned further down, but this only runs on a click, after onCreate has
                // finished.
                if (mWeb.canGoBack()) {
                    mWeb.goBack();
                } else {
                    onBackPressed();
                }
            }
        });

        mWeb = (WebView) findViewById(R.id.help_contents);
        mWeb.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the link here and returning true keeps navigation inside this WebView
                // instead of handing it off.
                view.loadUrl(url);
                return true;
            }
        });
        mWeb.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Pages with no title fall back to the generic help title.
                if (!TextUtils.isEmpty(title)) {
                    mToolbar.setTitle(title);
                } else {
                    mToolbar.setTitle(R.string.rtk_title_help);
                }
            }
        });

        // A fresh start loads the start page; after recreation the history saved in
        // onSaveInstanceState is restored instead, so the user stays on the same page.
        if (savedInstanceState == null) {
            mWeb.loadUrl(BASE_URL + mUriStart);
        } else {
            mWeb.restoreState(savedInstanceState);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWeb.canGoBack()) {
            mWeb.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mWeb.saveState(outState);
    }
}
