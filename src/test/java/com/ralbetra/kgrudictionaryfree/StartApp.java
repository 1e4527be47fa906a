/*
 * Builds MainActivity through its whole lifecycle under Robolectric and waits until the word list
 * shows at least one word. It then prints the toolbar title and every row that has a word view.
 * Last, it draws the entire window into a bitmap and writes that bitmap out as a PNG. Native
 * graphics mode makes the drawing produce real pixels, and the qualifiers give the window a fixed
 * size and density.
 */
package com.ralbetra.kgrudictionaryfree;

import static com.ralbetra.kgrudictionaryfree.TestSupport.waitUntil;
import static com.ralbetra.kgrudictionaryfree.TestSupport.words;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.ralbetra.kgrudictionaryfree.activity.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start command, left out of the test run (no test name pattern matches it): it
 * launches MainActivity under Robolectric, the host here, prints the toolbar title and the rows
 * of the word list, and saves a PNG of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = main.findViewById(R.id.words_list);
        // The list fills from a background query, so rows are read only after waitUntil sees a
        // word; if none appears within its rounds, it fails with an AssertionError.
        waitUntil(() -> !words(list).isEmpty());
        System.out.println("Title: " + ((Toolbar) main.findViewById(R.id.toolbar)).getTitle());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView word = row.findViewById(R.id.word);
            // Rows without a word view, such as footers, are skipped.
            if (word != null) {
                TextView definition = row.findViewById(R.id.word_definition);
                System.out.println(word.getText() + " — " + definition.getText());
            }
        }
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out width and height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png").getAbsoluteFile();
        // Creates target/screenshots when it is absent, and try-with-resources closes the stream
        // even if compress throws.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Screenshot: " + out);
    }
}
