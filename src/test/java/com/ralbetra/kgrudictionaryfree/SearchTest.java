/*
 * Exercises the word search on MainActivity: text typed into filterWords fills words_list from the
 * dictionary. The tests vary the match mode dialog and the exact_match preference, check the
 * 500-row cap, the clear icon, voice input and clear_search_on_resume, and check the rate-dialog
 * counter. Before each test the activity is built and the list is awaited until all 26 seeded
 * words show, so every test starts from the full list.
 */
package com.ralbetra.kgrudictionaryfree;

import static com.ralbetra.kgrudictionaryfree.TestSupport.idle;
import static com.ralbetra.kgrudictionaryfree.TestSupport.waitForWords;
import static com.ralbetra.kgrudictionaryfree.TestSupport.waitUntil;
import static com.ralbetra.kgrudictionaryfree.TestSupport.words;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ralbetra.kgrudictionaryfree.activity.MainActivity;
import com.ralbetra.kgrudictionaryfree.activity.OneWordActivity;
import com.ralbetra.kgrudictionaryfree.system.DictionaryProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.dictionary.library.data.WordDetail;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * The controller is kept so a test can pause and resume the same activity.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private EditText field;
    private ListView list;

    @Before
    public void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        field = main.findViewById(R.id.filterWords);
        list = main.findViewById(R.id.words_list);
        // The unfiltered list must hold all 26 seeded words before any typing starts.
        waitUntil(() -> words(list).size() == 26);
    }

    @Test
    public void typingListsMatchingWordsAndTappingOpensTheEntry() throws Exception {
        field.setText("к");
        waitForWords(list, Arrays.asList("китеп", "кыз", "книга"));

        // Row 2 of the "к" results is книга. Its definition китеп, id 34354 and source "history"
        // all come from the seeded row.
        list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(OneWordActivity.class.getName(), started.getComponent().getClassName());
        WordDetail detail = started.getParcelableExtra(WordDetail.class.getCanonicalName());
        assertEquals("книга", detail.word);
        assertEquals("китеп", detail.definition);
        assertEquals(34354, detail.wordId);
        assertEquals("history", detail.wordSource);
    }

    @Test
    public void matchModeDialogAndExactMatchChangeWhatMatches() throws Exception {
        // In the default mode, "ла" lists nothing.
        field.setText("ла");
        waitForWords(list, Collections.emptyList());

        // With the seed words, mode 1 lists the two words that end in "ла". Mode 2 adds
        // саламатсызбы, which has "ла" inside it.
        chooseMatchMode(1);
        field.setText("ла");
        waitForWords(list, Arrays.asList("бала", "школа"));

        chooseMatchMode(2);
        field.setText("");
        field.setText("ла");
        waitForWords(list, Arrays.asList("бала", "саламатсызбы", "школа"));

        // Mode 0 with "ат" lists ат and ата, which both start with it.
        chooseMatchMode(0);
        field.setText("ат");
        waitForWords(list, Arrays.asList("ат", "ата"));
        // whitespace only lists from the start again
        field.setText("   ");
        waitUntil(() -> words(list).size() == 26);
        // Once exact_match is on, "ат" lists only the word equal to it, not ата.
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("exact_match", true).commit();
        field.setText("ата");
        field.setText("ат");
        waitForWords(list, Collections.singletonList("ат"));

    }

    /**
     * Opens the search_sort dialog, asserts it offers three choices, selects index which and
     * confirms with the positive button. The idle() calls let the dialog appear and then close
     * before the assertions.
     */
    private void chooseMatchMode(int which) {
        shadowOf(main).clickMenuItem(R.id.search_sort);
        idle();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(3, dialog.getRecyclerView().getAdapter().getItemCount());
        dialog.setSelectedIndex(which);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void atMost500RowsAreListed() throws Exception {
        // 501 rows share the prefix "zz", one more than the list shows, so the wait passes only at
        // the cap of 500.
        for (int i = 0; i < 501; i++) {
            ContentValues values = new ContentValues();
            values.put("_id", 40000 + i);
            values.put("word", "zz" + i);
            values.put("accent_word", "zz" + i + " ");
            values.put("definition", "-");
            main.getContentResolver().insert(DictionaryProvider.dictionaryUri, values);
        }
        field.setText("zz");
        waitUntil(() -> words(list).size() == 500);
    }

    @Test
    public void clearIconEmptiesTheField() throws Exception {
        field.setText("китеп");
        waitForWords(list, Collections.singletonList("китеп"));
        // The decor view is measured and laid out at 720x1280 so the field has real bounds; the
        // clear icon is hit by an x position near the field's right edge.
        View decor = main.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        long now = SystemClock.uptimeMillis();
        // a release left of the icon keeps the text
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 5, 0));
        assertEquals("китеп", field.getText().toString());
        // An ACTION_UP at getRight() - 1 lands on the icon, empties the field, and the list
        // returns to all 26 words.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getRight() - 1, 5, 0));
        assertEquals("", field.getText().toString());
        waitUntil(() -> words(list).size() == 26);
    }

    @Test
    public void voiceResultFillsTheFieldAndSearches() throws Exception {
        // The voice button starts a speech recognition intent for a result. Only the first
        // recognised string, суу, goes into the field and is searched.
        main.findViewById(R.id.btnVoiceSearch).performClick();
        Intent voice = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, voice.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("суу", "сую")));
        shadowOf(main).receiveResult(voice, Activity.RESULT_OK, result);
        assertEquals("суу", field.getText().toString());
        waitForWords(list, Collections.singletonList("суу"));

        // with no recognizer installed, the button does nothing
        shadowOf(main.getApplication()).checkActivities(true);
        // After checkActivities(true), Robolectric starts only intents that some activity
        // resolves, so no recognizer intent is started.
        main.findViewById(R.id.btnVoiceSearch).performClick();
        assertNull(shadowOf(main).getNextStartedActivityForResult());
    }

    @Test
    public void clearSearchOnResumeEmptiesTheField() throws Exception {
        // With the preference unset, resuming keeps the typed text; once it is set to true, the
        // next resume empties the field.
        field.setText("нан");
        controller.pause().resume();
        assertEquals("нан", field.getText().toString());
        PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean("clear_search_on_resume", true).commit();
        controller.pause().resume();
        assertEquals("", field.getText().toString());
    }

    @Test
    public void rateDialogOpensAfter250Pauses() throws Exception {
        // The counter is preset to 249. Leaving the word list pushes it to 250, which shows the
        // rate dialog and resets the counter to 0.
        main.getSharedPreferences("rate_app_inc", 0).edit().putInt("rate_app_inc", 249).commit();
        // leaving the word list pauses (250) and destroys it
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 1, 1);
        idle();
        android.app.Dialog rate = ShadowDialog.getLatestDialog();
        assertTrue(rate.isShowing());
        assertEquals(0, main.getSharedPreferences("rate_app_inc", 0).getInt("rate_app_inc", -1));
        // The OK button opens free_app_url with ACTION_VIEW and closes the dialog.
        rate.findViewById(R.id.btn_rate_ok).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(main.getString(R.string.free_app_url)), store.getData());
        assertFalse(rate.isShowing());
    }
}
