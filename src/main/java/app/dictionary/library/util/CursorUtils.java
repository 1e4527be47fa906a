package app.dictionary.library.util;

import android.database.Cursor;

/**
 * Readers of the cursor's current row by column name; the caller positions the cursor.
 */
public final class CursorUtils {
    private CursorUtils() {
    }

    public static int getId(Cursor cursor) {
        return cursor.getInt(cursor.getColumnIndexOrThrow("_id"));
    }

    public static String getWord(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("word"));
    }

    public static String getDefinition(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("definition"));
    }

    public static String getFavoritesCheckState(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("favorites_check_state"));
    }

    public static String getHistoryCheckState(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("history_check_state"));
    }

    public static String getWordsCheckState(Cursor cursor) {
        return cursor.getString(cursor.getColumnIndexOrThrow("check_state"));
    }

    /**
     * The history row's own _id, which is the dictionary _id of the word it records.
     */
    public static int getHistoryWordsId(Cursor cursor) {
        return getId(cursor);
    }
}
