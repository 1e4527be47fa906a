/*
 * Opens the dictionary SQLite file at a fixed path under external storage, using schema version
 * 67. It creates no tables itself. When an older file is opened, onUpgrade adds the personal-words
 * table and the timestamp columns for history and favorites.
 */
package com.ralbetra.kgrudictionaryfree.system;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class DictionaryDatabaseHelper extends SQLiteOpenHelper {

    public DictionaryDatabaseHelper(Context context) {
        super(context, Environment.getExternalStorageDirectory()
                + File.separator + "Android/data/com.ralbetra.kgrudictionaryfree/kg_ru_dictionary", null, 67);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion > oldVersion) {
            // An SQLiteException from any statement, such as a column that already exists,
            // silently ends the block. Statements after the one that threw are not run in that
            // upgrade.
            try {
                db.execSQL("create table if not exists dict_personal (_id INTEGER PRIMARY KEY AUTOINCREMENT, word TEXT, history_time TEXT, definition TEXT)");
                db.execSQL("ALTER TABLE dict_history ADD COLUMN history_time TEXT");
                db.execSQL("ALTER TABLE dict_favorites ADD COLUMN favorites_time TEXT");

            } catch (SQLiteException ignore) {
            }

        }

    }

}
