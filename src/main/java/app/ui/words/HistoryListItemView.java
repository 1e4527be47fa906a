/*
 * Shows one history entry as a list row. The constructor inflates a row layout and caches its
 * child views; bind copies the cursor's current row (id, history state, history word id, word,
 * definition) into fields, fills the views, sizes the word text from a stored preference and picks
 * a language icon by id. The getters return those copies, so they hold even after the cursor
 * moves.
 */
package app.ui.words;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbetra.kgrudictionaryfree.R;

import app.dictionary.library.util.CursorUtils;

public class HistoryListItemView extends LinearLayout {

    private final TextView text;
    private Cursor cursor;
    private String historyCheckState;
    private int historyWordsId;
    private int id;
    private String word;
    private String definition;
    private TextView wordText;
    private ImageView languageListIcon;


    public HistoryListItemView(Context context) {
        super(context);

        LinearLayout.inflate(context, R.layout.words_list_item, this);
        wordText = findViewById(R.id.word);
        languageListIcon = findViewById(R.id.language_list_icon);
        this.text = findViewById(R.id.word_definition);
    }

    public void bind(Cursor item) {
        this.cursor = item;
        id = CursorUtils.getId(cursor);
        historyCheckState = CursorUtils.getHistoryCheckState(cursor);
        historyWordsId = CursorUtils.getHistoryWordsId(cursor);
        word = CursorUtils.getWord(cursor);
        wordText.setText(word);
        // The preference is stored as text; with nothing saved it falls back to "16", giving 16f,
        // while a saved value that is not a number makes Float.valueOf throw
        // NumberFormatException.
        Float textSize = Float.valueOf(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("text_list_preference", "16"));
        wordText.setTextSize(textSize);
        // entries up to this id get the Kyrgyz icon, the rest the Russian one
        if (id <= 34353) {
            languageListIcon.setImageResource(R.mipmap.kg_lang_list_picture);
        } else languageListIcon.setImageResource(R.mipmap.ru_lang_list_picture);
        definition = CursorUtils.getDefinition(cursor);
        this.text.setText(definition);
    }

    /**
     * Overrides View.getId, so callers get the bound row id instead of any id set on the view.
     */
    @Override
    public int getId() {
        return id;
    }

    public int getHistoryWordsId() {
        return historyWordsId;
    }

    public String getWord() {
        return word;
    }

    public String getDefinition() {
        return definition;
    }

    public String getHistoryCheckState() {
        return historyCheckState;
    }

}
