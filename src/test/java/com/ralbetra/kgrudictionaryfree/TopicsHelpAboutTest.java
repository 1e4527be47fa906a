/*
 * Exercises the topic reader, the help and about sections of MainActivity, and the no-ads notice
 * on several screens under Robolectric. Private helpers read raw resources as text and give a
 * window a fixed 720×1280 layout so drawers and views get real sizes. Other helpers read the HTML
 * last handed to the topic WebView, open a side-menu position on a fresh MainActivity, and pop the
 * next started intent as a VIEW URI. Each test builds its own activities.
 */
package com.ralbetra.kgrudictionaryfree;

import static com.ralbetra.kgrudictionaryfree.TestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.ralbetra.kgrudictionaryfree.activity.DorbenoActivity;
import com.ralbetra.kgrudictionaryfree.activity.MainActivity;
import com.ralbetra.kgrudictionaryfree.activity.OneWordActivity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import app.dictionary.library.data.WordDetail;

@RunWith(RobolectricTestRunner.class)
public class TopicsHelpAboutTest {
    /**
     * Reads the whole raw resource into memory and decodes it as UTF-8; try-with-resources closes
     * the stream.
     */
    private static String raw(Activity activity, int id) throws Exception {
        try (InputStream in = activity.getResources().openRawResource(id)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * Measures and lays out the decor view at exactly 720×1280 px; without this, widths stay 0,
     * and Bitmap.createBitmap rejects a zero size.
     */
    private static void layout(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
    }

    private static String page(DorbenoActivity topics) {
        WebView web = topics.findViewById(R.id.tv_dorbeno_text);
        // Robolectric's WebView shadow records the last loadDataWithBaseURL call; its data field
        // is the HTML string passed in, not a rendered page.
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    @Test
    public void topicReaderOpensOnTopicOneAndShowsTheChosenTopic() throws Exception {
        DorbenoActivity topics = Robolectric.buildActivity(DorbenoActivity.class).setup().get();
        String[] titles = topics.getResources().getStringArray(R.array.nav_drawer_dorbeno_items);
        Toolbar toolbar = topics.findViewById(R.id.toolbar);
        assertEquals(titles[0], toolbar.getTitle().toString());
        // With no dark-theme preference set, the opening page is the first light raw text wrapped
        // in a black font tag.
        assertEquals("<font color='black'>" + raw(topics, R.raw.raw_dorbeno_light_1) + "</font>", page(topics));

        ListView drawer = topics.findViewById(R.id.list_dorbeno_slidermenu);
        // Forty-two topics; the row at index 41 shows the counter "42.", so counters run from 1.
        assertEquals(42, drawer.getAdapter().getCount());
        View last = drawer.getAdapter().getView(41, null, drawer);
        assertEquals("42.", ((TextView) last.findViewById(R.id.counter)).getText().toString());
        assertEquals(titles[41], ((TextView) last.findViewById(R.id.title)).getText().toString());

        DrawerLayout drawerLayout = topics.findViewById(R.id.drawer_dorbeno_layout);
        layout(topics);
        // Passing false opens the drawer without animation, so it counts as open at once.
        drawerLayout.openDrawer(drawer, false);
        assertTrue(drawerLayout.isDrawerOpen(drawer));
        // Clicking index 23 must set titles[23] and load a page that contains the fifth light raw
        // text.
        drawer.performItemClick(null, 23, 23);
        idle();
        assertEquals(titles[23], toolbar.getTitle().toString());
        assertTrue(page(topics).contains(raw(topics, R.raw.raw_dorbeno_light_5)));
        // the drawer slides shut as frames are drawn
        Canvas frame = new Canvas(Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888));
        // At most 50 frames of 20 ms each, so the close gets up to one second of looper time
        // before the assert.
        for (int i = 0; i < 50 && drawerLayout.isDrawerOpen(drawer); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            topics.getWindow().getDecorView().draw(frame);
        }
        assertFalse(drawerLayout.isDrawerOpen(drawer));

        WebView web = topics.findViewById(R.id.tv_dorbeno_text);
        shadowOf(topics).clickMenuItem(R.id.inc_dorbeno_text_size);
        // Zoom moves in steps of 10 from 100: one increase gives 110, and two decreases from there
        // give 90.
        assertEquals(110, web.getSettings().getTextZoom());
        shadowOf(topics).clickMenuItem(R.id.dec_dorbeno_text_size);
        shadowOf(topics).clickMenuItem(R.id.dec_dorbeno_text_size);
        assertEquals(90, web.getSettings().getTextZoom());
        // with a second reader open, the size items still change this reader's page
        DorbenoActivity other = Robolectric.buildActivity(DorbenoActivity.class).setup().get();
        shadowOf(topics).clickMenuItem(R.id.inc_dorbeno_text_size);
        // From 90, one increase returns this reader to 100, and the newly built reader also reads
        // 100.
        assertEquals(100, web.getSettings().getTextZoom());
        assertEquals(100, ((WebView) other.findViewById(R.id.tv_dorbeno_text)).getSettings().getTextZoom());
    }

    @Test
    public void darkThemeDrawsTheTopicTextWhite() {
        // commit writes synchronously, so the preference is in place before the activity's setup
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("dark_theme", true).commit();
        DorbenoActivity topics = Robolectric.buildActivity(DorbenoActivity.class).setup().get();
        assertTrue(page(topics).startsWith("<font color='white'>"));
    }

    /**
     * Builds a fresh MainActivity on each call, clicks the given side-menu position and drains the
     * looper so the chosen section is shown.
     */
    private static MainActivity openSection(int position) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ListView) main.findViewById(R.id.list_slidermenu)).performItemClick(null, position, position);
        idle();
        return main;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void helpPagesShowTextsPicturesAndADotForTheCurrentPage() {
        MainActivity main = openSection(6);
        ViewPager pager = main.findViewById(R.id.pager);
        String[] texts = main.getResources().getStringArray(R.array.help_fragment_text);
        // Five help pages; the first has text but no picture, and every later page has a drawable.
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < texts.length; i++) {
            View page = (View) pager.getAdapter().instantiateItem(pager, i);
            assertEquals(texts[i], ((TextView) page.findViewById(R.id.help_desctiption)).getText().toString());
            ImageView image = page.findViewById(R.id.help_image);
            if (i == 0) {
                assertNull(image.getDrawable());
            } else {
                assertNotNull(image.getDrawable());
            }
        }

        View indicator = main.findViewById(R.id.indicator);
        layout(main);
        pager.setCurrentItem(2);
        idle();
        Bitmap dots = Bitmap.createBitmap(indicator.getWidth(), indicator.getHeight(), Bitmap.Config.ARGB_8888);
        indicator.draw(new Canvas(dots));
        // The check treats the indicator as five dots spaced step apart (12 dp in pixels) and
        // centred in its width, so the first dot sits at left and page 2's dot at left + 2·step;
        // at density 2.0, for example, step is 24 px and the filled pixel is read 48 px right of
        // left.
        float step = 12 * main.getResources().getDisplayMetrics().density;
        float left = (indicator.getWidth() - step * 4) / 2;
        int y = indicator.getHeight() / 2;
        int filled = main.getColor(R.color.md_blue_800);
        assertEquals(filled, dots.getPixel((int) (left + 2 * step), y));
        // The first dot's centre must not have the filled colour, so only the current page's dot
        // is expected to be filled.
        assertNotEquals(filled, dots.getPixel((int) left, y));
    }

    private static Uri opened(Activity activity) {
        // Each call consumes one queued intent, so after two clicks the second call reads the
        // second click's intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getData();
    }

    @Test
    public void aboutOpensTheSiteAndThePrivacyPolicy() {
        MainActivity main = openSection(7);
        assertEquals("О приложении", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        main.findViewById(R.id.textViewAboutApp).performClick();
        assertEquals(Uri.parse("http://app-developer.example/"), opened(main));
        main.findViewById(R.id.btn_privacy_policy).performClick();
        assertEquals(Uri.parse(main.getString(R.string.privacy_policy_link)), opened(main));
    }

    @Test
    public void noAdsNoticeOpensThePremiumVersionOnEachScreen() {
        // Declared outside the loop so the two later screens compare against the link read on the
        // last main screen.
        Uri premium = null;
        for (int section : new int[]{0, 1, 2, 3}) {
            MainActivity main = openSection(section);
            premium = Uri.parse(main.getString(R.string.premium_version_link));
            main.findViewById(R.id.tv_ads_without_wifi).performClick();
            assertEquals(premium, opened(main));
            // no ad is filled, so the banner hides
            assertEquals(View.GONE, main.findViewById(R.id.adView).getVisibility());
        }
        // OneWordActivity receives its word through an extra keyed by WordDetail's canonical class
        // name.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OneWordActivity.class).putExtra(
                WordDetail.class.getCanonicalName(), new WordDetail("нан", "хлеб", null, null, 9, 1L));
        Activity[] screens = {Robolectric.buildActivity(OneWordActivity.class, intent).setup().get(),
                Robolectric.buildActivity(DorbenoActivity.class).setup().get()};
        for (Activity screen : screens) {
            // Drains posted work, including the ad view's failed load, before the notice is
            // clicked.
            idle();
            screen.findViewById(R.id.tv_ads_without_wifi).performClick();
            assertEquals(premium, opened(screen));
        }
    }
}
