/*
 * Runs the main screen. onCreate applies the light or dark theme from the default preferences,
 * makes sure the dictionary database file is filled, and inflates the toolbar and drawer. It then
 * starts loading an interstitial ad and, on a fresh start only, shows the word list. Drawer taps
 * go through showSection, which swaps a new fragment into frame_container, checks the tapped row
 * and sets the title, or starts DorbenoActivity for the topics entry. installDictionary runs
 * before setContentView, so fragments created afterwards find the tables already filled.
 */
package com.ralbetra.kgrudictionaryfree.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.ralbetra.kgrudictionaryfree.R;
import com.ralbetra.kgrudictionaryfree.system.DictionaryDatabaseHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

import app.dictionary.library.util.PrefKeys;
import app.dictionary.ui.AboutFragment;
import app.dictionary.ui.FavoritesFragment;
import app.dictionary.ui.HelpFragment;
import app.dictionary.ui.HistoryFragment;
import app.dictionary.ui.PersonalWordsFragment;
import app.dictionary.ui.SettingsFragment;
import app.dictionary.ui.WordsListFragment;

/**
 * The start: a toolbar, the word list first, and a drawer of the app's sections. Before the list
 * first queries, the shipped dictionary is installed when the file at DictionaryDatabaseHelper's
 * path is smaller than minDbSize.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Bytes a complete dictionary file has at least; a missing or smaller file is installed anew.
     */
    public static final long minDbSize = 16384;

    /**
     * OneWordActivity broadcasts the ordinal while a tapped word loads.
     */
    public enum LoadState { Load_Start, Load_Finish }

    /**
     * Static so showInterstitialAd needs no activity reference; each onCreate replaces it with a
     * new ad that starts loading.
     */
    private static InterstitialAd interstitialAd;
    private DrawerLayout drawerLayout;
    private ListView navList;
    private ActionBarDrawerToggle drawerToggle;
    private String[] navTitles;

    /**
     * Whether the low_api_ dialog layouts are used.
     */
    public static boolean isLegacyApi() {
        // Lollipop is API 21, so this is true on API 20 and below.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * Shows the interstitial only when one has loaded.
     */
    public static void showInterstitialAd() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme must come before setContentView, or the inflated views keep the manifest theme.
        setTheme(isDarkTheme() ? R.style.DarkTheme : R.style.LightTheme);
        // Runs on the main thread before any view exists; an unreadable raw resource throws here
        // and stops onCreate.
        installDictionary();
        setContentView(R.layout.activity_main);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toggle created below draws its drawer icon in this home slot.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        drawerLayout = findViewById(R.id.drawer_layout);
        navList = findViewById(R.id.list_slidermenu);
        navTitles = getResources().getStringArray(R.array.nav_drawer_items);
        // The list and the titles come from the same array, so navTitles has an entry for every
        // position a tap can report.
        navList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, navTitles));
        navList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                showSection(pos);
            }
        });
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close);
        drawerLayout.addDrawerListener(drawerToggle);

        interstitialAd = new InterstitialAd(this);
        interstitialAd.loadAd(new AdRequest.Builder().build());

        // On re-creation the fragment manager restores the previous fragment, and showing the list
        // again would replace that restored screen.
        if (savedInstanceState == null) {
            showSection(0);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Matches the drawer icon to the drawer's restored open or closed state.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        drawerToggle.onConfigurationChanged(configuration);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle handles the home button to open or close the drawer; other items fall through
        // to the default handling.
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    /**
     * Drawer positions follow nav_drawer_items: dictionary, favorites, history, personal words,
     * topics (a screen of its own), settings, help, about.
     */
    private void showSection(int pos) {
        // Any position above 6 shows About. Position 4 returns early, so no fragment is swapped,
        // no row is checked and the title stays as it was.
        Fragment fragment;
        switch (pos) {
            case 0:
                fragment = new WordsListFragment();
                break;
            case 1:
                fragment = new FavoritesFragment();
                break;
            case 2:
                fragment = new HistoryFragment();
                break;
            case 3:
                fragment = new PersonalWordsFragment();
                break;
            case 4:
                drawerLayout.closeDrawer(navList);
                startActivity(new Intent(this, DorbenoActivity.class));
                return;
            case 5:
                fragment = new SettingsFragment();
                break;
            case 6:
                fragment = new HelpFragment();
                break;
            default:
                fragment = new AboutFragment();
                break;
        }
        // commit is asynchronous, so the fragment attaches on a later pass of the main loop, not
        // before this method returns.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, fragment).commit();
        navList.setItemChecked(pos, true);
        getSupportActionBar().setTitle(navTitles[pos]);
        drawerLayout.closeDrawer(navList);
    }

    /**
     * Writes the shipped dictionary (raw kg_ru_dictionary: _id, word and definition separated by
     * tabs) as a database of version 66, which DictionaryDatabaseHelper upgrades to its own.
     */
    private void installDictionary() {
        File dbFile = new File(new DictionaryDatabaseHelper(this).getDatabaseName());
        // File.length is 0 for a missing file, so a first run always installs.
        if (dbFile.length() >= minDbSize) {
            return;
        }
        // Creates the parent directory on a first run, since openOrCreateDatabase cannot create
        // the file without it.
        dbFile.getParentFile().mkdirs();
        // Removes a short file together with its journal files, so the tables are created from
        // nothing.
        SQLiteDatabase.deleteDatabase(dbFile);
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        // check_state is left null by this import.
        db.execSQL("create table dictionary (_id INTEGER PRIMARY KEY, word TEXT, accent_word TEXT, definition TEXT, check_state TEXT)");
        db.execSQL("create table dict_history (_id INTEGER PRIMARY KEY, word TEXT, definition TEXT, history_check_state TEXT)");
        db.execSQL("create table dict_favorites (_id INTEGER PRIMARY KEY, word TEXT, definition TEXT, favorites_check_state TEXT)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getResources().openRawResource(R.raw.kg_ru_dictionary), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                // split drops trailing empty strings, so a line needs a non-empty word and
                // definition. Fewer than three fields throws ArrayIndexOutOfBoundsException, and a
                // non-numeric first field throws NumberFormatException. For example, the fields 2,
                // бала and a definition give _id 2, word бала and accent_word "бала ".
                String[] fields = line.split("\t");
                ContentValues values = new ContentValues();
                values.put("_id", Integer.parseInt(fields[0]));
                values.put("word", fields[1]);
                // look-ups match accent_word LIKE '<word> '
                values.put("accent_word", fields[1] + " ");
                values.put("definition", fields[2]);
                // insert returns -1 on a constraint failure rather than throwing, so a repeated
                // _id keeps the first line's row.
                db.insert("dictionary", null, values);
            }
        } catch (IOException e) {
            throw new IllegalStateException("The shipped dictionary cannot be read", e);
        }
        // Written after all rows are in; when the helper later opens the file at its own higher
        // version, its upgrade runs starting from 66.
        db.setVersion(66);
        db.close();
    }

    boolean isDarkTheme() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // false when nothing is stored, so the light theme is the default.
        return prefs.getBoolean(PrefKeys.DARK_THEME, false);
    }
}
