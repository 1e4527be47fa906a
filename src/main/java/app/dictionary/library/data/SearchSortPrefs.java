/*
 * Reads and writes four settings in the private preferences file search_sort_prefs: an int match
 * mode for search, and a string sort order for each of the favorites, history and personal words
 * lists. Every call reopens the file through prefs(context), so callers keep no instance. The
 * setters use apply, which changes the in-memory value at once and writes to disk in the
 * background.
 */
package app.dictionary.library.data;

import android.content.Context;
import android.content.SharedPreferences;

import app.dictionary.library.util.SortModes;

/**
 * Stored match mode of the search and sort orders of the favorites, history and personal words
 * lists. The sort getters default to date order, never null.
 */
public final class SearchSortPrefs {
    private static final String FILE = "search_sort_prefs";
    private static final String SEARCH_SORT_MODE = "search_sort_mode";
    private static final String FAVORITES_SORT_MODE = "favorites_sort_mode";
    private static final String HISTORY_SORT_TYPE = "history_sort_type";
    private static final String PERSONAL_WORDS_SORT_TYPE = "personal_words_sort_type";

    private SearchSortPrefs() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    /**
     * Stores the default match mode, 0 (starts with), when none is stored yet.
     */
    public static void initialize(Context context) {
        if (!prefs(context).contains(SEARCH_SORT_MODE)) {
            setSearchSortMode(context, 0);
        }
    }

    public static int getSearchSortMode(Context context) {
        // Returns 0 when nothing is stored, the same value initialize writes, so reads agree
        // before and after initialize.
        return prefs(context).getInt(SEARCH_SORT_MODE, 0);
    }

    public static void setSearchSortMode(Context context, int mode) {
        prefs(context).edit().putInt(SEARCH_SORT_MODE, mode).apply();
    }

    public static String getSortMode(Context context) {
        // Reads the favorites key, whatever the method's name suggests.
        return prefs(context).getString(FAVORITES_SORT_MODE, SortModes.DATE);
    }

    /**
     * The value is stored as given; a string other than ALPHABETICAL or DATE comes back unchanged
     * from the getter.
     */
    public static void setSortMode(Context context, String mode) {
        prefs(context).edit().putString(FAVORITES_SORT_MODE, mode).apply();
    }

    public static String getHistorySortType(Context context) {
        return prefs(context).getString(HISTORY_SORT_TYPE, SortModes.DATE);
    }

    public static void setHistorySortType(Context context, String type) {
        prefs(context).edit().putString(HISTORY_SORT_TYPE, type).apply();
    }

    public static String getPersonalWordsSortType(Context context) {
        return prefs(context).getString(PERSONAL_WORDS_SORT_TYPE, SortModes.DATE);
    }

    public static void setPersonalWordsSortType(Context context, String type) {
        prefs(context).edit().putString(PERSONAL_WORDS_SORT_TYPE, type).apply();
    }
}
