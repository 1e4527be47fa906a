package app.dictionary.library.util;

/**
 * Keys of the default shared preferences. DARK_THEME is the settings switch that the screens read
 * for their theme, and TRANSLATE_SERVICE the settings checkbox that the service reads.
 */
public final class PrefKeys {
    public static final String DARK_THEME = "dark_theme";
    public static final String TRANSLATE_SERVICE = "translate_service";
    public static final String clearSearchOnResume = "clear_search_on_resume";
    public static final String exactMatch = "exact_match";

    private PrefKeys() {
    }
}
