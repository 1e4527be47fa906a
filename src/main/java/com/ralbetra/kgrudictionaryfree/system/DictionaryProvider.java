/*
 * Exposes the dictionary database through a content provider. Five URIs under one authority are
 * mapped by a static UriMatcher to match codes, and each operation turns its code into a table
 * name. Each operation then runs the SQL through the DictionaryDatabaseHelper built in onCreate,
 * which must run before any other method. insert, update and delete notify observers of the URI,
 * and query registers its cursor on that same URI, so writes refresh cursors that watch it. Each
 * operation accepts a different set of URIs: dict_empty is read-only, and dict_favorites cannot be
 * updated.
 */
package com.ralbetra.kgrudictionaryfree.system;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;

import com.ralbetra.kgrudictionaryfree.activity.MainActivity;

import java.io.File;

public class DictionaryProvider extends ContentProvider {

    /**
     * Together with the next two fields, this is joined in onCreate into the same path the helper
     * passes to SQLiteOpenHelper.
     */
    private String dictionaryFileName = "kg_ru_dictionary";
    private String dataFolderPath = "/com.ralbetra.kgrudictionaryfree/";
    private String externalDataDirName = "Android/data";
    private DictionaryDatabaseHelper dbHelper;
    /**
     * Holds the most recently opened writable handle; onCreate, delete and insert reassign it,
     * while query and update get their own handles from the helper.
     */
    private SQLiteDatabase database;
    private File externalDbFile;
    private SharedPreferences preferences;


    /**
     * Unregistered URIs match as NO_MATCH (-1) and fall to the default branch, which throws
     * IllegalArgumentException.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * The match codes in this group each stand for one table in the switch statements below.
     */
    private static final int DICTIONARY = 1;

    private static final int HISTORY = 2;

    private static final int EMPTY = 3;

    private static final int FAVORITES = 4;

    private static final int PERSONAL = 5;

    /**
     * Each path segment equals its table name. Adding a table therefore means a URI here, an
     * addURI call below, and a case in every operation that should accept it.
     */
    public static final Uri dictionaryUri = Uri.parse("content://com.ralbetra.kgrudictionaryfree.provider/dictionary");
    public static final Uri historyUri = Uri.parse("content://com.ralbetra.kgrudictionaryfree.provider/dict_history");
    public static final Uri emptyUri = Uri.parse("content://com.ralbetra.kgrudictionaryfree.provider/dict_empty");
    public static final Uri favoritesUri = Uri.parse("content://com.ralbetra.kgrudictionaryfree.provider/dict_favorites");
    public static final Uri personalUri = Uri.parse("content://com.ralbetra.kgrudictionaryfree.provider/dict_personal");


    static {
        uriMatcher.addURI("com.ralbetra.kgrudictionaryfree.provider", "dictionary", DICTIONARY);
        uriMatcher.addURI("com.ralbetra.kgrudictionaryfree.provider", "dict_history", HISTORY);
        uriMatcher.addURI("com.ralbetra.kgrudictionaryfree.provider", "dict_empty", EMPTY);
        uriMatcher.addURI("com.ralbetra.kgrudictionaryfree.provider", "dict_favorites", FAVORITES);
        uriMatcher.addURI("com.ralbetra.kgrudictionaryfree.provider", "dict_personal", PERSONAL);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // dict_empty has no case here, so deleting through emptyUri throws.
        int match = uriMatcher.match(uri);
        String table;
        switch (match) {
            case DICTIONARY:
                table = "dictionary";
                break;
            case HISTORY:
                table = "dict_history";
                break;
            case FAVORITES:
                table = "dict_favorites";
                break;
            case PERSONAL:
                table = "dict_personal";
                break;
            default:
                throw new IllegalArgumentException("Unsupported URI " + uri);
        }
        database = dbHelper.getWritableDatabase();
        // A null selection makes SQLiteDatabase.delete remove every row and return that row count.
        int delete = database.delete(table, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return delete;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int match = uriMatcher.match(uri);
        String table;
        // The writable database is opened before the URI is checked, so an unknown URI still opens
        // it before throwing.
        database = dbHelper.getWritableDatabase();
        switch (match) {
            case DICTIONARY:
                table = "dictionary";
                break;
            case HISTORY:
                table = "dict_history";
                break;
            case FAVORITES:
                table = "dict_favorites";
                break;
            case PERSONAL:
                table = "dict_personal";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // For example, a new personal row with id 12 yields the relative Uri "dict_personal/12",
        // with no scheme or authority. If the insert fails, insert returns -1 and the result ends
        // in "/-1".
        long rowID = database.insert(table, null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.parse(table + "/" + rowID);
    }

    @Override
    public boolean onCreate() {
        dbHelper = new DictionaryDatabaseHelper(getContext());
        // With the fields' defaults, this resolves to <external
        // storage>/Android/data/com.ralbetra.kgrudictionaryfree/kg_ru_dictionary, the helper's
        // file.
        externalDbFile = new File(Environment.getExternalStorageDirectory() + File.separator + externalDataDirName + dataFolderPath + dictionaryFileName);
        // A missing file has length 0. The database is opened here, running any upgrade early,
        // only when the file is at least MainActivity.minDbSize bytes; otherwise it is opened on
        // first use.
        if (externalDbFile.length() >= MainActivity.minDbSize) {
            database = dbHelper.getWritableDatabase();
        }
        preferences = getContext().getSharedPreferences("loadWords", Context.MODE_PRIVATE);
        return false;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor;

        // Every case sets one table and passes null groupBy and having, so the projection,
        // selection and sort order go to SQLite unchanged.
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        switch (uriMatcher.match(uri)) {
            case DICTIONARY:
                builder.setTables("dictionary");
                cursor = builder.query(dbHelper.getReadableDatabase(),
                        projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;

            case HISTORY:
                builder.setTables("dict_history");
                cursor = builder.query(dbHelper.getReadableDatabase(),
                        projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;

            case EMPTY:
                builder.setTables("dict_empty");
                cursor = builder.query(dbHelper.getReadableDatabase(),
                        projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;

            case FAVORITES:
                builder.setTables("dict_favorites");
                cursor = builder.query(dbHelper.getReadableDatabase(),
                        projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;

            case PERSONAL:
                builder.setTables("dict_personal");
                cursor = builder.query(dbHelper.getReadableDatabase(),
                        projection, selection, selectionArgs, null, null,
                        sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI");
        }
        // Lets a later notifyChange on the same URI, from insert, update or delete, reach
        // observers of this cursor.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;

    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only the dictionary, history and personal URIs are accepted; favorites and empty throw.
        int match = uriMatcher.match(uri);
        String table;
        SQLiteDatabase writableDatabase = dbHelper.getWritableDatabase();
        switch (match) {
            case DICTIONARY:
                table = "dictionary";
                break;
            case HISTORY:
                table = "dict_history";
                break;
            case PERSONAL:
                table = "dict_personal";
                break;
            default:
                throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        // As with delete, a null selection applies the values to every row of the table.
        int update = writableDatabase.update(table, values, selection, selectionArgs);

        getContext().getContentResolver().notifyChange(uri, null);

        return update;
    }
}
