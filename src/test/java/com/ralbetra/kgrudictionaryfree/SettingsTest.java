/*
 * Opens the settings screen from drawer position 5 and checks that preferences take effect
 * elsewhere in the app. The clipboard checkbox starts and stops TranslateWordService. The
 * dark_theme switch sets AppCompat's global night mode, which later-built activities pick up in
 * their themes. The chosen text size shows in list rows, the search field and the entry screen.
 * After each test, night mode is set back to follow the system, because the default night mode is
 * static and would otherwise carry into later tests.
 */
package com.ralbetra.kgrudictionaryfree;

import static com.ralbetra.kgrudictionaryfree.TestSupport.idle;
import static com.ralbetra.kgrudictionaryfree.TestSupport.waitUntil;
import static com.ralbetra.kgrudictionaryfree.TestSupport.words;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.preference.CheckBoxPreference;
import androidx.preference.ListPreference;
import androidx.preference.SwitchPreference;

import com.ralbetra.kgrudictionaryfree.activity.DorbenoActivity;
import com.ralbetra.kgrudictionaryfree.activity.MainActivity;
import com.ralbetra.kgrudictionaryfree.activity.OneWordActivity;
import com.ralbetra.kgrudictionaryfree.system.TranslateWordService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.dictionary.library.data.WordDetail;
import app.dictionary.ui.SettingsFragment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private MainActivity main;
    private SettingsFragment settings;

    @Before
    public void openSettings() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 5, 5);
        idle();
        // The fragment in frame_container is the settings screen; tests reach its preferences by
        // key through findPreference.
        settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    @After
    public void dayMode() {
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    @Test
    public void clipboardCheckboxStartsAndStopsTheService() {
        assertEquals("Настройки", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        Application app = main.getApplication();
        CheckBoxPreference translate = settings.findPreference("translate_service");
        // The first click checks the box and starts the service. The second unchecks it, sends a
        // broadcast with this action as the last broadcast, and stops the service.
        translate.performClick();
        assertEquals(TranslateWordService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        translate.performClick();
        Intent broadcast = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("NotifyServiceActionTranslateWordss", broadcast.getAction());
        assertEquals(TranslateWordService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void darkThemeSwitchFlipsNightModeAndTheScreensThemes() {
        SwitchPreference dark = settings.findPreference("dark_theme");
        // idle() lets the night-mode change settle before it is read.
        dark.performClick();
        idle();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());

        // Built after the switch, the topics screen uses white titles and dark_theme_800 as
        // colorPrimary. The entry screen, built with a WordDetail extra, resolves the same primary
        // colour.
        DorbenoActivity topics = Robolectric.buildActivity(DorbenoActivity.class).setup().get();
        ListView rows = topics.findViewById(R.id.list_dorbeno_slidermenu);
        TextView title = rows.getAdapter().getView(0, null, rows).findViewById(R.id.title);
        assertEquals(0xFFFFFFFF, title.getCurrentTextColor());
        TypedValue primary = new TypedValue();
        topics.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(topics.getColor(R.color.dark_theme_800), primary.data);

        Intent intent = new Intent(main, OneWordActivity.class).putExtra(WordDetail.class.getCanonicalName(),
                new WordDetail("нан", "хлеб", null, null, 9, 1L));
        OneWordActivity entry = Robolectric.buildActivity(OneWordActivity.class, intent).setup().get();
        entry.getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(entry.getColor(R.color.dark_theme_800), primary.data);

        // Switching off sets MODE_NIGHT_NO, not follow-system, which is why the @After method
        // resets it.
        dark.performClick();
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void textSizeShowsInListSearchFieldAndEntry() throws Exception {
        ((ListPreference) settings.findPreference("text_list_preference")).setValue("20");
        // A value of "20" is expected as 20sp, converted to pixels with the display metrics, then
        // compared with a 0.01 tolerance.
        float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, main.getResources().getDisplayMetrics());
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, 0, 0);
        // Drawer position 0 reopens the word list. Its first row and the search field must both
        // use the new size.
        idle();
        ListView list = main.findViewById(R.id.words_list);
        waitUntil(() -> !words(list).isEmpty());
        TextView row = list.getAdapter().getView(0, null, list).findViewById(R.id.word);
        assertEquals(px, row.getTextSize(), 0.01);
        assertEquals(px, ((EditText) main.findViewById(R.id.filterWords)).getTextSize(), 0.01);

        Intent intent = new Intent(main, OneWordActivity.class).putExtra(WordDetail.class.getCanonicalName(),
                new WordDetail("нан", "хлеб", null, null, 9, 1L));
        // The entry's definition uses the chosen size, while its word heading is drawn larger.
        OneWordActivity entry = Robolectric.buildActivity(OneWordActivity.class, intent).setup().get();
        assertEquals(px, ((TextView) entry.findViewById(R.id.ow_tv_Definition)).getTextSize(), 0.01);
        assertTrue(((TextView) entry.findViewById(R.id.ow_tv_Word)).getTextSize() > px);
    }
}
