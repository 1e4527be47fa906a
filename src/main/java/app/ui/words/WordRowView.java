/*
 * Shows one dictionary word with its words check state. The constructor inflates the row layout
 * and looks up its three child views; bind then stores the cursor's current id, check state, word
 * and definition, sets the texts, scales the word text from the preference and chooses the icon
 * from the stored id. Callers read the copied values through the getters rather than the cursor.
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

/**
 * A dictionary row built from the word list's cursor, sharing the layout of the other word rows.
 */
public class WordRowView extends LinearLayout {

    private final TextView definitionView;
    private Cursor cursor;
    private String word;
    private String wordsCheckState;
    private int wordId;
    private String definition;
    private TextView wordText;
    private ImageView languageListIcon;


    public WordRowView(Context context) {
        super(context);

        LinearLayout.inflate(context, R.layout.words_list_item, this);
        wordText = findViewById(R.id.word);
        languageListIcon = findViewById(R.id.language_list_icon);
        this.definitionView = findViewById(R.id.word_definition);
    }

    public void bind(Cursor item) {
        this.cursor = item;
        wordId = CursorUtils.getId(cursor);
        wordsCheckState = CursorUtils.getWordsCheckState(cursor);
        word = CursorUtils.getWord(cursor);
        wordText.setText(word);
        // A missing preference yields "16" and so 16f; any saved value must parse as a float or
        // this line throws NumberFormatException.
        Float textSize = Float.valueOf(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("text_list_preference", "16"));
        wordText.setTextSize(textSize);
        // entries up to this id get the Kyrgyz icon, the rest the Russian one
        if (wordId <= 34353) {
            languageListIcon.setImageResource(R.mipmap.kg_lang_list_picture);
        } else languageListIcon.setImageResource(R.mipmap.ru_lang_list_picture);
        definition = CursorUtils.getDefinition(cursor);
        this.definitionView.setText(definition);
    }

    /**
     * Returns wordId in place of the view's own id.
     */
    @Override
    public int getId() {
        return wordId;
    }

    public String getWord() {
        return word;
    }

    public String getWordsCheckState() {
        return wordsCheckState;
    }

    public String getDefinition() {
        return definition;
    }

}
