/*
 * Checks DictionaryProvider through the activity's ContentResolver. The seeded dictionary holds 26
 * rows. Each of the four table URIs supports insert, query and delete, and every table except
 * favorites is also updated. For an unrecognised path on the provider's authority, query, insert,
 * update and delete each throw IllegalArgumentException.
 */
package com.ralbetra.kgrudictionaryfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.ralbetra.kgrudictionaryfree.activity.MainActivity;
import com.ralbetra.kgrudictionaryfree.system.DictionaryProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProviderTest {
    /**
     * Returns the word column of the row with this id, or null when no row matches; this is how
     * insert, update and delete are confirmed.
     */
    private static String word(ContentResolver resolver, Uri uri, int id) {
        try (Cursor c = resolver.query(uri, null, "_id=?", new String[]{String.valueOf(id)}, null)) {
            return c.moveToFirst() ? c.getString(c.getColumnIndex("word")) : null;
        }
    }

    @Test
    public void queryInsertUpdateDeleteOnEachTableAndUnknownUriRefused() {
        // The seeded dictionary is read only after the activity has been set up.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ContentResolver resolver = main.getContentResolver();
        try (Cursor c = resolver.query(DictionaryProvider.dictionaryUri, null, null, null, null)) {
            assertEquals(26, c.getCount());
        }
        Uri[] tables = {DictionaryProvider.dictionaryUri, DictionaryProvider.historyUri,
                DictionaryProvider.favoritesUri, DictionaryProvider.personalUri};
        for (Uri table : tables) {
            ContentValues values = new ContentValues();
            // Every round deletes row 50000 at the end, so each table is left as it was found.
            values.put("_id", 50000);
            values.put("word", "жаңы");
            values.put("definition", "новый");
            resolver.insert(table, values);
            assertEquals("жаңы", word(resolver, table, 50000));
            // Reference comparison is enough here, because the array holds the provider's own
            // static Uri fields.
            if (table != DictionaryProvider.favoritesUri) {
                ContentValues changed = new ContentValues();
                changed.put("word", "эски");
                assertEquals(1, resolver.update(table, changed, "_id=?", new String[]{"50000"}));
                assertEquals("эски", word(resolver, table, 50000));
            }
            // delete must report exactly one row, after which the lookup returns null.
            assertEquals(1, resolver.delete(table, "_id=?", new String[]{"50000"}));
            assertEquals(null, word(resolver, table, 50000));
        }

        // The authority is the provider's own, so the failure comes from the unmatched path.
        Uri unknown = Uri.parse("content://com.ralbetra.kgrudictionaryfree.provider/unknown");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(unknown, new ContentValues()));
        assertThrows(IllegalArgumentException.class, () -> resolver.update(unknown, new ContentValues(), null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
    }
}
