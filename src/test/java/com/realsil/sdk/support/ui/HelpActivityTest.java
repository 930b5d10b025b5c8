/*
 * Drives HelpActivity under Robolectric and checks its WebView navigation and toolbar title.
 * ShadowWebView keeps no history of its own, so the test pushes each loaded page into it by hand.
 * It also calls the WebViewClient and WebChromeClient callbacks that the engine would call. The
 * expected link and title are read from the bundled HTML assets, so the test follows whatever
 * those pages contain.
 */
package com.realsil.sdk.support.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.appcompat.widget.Toolbar;

import com.realsil.android.bbproapplication.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
    private static final String ASSETS = "file:///android_asset/";

    /**
     * Reads a help page from the APK assets as UTF-8. The url must start with ASSETS; cutting that
     * prefix off leaves the asset path, e.g. html-en/index.html.
     */
    private static String asset(String url) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        try (InputStream in = app.getAssets().open(url.substring(ASSETS.length()))) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Returns capture group 1 of the regex's first match. If nothing matches, the test fails with
     * the regex as its message.
     */
    private static String first(String regex, String html) {
        Matcher m = Pattern.compile(regex).matcher(html);
        assertTrue(regex, m.find());
        return m.group(1);
    }

    /**
     * Clicks the toolbar's first ImageButton child, which is where Toolbar puts its navigation
     * (Up) button. A toolbar without one fails the test.
     */
    private static void clickUp(Toolbar toolbar) {
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no up button");
    }

    /** The page's links stay inside the WebView; Up and Back walk back through the pages. */
    @Test
    public void helpFollowsALinkAndWalksBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class,
                new Intent(app, HelpActivity.class)).setup().get();
        WebView web = activity.findViewById(R.id.help_contents);
        ShadowWebView shadow = shadowOf(web);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_actionbar);
        String index = "file:///android_asset/html-en/index.html";
        assertEquals(index, web.getUrl());
        shadow.pushEntryToHistory(index); // the engine's part: a loaded page enters the history
        // Until a page reports its title, the toolbar shows the loading title.
        assertEquals(app.getString(R.string.rtk_title_loading), toolbar.getTitle().toString());

        // the user taps the index page's first link: the page the asset links to
        String link = HelpActivity.BASE_URL + first("href=\"([^\"]+)\"", asset(index));
        // The link is BASE_URL plus the index page's first href, so that href is taken to be
        // relative. True means HelpActivity took the load over itself, and getUrl shows the link
        // opened in this same WebView.
        assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, link));
        assertEquals(link, web.getUrl());
        shadow.pushEntryToHistory(link);
        String title = first("<title>([^<]+)</title>", asset(link));
        // The title comes from the linked page's own title tag, as the engine would report it.
        shadow.getWebChromeClient().onReceivedTitle(web, title);
        assertEquals(title, toolbar.getTitle().toString());

        // With two pages in the history, Up goes back to the index instead of leaving.
        clickUp(toolbar);
        assertEquals(index, web.getUrl());

        // Opens the link again so that Back has a page to step back from; the return value was
        // already checked above.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, link);
        shadow.pushEntryToHistory(link);
        // True means the key was consumed: Back stepped back in the WebView rather than closing
        // the screen.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(index, web.getUrl());

        // on the first page Up leaves the help screen
        clickUp(toolbar);
        assertTrue(activity.isFinishing());
    }

    /**
     * A bare file name in the url extra is resolved inside html-en. An empty page title makes the
     * toolbar fall back to the help title.
     */
    @Test
    public void urlExtraIsTheStartPageAndAnUntitledPageShowsHelp() {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, HelpActivity.class).putExtra("url", "update.html");
        HelpActivity activity = Robolectric.buildActivity(HelpActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.help_contents);
        assertEquals("file:///android_asset/html-en/update.html", web.getUrl());
        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "");
        Toolbar toolbar = activity.findViewById(R.id.toolbar_actionbar);
        assertEquals(app.getString(R.string.rtk_title_help), toolbar.getTitle().toString());
    }
}
