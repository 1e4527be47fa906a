/*
 * Robolectric tests for OneWordActivity, the entry screen. Each test opens the screen with a
 * WordDetail extra and checks one area: the formatted definition, the history and favorites rows
 * read through DictionaryProvider, the tap-to-look-up panel, text-to-speech, the selection menu,
 * sharing or the progress dialog. The @Before step builds MainActivity first, so its onCreate
 * installs the dictionary database that lookups and provider queries read. The open helpers wait
 * for non-empty definition text, because the definition can appear after setup returns.
 */
package com.ralbetra.kgrudictionaryfree;

import static com.ralbetra.kgrudictionaryfree.TestSupport.idle;
import static com.ralbetra.kgrudictionaryfree.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.Selection;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbetra.kgrudictionaryfree.activity.MainActivity;
import com.ralbetra.kgrudictionaryfree.activity.OneWordActivity;
import com.ralbetra.kgrudictionaryfree.system.DictionaryProvider;

import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import app.dictionary.library.data.WordDetail;

@RunWith(RobolectricTestRunner.class)
public class EntryTest {
    private static final String BALA = "I 1) ребёнок, дитя; 2) сын II мальчик (подросток)";
    private MainActivity main;
    private OneWordActivity entry;
    private TextView definitionView;
    private ActivityController<OneWordActivity> controller;

    @Before
    public void installDictionary() {
        // setup runs create, start, resume and visible, so the database is filled before each
        // test. main also serves as the Context for intents and provider queries.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent entryIntent(String word, String definition, String source, String favorite, int id) {
        // The timestamp is fixed at 1000 because no test reads it.
        return new Intent(main, OneWordActivity.class).putExtra(WordDetail.class.getCanonicalName(),
                new WordDetail(word, definition, source, favorite, id, 1000L));
    }

    private void open(String word, String definition, String source, int id) throws Exception {
        open(entryIntent(word, definition, source, null, id));
    }

    private void open(Intent intent) throws Exception {
        // controller is kept so a test can drive pause and resume later; each open replaces these
        // fields, so later assertions see the newest screen.
        controller = Robolectric.buildActivity(OneWordActivity.class, intent).setup();
        entry = controller.get();
        definitionView = entry.findViewById(R.id.ow_tv_Definition);
        waitUntil(() -> definitionView.getText().length() > 0);
    }

    private int count(Uri uri, String selection) {
        // selection null counts every row, and try-with-resources closes the cursor even when an
        // assertion fails.
        try (Cursor c = main.getContentResolver().query(uri, null, selection, null, null)) {
            return c.getCount();
        }
    }

    private String value(Uri uri, String column, int id) {
        try (Cursor c = main.getContentResolver().query(uri, null, "_id=" + id, null, null)) {
            // With no matching row, moveToFirst returns false and getString throws, which fails
            // the test.
            c.moveToFirst();
            return c.getString(c.getColumnIndex(column));
        }
    }

    private void tap(TextView view, String word) {
        Spannable text = (Spannable) view.getText();
        // Only the first occurrence of the word is found, and the span covering its first
        // character is the one clicked.
        int start = text.toString().indexOf(word);
        text.getSpans(start, start + 1, ClickableSpan.class)[0].onClick(view);
        // Lets the work posted by the click finish before the test reads the panel.
        idle();
    }

    @Test
    public void entryShowsFormattedDefinitionAndRecordsHistoryFromSearch() throws Exception {
        // A non-null source marks the entry as opened from search, so it must appear in history.
        open("бала", BALA, "history", 2);
        assertEquals("бала", ((TextView) entry.findViewById(R.id.ow_tv_Word)).getText().toString());
        String text = definitionView.getText().toString();
        // Each numeral starts after a blank line, and each numbered sense sits on its own line,
        // indented three spaces.
        assertEquals("\nI\n\n   1) ребёнок, дитя;\n\n   2) сын\n\nII мальчик (подросток)", text);
        Spannable spans = (Spannable) definitionView.getText();
        // Numerals and numbered senses get different colours; these are the exact ARGB values the
        // formatter sets.
        assertEquals(0xFFEE0000, spans.getSpans(text.indexOf("II"), text.indexOf("II") + 1,
                ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(0xFF4169E1, spans.getSpans(text.indexOf("2)"), text.indexOf("2)") + 1,
                ForegroundColorSpan.class)[0].getForegroundColor());
        // The history row carries the dictionary id of the entry.
        assertEquals(1, count(DictionaryProvider.historyUri, "_id=2"));

        // opened from another list, the entry is not recorded
        open("ат", "I 1) лошадь, конь; 2) конный II имя (человека)", null, 7);
        assertEquals(0, count(DictionaryProvider.historyUri, "_id=7"));
    }

    @Test
    public void formatDefinitionStylesEachMarker() throws Exception {
        open("үй", "1) дом а) жилище б) семья 2) юрта", null, 6);
        String text = definitionView.getText().toString();
        // Lettered sub-senses are indented six spaces and get no blank line before them.
        assertEquals("   1) дом\n      а) жилище\n      б) семья\n\n   2) юрта", text);
        StyleSpan[] bold = ((Spannable) definitionView.getText()).getSpans(text.indexOf("б)"), text.indexOf("б)") + 1, StyleSpan.class);
        assertEquals(Typeface.BOLD, bold[0].getStyle());

        open("суу", "1. вода; 2. река; суу ичүү пить воду", null, 4);
        text = definitionView.getText().toString();
        // Each dotted number after the first starts after a blank line, and the phrase following
        // the last numbered sense goes on its own line indented three spaces.
        assertEquals("1. вода;\n\n2. река;\n   суу ичүү пить воду", text);
        assertEquals(0xFF458B00, ((Spannable) definitionView.getText()).getSpans(text.indexOf("2."),
                text.indexOf("2.") + 1, ForegroundColorSpan.class)[0].getForegroundColor());

        // markers inside parentheses stay inline
        open("алма", "яблоко (плод; дерево) сорт", null, 1);
        // Text that starts with no marker gets one leading space.
        assertEquals(" яблоко (плод; дерево) сорт", definitionView.getText().toString());

        // a numeral after 'part' stays in the text
        open("ат", "лошадь part II конь", null, 7);
        assertEquals(" лошадь part II конь", definitionView.getText().toString());
    }

    @Test
    public void tappingAWordLooksItUpInThePanel() throws Exception {
        open("бала", BALA, null, 2);
        View panel = entry.findViewById(R.id.ow_ll_find_word_layout);
        TextView panelWord = entry.findViewById(R.id.ow_tv_find_word);
        TextView panelDefinition = entry.findViewById(R.id.ow_tv_find_definition);
        // The panel starts hidden until a word is tapped.
        assertEquals(View.INVISIBLE, panel.getVisibility());

        tap(definitionView, "ребёнок");
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals("ребёнок", panelWord.getText().toString().trim());
        // The shipped row found for ребёнок has бала as its definition, shown with the same
        // leading space.
        assertEquals(" бала", panelDefinition.getText().toString());

        // a word of the panel's definition can be tapped in turn
        tap(panelDefinition, "бала");
        // The panel is reused for the new lookup instead of opening a second one.
        assertEquals("бала", panelWord.getText().toString().trim());

        entry.findViewById(R.id.btn_close_find_word).performClick();
        assertEquals(View.INVISIBLE, panel.getVisibility());
        tap(definitionView, "дитя");
        // No row matches дитя, so a toast appears and the panel stays hidden.
        assertEquals(entry.getString(R.string.find_word_missing), ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, panel.getVisibility());
    }

    @Test
    public void favoritesBoxesMarkDictionaryAndHistory() throws Exception {
        open("бала", BALA, "history", 2);
        CheckBox box = entry.findViewById(R.id.checkBoxFavorites);
        box.performClick();
        // Checking the box adds a favorites row under the entry's id and writes the string "true"
        // into both check_state columns; unchecking removes the row and writes "false".
        assertEquals(1, count(DictionaryProvider.favoritesUri, "_id=2"));
        assertEquals("true", value(DictionaryProvider.dictionaryUri, "check_state", 2));
        assertEquals("true", value(DictionaryProvider.historyUri, "history_check_state", 2));
        box.performClick();
        assertEquals(0, count(DictionaryProvider.favoritesUri, "_id=2"));
        assertEquals("false", value(DictionaryProvider.dictionaryUri, "check_state", 2));
        assertEquals("false", value(DictionaryProvider.historyUri, "history_check_state", 2));

        // a lookup with two matching rows writes nothing and shows the first row's state
        ContentValues second = new ContentValues();
        // Gives ребёнок a second row with the same accent_word, whose check_state is "true".
        second.put("_id", 50000);
        second.put("accent_word", "ребёнок ");
        second.put("definition", "кичинекей");
        second.put("check_state", "true");
        main.getContentResolver().insert(DictionaryProvider.dictionaryUri, second);
        tap(definitionView, "ребёнок");
        CheckBox panelBox = entry.findViewById(R.id.checkBoxFavoritesFindWord);
        // The box stays unchecked although the added row holds "true", so the state came from the
        // shipped row.
        assertFalse(panelBox.isChecked());
        assertEquals(0, count(DictionaryProvider.favoritesUri, null));
        panelBox.performClick();
        // Checking then stores the favorite under the shipped row's id 34359, with its
        // accent_word, trailing space included, as the word.
        assertEquals("ребёнок ", value(DictionaryProvider.favoritesUri, "word", 34359));
        assertEquals("бала", value(DictionaryProvider.favoritesUri, "definition", 34359));
        assertEquals("true", value(DictionaryProvider.dictionaryUri, "check_state", 34359));

        // a favorite unchecked stays unchecked when the entry comes back
        open(entryIntent("бала", BALA, null, "true", 2));
        box = entry.findViewById(R.id.checkBoxFavorites);
        assertTrue(box.isChecked());
        box.performClick();
        // pause then resume makes the screen apply its favorite state again; the box must not fall
        // back to the intent's "true".
        controller.pause().resume();
        assertFalse(box.isChecked());
        assertEquals(0, count(DictionaryProvider.favoritesUri, "_id=2"));
    }

    @Test
    public void speakButtonsSpeakInTheWordsLanguage() throws Exception {
        // pressed before the engine exists, the button does nothing
        Robolectric.buildActivity(OneWordActivity.class, entryIntent("бала", BALA, null, null, 2))
                .create().start().get().findViewById(R.id.btnSpeak).performClick();

        open("бала", BALA, null, 2);
        // The speech engine exists only some time after setup, so the test waits for it.
        waitUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        entry.findViewById(R.id.btnSpeak).performClick();
        assertEquals("бала", speech.getLastSpokenText());
        // The headword is spoken in Locale("kg"), while panel words use Locale("ru").
        assertEquals(new Locale("kg"), speech.getCurrentLanguage());

        tap(definitionView, "ребёнок");
        entry.findViewById(R.id.btnSpeakFindWord).performClick();
        assertEquals("ребёнок", speech.getLastSpokenText());
        assertEquals(new Locale("ru"), speech.getCurrentLanguage());
    }

    @Test
    public void selectionMenuSharesCopiesAndPronouncesTheSelection() throws Exception {
        open("бала", BALA, null, 2);
        waitUntil(() -> ShadowTextToSpeech.getLastTextToSpeechInstance() != null);
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        ActionMode.Callback menu = definitionView.getCustomSelectionActionModeCallback();

        menu.onActionItemClicked(new FinishedActionMode(), new RoboMenuItem(android.R.id.shareText));
        // With nothing selected, share shows only a toast and starts no activity.
        assertEquals(entry.getString(R.string.context_menu_ow_share_toast), ShadowToast.getTextOfLatestToast());

        definitionView.requestFocus();
        int start = definitionView.getText().toString().indexOf("сын");
        // The selection is set on the TextView's own Spannable text, which the menu reads.
        Selection.setSelection((Spannable) definitionView.getText(), start, start + 3);
        menu.onActionItemClicked(new FinishedActionMode(), new RoboMenuItem(android.R.id.shareText));
        // Share goes through a chooser, and the plain text is inside its EXTRA_INTENT.
        Intent chooser = shadowOf(entry).getNextStartedActivity();
        assertEquals("сын", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));

        menu.onActionItemClicked(new FinishedActionMode(), new RoboMenuItem(android.R.id.copy));
        ClipboardManager clipboard = (ClipboardManager) entry.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("сын", clipboard.getText().toString());

        // The second pronounce item speaks in Locale("ru") and the first in Locale("kg").
        menu.onActionItemClicked(new FinishedActionMode(), new RoboMenuItem(R.id.pronunciateTextSecond));
        assertEquals("сын", speech.getLastSpokenText());
        assertEquals(new Locale("ru"), speech.getCurrentLanguage());
        menu.onActionItemClicked(new FinishedActionMode(), new RoboMenuItem(R.id.pronunciateTextFirst));
        assertEquals(new Locale("kg"), speech.getCurrentLanguage());
    }

    @Test
    public void shareItemSharesTheEntryAndBackCloses() throws Exception {
        open("бала", BALA, null, 2);
        shadowOf(entry).clickMenuItem(R.id.shareOneWord);
        Intent share = shadowOf(entry).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is the headword, a blank line, then the definition exactly as displayed.
        assertEquals("бала\n\n" + definitionView.getText(), share.getStringExtra(Intent.EXTRA_TEXT));
        // after a tapped word's lookup the entry's own definition is still shared
        tap(definitionView, "ребёнок");
        shadowOf(entry).clickMenuItem(R.id.shareOneWord);
        share = shadowOf(entry).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("бала\n\n" + definitionView.getText(), share.getStringExtra(Intent.EXTRA_TEXT));

        shadowOf(entry).clickMenuItem(android.R.id.home);
        // The home item finishes the screen.
        assertTrue(entry.isFinishing());
    }

    @Test
    public void longDefinitionShowsProgressWhileFormatting() throws Exception {
        StringBuilder definition = new StringBuilder();
        // Grows the text to at least 2500 characters, 500 repeats of the five-character "сын; ",
        // long enough for the screen to show a progress dialog.
        while (definition.length() < 2500) {
            definition.append("сын; ");
        }
        Intent intent = new Intent(main, OneWordActivity.class).putExtra(WordDetail.class.getCanonicalName(),
                new WordDetail("бала", definition.toString(), null, null, 2, 1000L));
        // Only create runs here, so the dialog can be seen before formatting finishes.
        ActivityController<OneWordActivity> controller = Robolectric.buildActivity(OneWordActivity.class, intent).create();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof MaterialDialog);
        assertTrue(progress.isShowing());
        controller.start().resume();
        // The dialog must close once formatting completes after start and resume.
        waitUntil(() -> !progress.isShowing());
    }

    /** The action mode the selection menu finishes. */
    private static class FinishedActionMode extends ActionMode {
        /**
         * Every method is empty or returns null, so a callback under test that reads getMenu or
         * the other getters would get null.
         */
        @Override public void setTitle(CharSequence title) { }
        @Override public void setTitle(int resId) { }
        @Override public void setSubtitle(CharSequence subtitle) { }
        @Override public void setSubtitle(int resId) { }
        @Override public void setCustomView(View view) { }
        @Override public void invalidate() { }
        @Override public void finish() { }
        @Override public Menu getMenu() { return null; }
        @Override public CharSequence getTitle() { return null; }
        @Override public CharSequence getSubtitle() { return null; }
        @Override public View getCustomView() { return null; }
        @Override public MenuInflater getMenuInflater() { return null; }
    }
}
