/*
 * Drives the favorites, history and personal-words sections of MainActivity under Robolectric and
 * checks the rows each section's ListView shows. Each test seeds rows, opens a section through the
 * slider menu list, then uses the sort menu items, row taps, long-press dialogs and the add-word
 * dialog, and awaits the expected word order with waitForWords. The helpers share the single
 * activity that is built before every test. The fragment in frame_container is the section opened
 * last, which is why the menu check state depends on the most recent openSection call.
 */
package com.ralbetra.kgrudictionaryfree;

import static com.ralbetra.kgrudictionaryfree.TestSupport.idle;
import static com.ralbetra.kgrudictionaryfree.TestSupport.waitForWords;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.view.Menu;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ralbetra.kgrudictionaryfree.activity.MainActivity;
import com.ralbetra.kgrudictionaryfree.activity.OneWordActivity;
import com.ralbetra.kgrudictionaryfree.system.DictionaryDatabaseHelper;
import com.ralbetra.kgrudictionaryfree.system.DictionaryProvider;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import app.dictionary.library.data.WordDetail;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private MainActivity main;

    @Before
    public void start() {
        // setup() takes the activity to the resumed state, so the drawer and the first section
        // exist before any helper touches them.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Clicks the drawer row whose id equals its position, then calls idle() so the section switch
     * the click queues has run before the new section's list is looked up by id.
     */
    private ListView openSection(int position, int listId) {
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, position, position);
        idle();
        return main.findViewById(listId);
    }

    /**
     * Returns whichever fragment frame_container holds now, which is the section opened last.
     */
    private Fragment shown() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * Calls the long-click listener directly with a freshly built view for the row, then returns
     * the most recent dialog, which is the one the listener opened.
     */
    private Dialog longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(position, null, list), position, position);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Clicks the row, asserts that the next started activity is OneWordActivity, and returns the
     * WordDetail stored under that class's canonical name.
     */
    private WordDetail tapRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OneWordActivity.class.getName(), started.getComponent().getClassName());
        return started.getParcelableExtra(WordDetail.class.getCanonicalName());
    }

    /**
     * Lets the shown fragment inflate its options menu into a new RoboMenu, so the check mark
     * reflects the state the fragment gives the item when it builds the menu.
     */
    private boolean checked(int itemId) {
        Menu menu = new RoboMenu(main);
        shown().onCreateOptionsMenu(menu, main.getMenuInflater());
        return menu.findItem(itemId).isChecked();
    }

    /**
     * Reads check_state of the dictionary row with this id as a string; the row must exist,
     * because the result of moveToFirst is not checked.
     */
    private String checkState(int id) {
        try (Cursor c = main.getContentResolver().query(DictionaryProvider.dictionaryUri, null, "_id=" + id, null, null)) {
            c.moveToFirst();
            return c.getString(c.getColumnIndex("check_state"));
        }
    }

    /**
     * Inserts a favorite whose favorites_time is the date sort key, then sets the matching
     * dictionary row's check_state to "true"; the delete test relies on this to see the flag
     * reset.
     */
    private void addFavorite(int id, String word, long time) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("favorites_check_state", "true");
        values.put("word", word);
        values.put("favorites_time", time);
        values.put("definition", "-");
        main.getContentResolver().insert(DictionaryProvider.favoritesUri, values);
        ContentValues dictionary = new ContentValues();
        dictionary.put("check_state", "true");
        main.getContentResolver().update(DictionaryProvider.dictionaryUri, dictionary, "_id=" + id, null);
    }

    @Test
    public void favoritesSortOpenAndDeleteThePressedRow() throws Exception {
        // The times 1, 3 and 2 are inserted out of order. Newest first gives китеп, бала, алма,
        // which differs from both the insertion order and the alphabetical order.
        addFavorite(1, "алма", 1);
        addFavorite(3, "китеп", 3);
        addFavorite(2, "бала", 2);
        ListView list = openSection(1, R.id.favorites_list);
        waitForWords(list, Arrays.asList("китеп", "бала", "алма"));
        assertTrue(checked(R.id.sort_favorites_by_date));

        shadowOf(main).clickMenuItem(R.id.sort_favorites_by_alphabetical);
        waitForWords(list, Arrays.asList("алма", "бала", "китеп"));
        // the order is remembered
        list = openSection(2, R.id.history_list);
        // Reopening favorites after history builds the list again, so the alphabetical order must
        // come back from stored state rather than from the old view.
        list = openSection(1, R.id.favorites_list);
        waitForWords(list, Arrays.asList("алма", "бала", "китеп"));
        assertTrue(checked(R.id.sort_favorites_by_alphabetical));

        // In alphabetical order, position 2 is китеп.
        assertEquals("китеп", tapRow(list, 2).word);

        // Position 1 is бала (id 2). The first dialog is dismissed with the disagree button. A
        // second long-press then confirms the delete, which removes the row and resets check_state
        // for id 2 only; id 1 keeps "true".
        Dialog dialog = longPress(list, 1);
        dialog.findViewById(R.id.btn_fav_delete_dialog_disagree).performClick();
        assertFalse(dialog.isShowing());
        dialog = longPress(list, 1);
        dialog.findViewById(R.id.btn_fav_delete).performClick();
        assertFalse(dialog.isShowing());
        waitForWords(list, Arrays.asList("алма", "китеп"));
        assertEquals("false", checkState(2));
        assertEquals("true", checkState(1));
    }

    @Test
    public void historySortOpenAndTrashRightAfterStart() throws Exception {
        // rows written before this process touched the provider's writable database
        DictionaryDatabaseHelper helper = new DictionaryDatabaseHelper(main);
        // Rows go straight into dict_history through the helper. Their history_time values give
        // the newest-first order китеп, бала, алма, unlike the insertion order.
        String[][] rows = {{"3", "китеп", "3"}, {"1", "алма", "1"}, {"2", "бала", "2"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("_id", Integer.parseInt(row[0]));
            values.put("word", row[1]);
            values.put("definition", "-");
            values.put("history_time", row[2]);
            helper.getWritableDatabase().insert("dict_history", null, values);
        }
        ListView list = openSection(2, R.id.history_list);
        waitForWords(list, Arrays.asList("китеп", "бала", "алма"));
        shadowOf(main).clickMenuItem(R.id.sort_history_by_alphabetical);
        waitForWords(list, Arrays.asList("алма", "бала", "китеп"));
        assertTrue(checked(R.id.sort_history_by_alphabetical));
        shadowOf(main).clickMenuItem(R.id.sort_history_by_date);
        waitForWords(list, Arrays.asList("китеп", "бала", "алма"));

        // In date order, row 0 is китеп. Its wordId comes from _id 3.
        WordDetail tapped = tapRow(list, 0);
        assertEquals("китеп", tapped.word);
        assertEquals(3, tapped.wordId);

        // The trash menu item clears the history, and the list ends up empty.
        shadowOf(main).clickMenuItem(R.id.trash);
        waitForWords(list, Collections.emptyList());
    }

    /**
     * The floating action button opens the add dialog, which is returned as the latest dialog.
     */
    private Dialog addDialog() {
        main.findViewById(R.id.fab).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Fills the word and definition fields and presses agree. Whether the dialog closes depends on
     * the input passing validation.
     */
    private void fill(Dialog dialog, String word, String definition) {
        ((EditText) dialog.findViewById(R.id.et_add_pers_word)).setText(word);
        ((EditText) dialog.findViewById(R.id.et_add_pers_definition)).setText(definition);
        dialog.findViewById(R.id.btn_pers_add_word_dialog_agree).performClick();
    }

    @Test
    public void personalWordsAddEditDeleteSortAndOpen() throws Exception {
        ListView list = openSection(3, R.id.personal_words_list);
        Dialog dialog = addDialog();
        // An empty definition is rejected with a toast and the dialog stays open, so the same
        // dialog is filled again.
        fill(dialog, "ай", "");
        assertEquals(main.getString(R.string.dialog_add_personal_word_empty_word), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        fill(dialog, "ай", "луна");
        assertFalse(dialog.isShowing());
        // The clock moves one second between adds so each word gets a later time. The list then
        // shows them newest first: бак, жыл, ай.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        fill(addDialog(), "жыл", "год");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        fill(addDialog(), "бак", "сад");
        waitForWords(list, Arrays.asList("бак", "жыл", "ай"));

        shadowOf(main).clickMenuItem(R.id.sort_personal_words_by_alphabetical);
        waitForWords(list, Arrays.asList("ай", "бак", "жыл"));

        // In alphabetical order, position 1 is бак. Its edit button opens a dialog prefilled with
        // бак and сад, and saving that dialog replaces the entry with багбан.
        longPress(list, 1).findViewById(R.id.btn_pers_edit).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertEquals("бак", ((EditText) dialog.findViewById(R.id.et_add_pers_word)).getText().toString());
        assertEquals("сад", ((EditText) dialog.findViewById(R.id.et_add_pers_definition)).getText().toString());
        fill(dialog, "багбан", "садовник");
        waitForWords(list, Arrays.asList("ай", "багбан", "жыл"));

        // After the edit, position 2 is жыл, and deleting it leaves ай and багбан.
        Dialog delete = longPress(list, 2);
        delete.findViewById(R.id.btn_pers_delete).performClick();
        assertFalse(delete.isShowing());
        waitForWords(list, Arrays.asList("ай", "багбан"));

        // Position 1 is багбан. The started entry carries the edited definition.
        WordDetail tapped = tapRow(list, 1);
        assertEquals("багбан", tapped.word);
        assertEquals("садовник", tapped.definition);
    }
}
