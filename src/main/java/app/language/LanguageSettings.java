package app.language;

/** Holds the language choice that LanguageUtils builds and SingleChoiceDialogFragment lists. */
public final class LanguageSettings {
    /** One language: the code sent to the earbuds and the string resource of its name. */
    public static final class LanguageOption {
        public final byte value;
        public final int nameRes;

        public LanguageOption(byte value, int nameRes) {
            this.value = value;
            this.nameRes = nameRes;
        }
    }
}
