package app.dictionary.library.util;

/**
 * Sort orders stored for the favorites, history and personal words lists.
 */
public final class SortModes {
    public static final String ALPHABETICAL = "alphabetical";
    public static final String DATE = "date";

    private SortModes() {
    }
}
