/*
 * Maps a device language code to a localized display name, and builds the list of language choices
 * a product offers. Both methods use the same codes 0 to 4 and the same string resources, so a new
 * language has to be added to both to stay consistent.
 */
package app.language;

import android.content.Context;

import com.realsil.android.bbproapplication.R;

import java.util.ArrayList;

public final class LanguageUtils {
    /**
     * Shared instance; the class keeps no state, so every caller gets the same results from it.
     */
    public static final LanguageUtils INSTANCE = new LanguageUtils();

    /**
     * Returns null when context is null. For example, 257 (0x101) casts to byte 1 and gives the
     * English string, while 0x85 casts to -123 and falls through to the system string below.
     */
    public final String getLanguageName(Context context, int value) {
        if (context == null) {
            return null;
        }
        // Only the low byte of the value selects the language
        switch ((byte) value) {
            case 0:
                return context.getString(R.string.bbpro_lan_system);
            case 1:
                return context.getString(R.string.bbpro_lan_english);
            case 2:
                return context.getString(R.string.bbpro_lan_chinese);
            case 3:
                return context.getString(R.string.bbpro_lan_franch);
            case 4:
                return context.getString(R.string.bbpro_lan_portuguese);
        }
        return context.getString(R.string.bbpro_lan_system);
    }

    /**
     * Options come out in a fixed order: the system entry first, then one entry for each set mask
     * bit from the lowest. Bit value 2^n maps to code n+1, so product 256 with language 5 gives
     * codes 0, 1 and 3. Bits above 8 are ignored, and a mask of 0 for any other product gives an
     * empty list.
     */
    public final ArrayList<LanguageSettings.LanguageOption> getLanguageOptions(int productId, int language) {
        ArrayList<LanguageSettings.LanguageOption> options = new ArrayList<>();
        // Products 256 and 257 also offer following the system language
        if (productId == 256 || productId == 257) {
            options.add(new LanguageSettings.LanguageOption((byte) 0, R.string.bbpro_lan_system));
        }
        // language is a bit mask of the supported languages
        if ((language & 1) == 1) {
            options.add(new LanguageSettings.LanguageOption((byte) 1, R.string.bbpro_lan_english));
        }
        if ((language & 2) == 2) {
            options.add(new LanguageSettings.LanguageOption((byte) 2, R.string.bbpro_lan_chinese));
        }
        if ((language & 4) == 4) {
            options.add(new LanguageSettings.LanguageOption((byte) 3, R.string.bbpro_lan_franch));
        }
        if ((language & 8) == 8) {
            options.add(new LanguageSettings.LanguageOption((byte) 4, R.string.bbpro_lan_portuguese));
        }
        return options;
    }
}
