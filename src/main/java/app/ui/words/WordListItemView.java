/*
 * Shows one dictionary word with its favorites state as a list row, using the same row layout as
 * the history rows. bind copies the cursor's current id, favorites state, word and definition into
 * fields, fills the text views, picks the language icon by id and applies the stored text size;
 * the getters return those copied values, so they stay correct after the cursor moves.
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

public class WordListItemView extends LinearLayout {

    private final TextView text;
    private Cursor cursor;
    private String word;
    private String favoritesCheckState;
    private int id;
    private String definition;
    private TextView wordText;
    private ImageView languageListIcon;


    public WordListItemView(Context context) {
        super(context);

        LinearLayout.inflate(context, R.layout.words_list_item, this);
        wordText = findViewById(R.id.word);
        languageListIcon = findViewById(R.id.language_list_icon);
        this.text = findViewById(R.id.word_definition);
    }

    public void bind(Cursor item) {
        this.cursor = item;
        id = CursorUtils.getId(cursor);
        favoritesCheckState = CursorUtils.getFavoritesCheckState(cursor);
        word = CursorUtils.getWord(cursor);
        wordText.setText(word);
        // Parses the stored text-size preference, defaulting to "16" (16f, applied in sp by
        // setTextSize); a stored value that is not a number throws NumberFormatException here.
        Float textSize = Float.valueOf(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("text_list_preference", "16"));
        // entries up to this id get the Kyrgyz icon, the rest the Russian one
        if (id <= 34353) {
            languageListIcon.setImageResource(R.mipmap.kg_lang_list_picture);
        } else languageListIcon.setImageResource(R.mipmap.ru_lang_list_picture);
        wordText.setTextSize(textSize);
        definition = CursorUtils.getDefinition(cursor);
        this.text.setText(definition);
    }

    @Override
    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public String getDefinition() {
        return definition;
    }

    public String getFavoritesCheckState() {
        return favoritesCheckState;
    }

}
