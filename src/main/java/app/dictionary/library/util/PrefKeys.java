package app.dictionary.library.util;

/**
 * Keys of the default shared preferences. Names that stand for one preference hold one key:
 * the settings switch (DARK_MODE) is what the screens read as DARK_THEME and LIGHT_THEME, and
 * the settings checkbox (TRANSLATE_SERVICE) is what the service reads as KEY_TRANSLATE_SERVICE.
 */
public final class PrefKeys {
    public static final String DARK_THEME = "dark_theme";
    public static final String DARK_MODE = DARK_THEME;
    public static final String LIGHT_THEME = DARK_THEME;
    public static final String TRANSLATE_SERVICE = "translate_service";
    public static final String KEY_TRANSLATE_SERVICE = TRANSLATE_SERVICE;
    public static final String clearSearchOnResume = "clear_search_on_resume";
    public static final String exactMatch = "exact_match";

    private PrefKeys() {
    }
}
