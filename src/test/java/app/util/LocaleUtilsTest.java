/*
 * Checks that LocaleUtils.getLanguage keeps a language whose help folder ships and falls back to
 * English otherwise. It also checks that every shipped help folder holds each page its index links
 * to. folderFor proves a folder exists by opening its index.html from the assets, which throws if
 * the file is missing.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class LocaleUtilsTest {
    private final Locale saved = Locale.getDefault();

    @After
    public void restore() {
        Locale.setDefault(saved);
    }

    /**
     * Sets the default locale, asks LocaleUtils for the language, and returns it only if
     * "html-<lang>/index.html" opens.
     */
    private static String folderFor(Locale locale) throws Exception {
        Locale.setDefault(locale);
        String lang = LocaleUtils.getLanguage();
        Context app = RuntimeEnvironment.getApplication();
        // the folder it names ships with its start page
        try (InputStream in = app.getAssets().open("html-" + lang + "/index.html")) {
            return lang;
        }
    }

    @Test
    public void shippedLanguageIsKeptOthersFallBackToEnglish() throws Exception {
        // Traditional Chinese resolves to the "zh" folder, while German has no folder and falls
        // back to "en".
        assertEquals("zh", folderFor(Locale.TRADITIONAL_CHINESE));
        assertEquals("en", folderFor(Locale.GERMANY));
    }

    @Test
    public void everyShippedFolderHoldsThePagesItsIndexLinks() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        for (String lang : LocaleUtils.HELP_LANGUAGES) {
            String index;
            try (InputStream in = app.getAssets().open("html-" + lang + "/index.html")) {
                index = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            // Captures the value of each double-quoted href attribute in the index page.
            Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(index);
            int links = 0;
            for (; m.find(); links++) {
                // Opening a linked page throws if it is missing; the stream is closed at once.
                app.getAssets().open("html-" + lang + "/" + m.group(1)).close();
            }
            // Each shipped index must link exactly five pages; the language is the failure
            // message.
            assertEquals(lang, 5, links);
        }
    }
}
