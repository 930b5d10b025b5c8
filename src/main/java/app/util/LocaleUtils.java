package app.util;

import java.util.Locale;

/**
 * Picks the help folder suffix (assets/html-&lt;lang&gt;) for the device locale.
 */
public final class LocaleUtils {
    /** The html-&lt;lang&gt; folders that ship in assets; the first is the fallback. */
    static final String[] HELP_LANGUAGES = {"en", "zh"};

    private LocaleUtils() {
    }

    public static String getLanguage() {
        String language = Locale.getDefault().getLanguage();
        for (String shipped : HELP_LANGUAGES) {
            if (shipped.equals(language)) {
                return shipped;
            }
        }
        return HELP_LANGUAGES[0];
    }
}
