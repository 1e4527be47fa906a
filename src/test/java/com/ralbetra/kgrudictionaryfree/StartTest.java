/*
 * Starts MainActivity and waits until the shipped word list shows exactly 26 words, then checks
 * the first word, the last word and the toolbar title. Next it clicks side-menu positions 1
 * through 7 in turn on that one activity, draining the main looper after each click so the
 * resulting transaction or start request has run. At a position with a fragment class, a resumed
 * instance of that class must sit in the frame container. At the null position, the click must
 * instead start DorbenoActivity.
 */
package com.ralbetra.kgrudictionaryfree;

import static com.ralbetra.kgrudictionaryfree.TestSupport.idle;
import static com.ralbetra.kgrudictionaryfree.TestSupport.waitUntil;
import static com.ralbetra.kgrudictionaryfree.TestSupport.words;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralbetra.kgrudictionaryfree.activity.DorbenoActivity;
import com.ralbetra.kgrudictionaryfree.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dictionary.ui.AboutFragment;
import app.dictionary.ui.FavoritesFragment;
import app.dictionary.ui.HelpFragment;
import app.dictionary.ui.HistoryFragment;
import app.dictionary.ui.PersonalWordsFragment;
import app.dictionary.ui.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startListsShippedWordsAndDrawerReachesEverySection() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.words_list);
        waitUntil(() -> words(list).size() == 26);
        assertEquals("алма", words(list).get(0));
        assertEquals("лошадь", words(list).get(25));
        assertEquals("Словарь", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());

        ListView drawer = main.findViewById(R.id.list_slidermenu);
        // Indexed by menu position: index 0 is never clicked, and the null at index 4 marks the
        // item that opens another activity instead of swapping a fragment.
        Class<?>[] sections = {null, FavoritesFragment.class, HistoryFragment.class,
                PersonalWordsFragment.class, null, SettingsFragment.class, HelpFragment.class,
                AboutFragment.class};
        for (int pos = 1; pos < sections.length; pos++) {
            drawer.performItemClick(null, pos, pos);
            idle();
            if (sections[pos] == null) {
                // getNextStartedActivity removes the intent from Robolectric's queue of started
                // activities, so each check sees only the intent from its own click.
                Intent started = shadowOf(main).getNextStartedActivity();
                assertEquals(DorbenoActivity.class.getName(), started.getComponent().getClassName());
                continue;
            }
            Fragment shown = main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
            assertTrue(sections[pos].isInstance(shown));
            assertTrue(shown.isResumed());
        }
    }
}
