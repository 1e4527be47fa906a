/*
 * Shows a reading screen where a side drawer lists 42 numbered sections and the main area holds
 * one text fragment at a time. The drawer and toolbar are built once in onCreate: the theme comes
 * from a stored preference, then the drawer list is filled from a string array and the drawer
 * toggle is attached. A drawer tap goes through showFragment, which swaps in the matching text
 * fragment, marks the row, sets the toolbar title from the same array and closes the drawer.
 * Toolbar menu items change the text zoom of the web view inside whichever fragment currently
 * fills the container.
 */
package com.ralbetra.kgrudictionaryfree.activity;

import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;

import com.ralbetra.kgrudictionaryfree.R;

import app.adapter.DorbenoAdapter;
import app.model.DorbenoItem;
import app.dictionary.library.util.PrefKeys;
import app.dorbeno.DorbenoTextFragment;

import java.util.ArrayList;

/**
 * Hosts the drawer-driven section reader; setupViews must run before setupDrawerToggle, because
 * the toggle needs drawerLayout and toolbar to be assigned already.
 */
public class DorbenoActivity extends AppCompatActivity {

    private Toolbar toolbar;
    private DrawerLayout drawerLayout;
    private ListView navList;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Section titles in drawer order; the same index feeds both the drawer row label and the
     * toolbar title, so the array needs at least 42 entries.
     */
    private String[] navTitles;
    /**
     * Last title passed to setTitle, kept alongside what the action bar shows.
     */
    private CharSequence title;
    private TypedArray navIcons;
    /**
     * Drawer rows in display order; a row's list position is the position showFragment receives.
     */
    private ArrayList<DorbenoItem> navItems;
    private DorbenoAdapter adapter;

    /**
     * Forwards a drawer row tap to showFragment with the tapped row's position, so row order
     * decides which section opens.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            showFragment(pos);
        }
    }

    /**
     * Forwards rotation and other configuration changes to the drawer toggle so its indicator
     * matches the new configuration.
     */
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        drawerToggle.onConfigurationChanged(configuration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is applied before setContentView so the inflated layout picks up the dark or
        // light styling from the stored preference.
        setTheme(isDarkTheme() ? R.style.DarkTheme : R.style.LightTheme);
        setContentView(R.layout.activity_dorbeno);

        setupViews();
        setupDrawerToggle();

        // Only a fresh start opens the first section; on recreation the fragment manager restores
        // whichever fragment was showing, and replacing it here would reset the reader to section
        // 1.
        if (savedInstanceState == null)
            showFragment(0);
        // Runs after the theme is chosen because the status bar colour depends on the same
        // preference.
        applyStatusBarColor();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dorbeno_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets first look so a tap on the toolbar's navigation icon opens or
        // closes the drawer instead of reaching the switch below.
        if (drawerToggle.onOptionsItemSelected(item))
            return true;
        switch (item.getItemId()) {
            case R.id.inc_dorbeno_text_size:
                increaseTextSize();
                return true;
            case R.id.dec_dorbeno_text_size:
                decreaseTextSize();
                return true;

        }
        return super.onOptionsItemSelected(item);

    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the toggle indicator with the drawer's actual open or closed state once restored
        // state has been applied.
        drawerToggle.syncState();

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);

    }

    /**
     * Maps a drawer position to a section key one higher as text, e.g. position 0 gives "1" and
     * position 41 gives "42"; any other position leaves fragment null and only logs an error.
     */
    private void showFragment(int pos) {
        DorbenoTextFragment fragment = null;
        switch (pos) {
            case 0:
                fragment = DorbenoTextFragment.newInstance("1");
                break;
            case 1:
                fragment = DorbenoTextFragment.newInstance("2");
                break;
            case 2:
                fragment = DorbenoTextFragment.newInstance("3");
                break;
            case 3:
                fragment = DorbenoTextFragment.newInstance("4");
                break;
            case 4:
                fragment = DorbenoTextFragment.newInstance("5");
                break;
            case 5:
                fragment = DorbenoTextFragment.newInstance("6");
                break;
            case 6:
                fragment = DorbenoTextFragment.newInstance("7");
                break;
            case 7:
                fragment = DorbenoTextFragment.newInstance("8");
                break;
            case 8:
                fragment = DorbenoTextFragment.newInstance("9");
                break;
            case 9:
                fragment = DorbenoTextFragment.newInstance("10");
                break;
            case 10:
                fragment = DorbenoTextFragment.newInstance("11");
                break;
            case 11:
                fragment = DorbenoTextFragment.newInstance("12");
                break;
            case 12:
                fragment = DorbenoTextFragment.newInstance("13");
                break;
            case 13:
                fragment = DorbenoTextFragment.newInstance("14");
                break;
            case 14:
                fragment = DorbenoTextFragment.newInstance("15");
                break;
            case 15:
                fragment = DorbenoTextFragment.newInstance("16");
                break;
            case 16:
                fragment = DorbenoTextFragment.newInstance("17");
                break;
            case 17:
                fragment = DorbenoTextFragment.newInstance("18");
                break;
            case 18:
                fragment = DorbenoTextFragment.newInstance("19");
                break;
            case 19:
                fragment = DorbenoTextFragment.newInstance("20");
                break;
            case 20:
                fragment = DorbenoTextFragment.newInstance("21");
                break;
            case 21:
                fragment = DorbenoTextFragment.newInstance("22");
                break;
            case 22:
                fragment = DorbenoTextFragment.newInstance("23");
                break;
            case 23:
                fragment = DorbenoTextFragment.newInstance("24");
                break;
            case 24:
                fragment = DorbenoTextFragment.newInstance("25");
                break;
            case 25:
                fragment = DorbenoTextFragment.newInstance("26");
                break;
            case 26:
                fragment = DorbenoTextFragment.newInstance("27");
                break;
            case 27:
                fragment = DorbenoTextFragment.newInstance("28");
                break;
            case 28:
                fragment = DorbenoTextFragment.newInstance("29");
                break;
            case 29:
                fragment = DorbenoTextFragment.newInstance("30");
                break;
            case 30:
                fragment = DorbenoTextFragment.newInstance("31");
                break;
            case 31:
                fragment = DorbenoTextFragment.newInstance("32");
                break;
            case 32:
                fragment = DorbenoTextFragment.newInstance("33");
                break;
            case 33:
                fragment = DorbenoTextFragment.newInstance("34");
                break;
            case 34:
                fragment = DorbenoTextFragment.newInstance("35");
                break;
            case 35:
                fragment = DorbenoTextFragment.newInstance("36");
                break;
            case 36:
                fragment = DorbenoTextFragment.newInstance("37");
                break;
            case 37:
                fragment = DorbenoTextFragment.newInstance("38");
                break;
            case 38:
                fragment = DorbenoTextFragment.newInstance("39");
                break;
            case 39:
                fragment = DorbenoTextFragment.newInstance("40");
                break;
            case 40:
                fragment = DorbenoTextFragment.newInstance("41");
                break;
            case 41:
                fragment = DorbenoTextFragment.newInstance("42");
                break;
            default:
                break;
        }

        // Replaces, not adds, so the container holds at most one text fragment; the text size
        // methods rely on finding it there.
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frame_container, fragment);
            transaction.commit();
            // Checking and scrolling to the row keeps the drawer highlight in step with the
            // section shown, since this path also runs from onCreate without a tap.
            navList.setItemChecked(pos, true);
            navList.setSelection(pos);
            // Reads navTitles with the same position, so a title array shorter than the highest
            // position throws here.
            setTitle(navTitles[pos]);
            drawerLayout.closeDrawer(navList);
        } else
            Log.e("MainActivity", "Error in creating fragment");
    }

    /**
     * Stores the title and pushes it to the support action bar, which is the toolbar once
     * setupViews has installed it.
     */
    @Override
    public void setTitle(CharSequence s) {
        title = s;
        getSupportActionBar().setTitle(title);

    }

    private void setupDrawerToggle() {
        // Ties the drawer to the toolbar's navigation icon; the two strings are the accessibility
        // descriptions for the open and close actions.
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close) {

        };
        // Registering the toggle as the drawer listener lets it animate the indicator as the
        // drawer slides.
        drawerLayout.setDrawerListener(drawerToggle);
    }

    private void setupViews() {
        toolbar = findViewById(R.id.toolbar);
        // The toolbar is optional in the layout; without it no support action bar is installed
        // from it and the home-as-up setting is skipped.
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        }
        // Starts from the activity's own label until showFragment sets a section title.
        title = getTitle();
        navTitles = getResources().getStringArray(R.array.nav_drawer_dorbeno_items);
        navIcons = getResources().obtainTypedArray(R.array.nav_drawer_dorbeno_icons);
        drawerLayout = findViewById(R.id.drawer_dorbeno_layout);
        navList = findViewById(R.id.list_dorbeno_slidermenu);
        navItems = new ArrayList<DorbenoItem>();
        // Each row pairs a "N." label with the title at index N-1, e.g. the row "3." shows
        // navTitles[2]; the labels are one higher than the positions, matching the keys
        // showFragment passes.
        navItems.add(new DorbenoItem("1.", navTitles[0]));
        navItems.add(new DorbenoItem("2.", navTitles[1]));
        navItems.add(new DorbenoItem("3.", navTitles[2]));
        navItems.add(new DorbenoItem("4.", navTitles[3]));
        navItems.add(new DorbenoItem("5.", navTitles[4]));
        navItems.add(new DorbenoItem("6.", navTitles[5]));
        navItems.add(new DorbenoItem("7.", navTitles[6]));
        navItems.add(new DorbenoItem("8.", navTitles[7]));
        navItems.add(new DorbenoItem("9.", navTitles[8]));
        navItems.add(new DorbenoItem("10.", navTitles[9]));
        navItems.add(new DorbenoItem("11.", navTitles[10]));
        navItems.add(new DorbenoItem("12.", navTitles[11]));
        navItems.add(new DorbenoItem("13.", navTitles[12]));
        navItems.add(new DorbenoItem("14.", navTitles[13]));
        navItems.add(new DorbenoItem("15.", navTitles[14]));
        navItems.add(new DorbenoItem("16.", navTitles[15]));
        navItems.add(new DorbenoItem("17.", navTitles[16]));
        navItems.add(new DorbenoItem("18.", navTitles[17]));
        navItems.add(new DorbenoItem("19.", navTitles[18]));
        navItems.add(new DorbenoItem("20.", navTitles[19]));
        navItems.add(new DorbenoItem("21.", navTitles[20]));
        navItems.add(new DorbenoItem("22.", navTitles[21]));
        navItems.add(new DorbenoItem("23.", navTitles[22]));
        navItems.add(new DorbenoItem("24.", navTitles[23]));
        navItems.add(new DorbenoItem("25.", navTitles[24]));
        navItems.add(new DorbenoItem("26.", navTitles[25]));
        navItems.add(new DorbenoItem("27.", navTitles[26]));
        navItems.add(new DorbenoItem("28.", navTitles[27]));
        navItems.add(new DorbenoItem("29.", navTitles[28]));
        navItems.add(new DorbenoItem("30.", navTitles[29]));
        navItems.add(new DorbenoItem("31.", navTitles[30]));
        navItems.add(new DorbenoItem("32.", navTitles[31]));
        navItems.add(new DorbenoItem("33.", navTitles[32]));
        navItems.add(new DorbenoItem("34.", navTitles[33]));
        navItems.add(new DorbenoItem("35.", navTitles[34]));
        navItems.add(new DorbenoItem("36.", navTitles[35]));
        navItems.add(new DorbenoItem("37.", navTitles[36]));
        navItems.add(new DorbenoItem("38.", navTitles[37]));
        navItems.add(new DorbenoItem("39.", navTitles[38]));
        navItems.add(new DorbenoItem("40.", navTitles[39]));
        navItems.add(new DorbenoItem("41.", navTitles[40]));
        navItems.add(new DorbenoItem("42.", navTitles[41]));

        navIcons.recycle();
        navList.setOnItemClickListener(new DrawerItemClickListener());

        // The adapter receives the filled list, so rows must all be added before this point to
        // appear in the drawer.
        adapter = new DorbenoAdapter(getApplicationContext(), navItems);
        navList.setAdapter(adapter);
    }

    private void applyStatusBarColor() {
        // Setting the status bar colour from a window needs API 21, so older devices keep the
        // theme's default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            Resources res = getResources();
            // The colour resource is read as text and parsed into an ARGB int: dark theme uses the
            // dark shade, light theme the blue shade.
            int statusBarColor = isDarkTheme() ? Color.parseColor(res.getString(R.color.dark_theme_900))
                    : Color.parseColor(res.getString(R.color.md_blue_800));
            // The system bar background flag is dropped only when both bars would be opaque black;
            // in every other case it is set, because setStatusBarColor has no effect without it.
            if (statusBarColor == Color.BLACK && window.getNavigationBarColor() == Color.BLACK) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            window.setStatusBarColor(statusBarColor);
        }
    }

    /**
     * setTextZoom and getTextZoom were added in API 14, hence the target annotation.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void increaseTextSize() {
        // Expects the container to hold a DorbenoTextFragment, which showFragment or state restore
        // puts there.
        WebSettings settings = ((DorbenoTextFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frame_container)).getWebView().getSettings();
        // Zoom is a percentage with no upper cap here; from the default 100, two taps give 120.
        settings.setTextZoom(settings.getTextZoom() + 10);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void decreaseTextSize() {
        WebSettings settings = ((DorbenoTextFragment) getSupportFragmentManager()
                .findFragmentById(R.id.frame_container)).getWebView().getSettings();
        // Subtracts 10 from the current zoom percentage, stopping at 10 so the text stays visible.
        settings.setTextZoom(Math.max(10, settings.getTextZoom() - 10));
    }

    /**
     * Read from the default shared preferences each time it is called, so onCreate and
     * applyStatusBarColor both see the same stored value; a missing key means the light theme.
     */
    boolean isDarkTheme() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean(PrefKeys.DARK_THEME, false);
    }
}
