/*
 * Covers TranslateWordService, which checks the clipboard on a repeating timer, and the
 * home-screen widget of MyWidgetProvider. The service test advances the main looper clock and
 * reads notification 1, the latest toast and the clipboard. The widget test installs a shadow so
 * that updates sent to the provider reach the created widget ids. It then clicks the widget's
 * buttons and checks the word and styled definition shown and the activity started.
 */
package com.ralbetra.kgrudictionaryfree;

import static com.ralbetra.kgrudictionaryfree.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.ralbetra.kgrudictionaryfree.activity.MainActivity;
import com.ralbetra.kgrudictionaryfree.system.DictionaryProvider;
import com.ralbetra.kgrudictionaryfree.system.TranslateWordService;
import com.ralbetra.kgrudictionaryfree.widget.MyWidgetProvider;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ServiceAndWidgetTest {
    private MainActivity main;

    @Before
    public void installDictionary() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Booleans are stored with putBoolean; anything else is cast to String, so any other type
     * fails with ClassCastException. commit() writes synchronously, so the value is visible to the
     * next read.
     */
    private void setting(String key, Object value) {
        if (value instanceof Boolean) {
            PreferenceManager.getDefaultSharedPreferences(main).edit().putBoolean(key, (Boolean) value).commit();
        } else {
            PreferenceManager.getDefaultSharedPreferences(main).edit().putString(key, (String) value).commit();
        }
    }

    /**
     * Advancing the main looper clock runs everything due in that span, including the service's
     * repeated clipboard checks.
     */
    private static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void clipboardWordIsTranslatedEveryThreeSeconds() {
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        setting("translate_service", true);
        // A word found in the dictionary becomes the notification title, with its definition as
        // the text, and the clipboard is emptied.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "китеп"));
        ServiceController<TranslateWordService> service = Robolectric.buildService(TranslateWordService.class).create().startCommand(0, 1);
        idle();
        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("китеп", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("книга; китеп окуу читать книгу", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("", clipboard.getText().toString());

        // An unknown word, checked on the next poll three seconds later, gives the missing-word
        // toast and stays on the clipboard.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "дитя"));
        wait(3);
        assertEquals(main.getString(R.string.find_word_missing), ShadowToast.getTextOfLatestToast());
        assertEquals("дитя", clipboard.getText().toString());

        // started twice and then stopped, the service polls no more
        service.startCommand(0, 2).destroy();
        // Nine seconds covers three poll intervals. The clipboard and notification stay unchanged
        // because the destroyed service no longer polls.
        clipboard.setPrimaryClip(ClipData.newPlainText("", "суу"));
        wait(9);
        assertEquals("суу", clipboard.getText().toString());
        assertEquals("китеп", shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // with the setting off, polling stops
        setting("translate_service", false);
        // With translate_service false, a freshly started service does not poll, so nine seconds
        // change nothing.
        Robolectric.buildService(TranslateWordService.class).create().startCommand(0, 1);
        wait(9);
        assertEquals("суу", clipboard.getText().toString());
        assertEquals("китеп", shadowOf(notifications).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    /**
     * Unlike the lists test, this inserts only the favorites row and leaves the dictionary
     * untouched.
     */
    private void addFavorite(int id, String word, String definition) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("word", word);
        values.put("definition", definition);
        main.getContentResolver().insert(DictionaryProvider.favoritesUri, values);
    }

    /** Does the widget host's part that Robolectric leaves out: an update sent to the provider reaches its widgets. */
    @Implements(AppWidgetManager.class)
    public static class ProviderUpdatingAppWidgetManager extends ShadowAppWidgetManager {
        /**
         * These are the ids that provider-wide updates are sent to. The test must assign them
         * before any update, because with the empty array an update reaches no widget.
         */
        static int[] widgetIds = new int[0];

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // Forwards an update addressed to the provider to each id in widgetIds, so the views
            // under test change.
            updateAppWidget(widgetIds, views);
        }
    }

    @Test
    @Config(shadows = ProviderUpdatingAppWidgetManager.class)
    public void widgetShowsARandomWordFromTheChosenSourceAndItsButtonsWork() {
        // Source "3" is the one fed by the favorites added below; later "1" picks words from the
        // dictionary table.
        setting("widget_list_preference", "3");
        AppWidgetManager manager = AppWidgetManager.getInstance(main);
        int id = shadowOf(manager).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        ProviderUpdatingAppWidgetManager.widgetIds = new int[]{id};
        View widget = shadowOf(manager).getViewFor(id);
        TextView word = widget.findViewById(R.id.tv_widget_word);
        TextView definition = widget.findViewById(R.id.tv_widget_definition);
        TextView loading = widget.findViewById(R.id.tv_widget_loading_word);

        // no favorites yet: the random button leaves the loading text
        widget.findViewById(R.id.btn_widget_random_word).performClick();
        idle();
        // With no favorites to pick from, the loading text stays as it is.
        assertEquals("Loading...", loading.getText().toString());

        addFavorite(4, "суу", "1. вода; 2) большая река");
        widget.findViewById(R.id.btn_widget_random_word).performClick();
        idle();
        assertEquals("", loading.getText().toString());
        assertEquals("суу", word.getText().toString());
        // Non-breaking spaces become plain spaces because Java's \s does not match U+00A0, and the
        // regex below relies on \s.
        String text = definition.getText().toString().replace('\u00A0', ' ');
        // headings go on new lines, and the words after them stay together
        assertTrue(text, text.matches("(?s)\\s*1\\. вода;\\s*\\n\\s*2\\)\\s*\\n\\s*большая река\\s*"));
        // Only the first character of each heading is checked. "1." and "2)" carry different
        // foreground colours.
        Spanned styled = (Spanned) definition.getText();
        assertEquals(0xFF458B00, styled.getSpans(text.indexOf("1."), text.indexOf("1.") + 1,
                ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals(0xFF4169E1, styled.getSpans(text.indexOf("2)"), text.indexOf("2)") + 1,
                ForegroundColorSpan.class)[0].getForegroundColor());

        setting("widget_list_preference", "1");
        widget.findViewById(R.id.btn_widget_random_word).performClick();
        idle();
        // After switching to source "1", the shown word exists exactly once in the dictionary
        // table.
        try (android.database.Cursor c = main.getContentResolver().query(DictionaryProvider.dictionaryUri,
                null, "word=?", new String[]{word.getText().toString()}, null)) {
            assertEquals(1, c.getCount());
        }

        // rebuilt from their last update, a new widget and the tapped one keep a word and both buttons
        int second = shadowOf(manager).createWidget(MyWidgetProvider.class, R.layout.widget_layout);
        // reconstructWidgetViewAsIfPhoneWasRotated rebuilds the view from the widget's last
        // RemoteViews. performClick returns true only when a click listener is attached, and the
        // search button starts MainActivity from the application.
        for (int rebuiltId : new int[]{second, id}) {
            shadowOf(manager).reconstructWidgetViewAsIfPhoneWasRotated(rebuiltId);
            View rebuilt = shadowOf(manager).getViewFor(rebuiltId);
            assertFalse(((TextView) rebuilt.findViewById(R.id.tv_widget_word)).getText().toString().isEmpty());
            assertTrue(rebuilt.findViewById(R.id.btn_widget_random_word).performClick());
            rebuilt.findViewById(R.id.btn_widget_search).performClick();
            assertEquals(MainActivity.class.getName(),
                    shadowOf(main.getApplication()).getNextStartedActivity().getComponent().getClassName());
            idle();
        }
    }
}
