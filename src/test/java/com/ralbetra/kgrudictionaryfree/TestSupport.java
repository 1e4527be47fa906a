/*
 * Helpers shared by the app tests: idle runs every task queued on the main looper, waitUntil and
 * waitForWords poll until background results have arrived, and words reads the rows an adapter
 * renders.
 */
package com.ralbetra.kgrudictionaryfree;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Waits for the loaders, which query on a pool thread, and reads what a list shows. */
final class TestSupport {
    private TestSupport() {
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Up to 500 rounds with 10 ms sleeps, so a condition gets about five seconds of real time;
        // each round drains the main looper first, so results posted from other threads are
        // delivered before the check.
        for (int i = 0; i < 500; i++) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    /** The word of each row the list's adapter makes (footers left out). */
    static List<String> words(ListView list) {
        List<String> words = new ArrayList<>();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            TextView word = row.findViewById(R.id.word);
            // Personal-word rows use another view id, so that id is tried when R.id.word is
            // missing.
            if (word == null) {
                word = row.findViewById(R.id.personal_word);
            }
            if (word != null) {
                words.add(word.getText().toString());
            }
        }
        return words;
    }

    static List<String> waitForWords(ListView list, List<String> expected) throws InterruptedException {
        // Returns a fresh read, which equals expected once the wait has passed.
        waitUntil(() -> words(list).equals(expected));
        return words(list);
    }
}
