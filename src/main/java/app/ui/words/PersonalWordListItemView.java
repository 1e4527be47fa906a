/*
 * Shows one personal word as a list row: the constructor inflates its own row layout and keeps the
 * word and definition views, and bind copies the cursor's current row id, word and definition into
 * fields, displays them and sizes the word from the stored text-size preference.
 */
package app.ui.words;

import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralbetra.kgrudictionaryfree.R;

import app.dictionary.library.util.CursorUtils;

public class PersonalWordListItemView extends LinearLayout {

    private final TextView personalDefinition;
    private Cursor cursor;
    private String favoritesCheckState;
    private int id;
    private String word;
    private TextView personalWord;
    private String personalDefinitionString;


    public PersonalWordListItemView(Context context) {
        super(context);

        // Inflating into this view has to come before the findViewById calls, which only search
        // children already added.
        LinearLayout.inflate(context, R.layout.personal_words_list_item, this);
        personalWord = findViewById(R.id.personal_word);
        personalDefinition = findViewById(R.id.personal_word_definition);
    }

    public void bind(Cursor item) {
        this.cursor = item;
        id = CursorUtils.getId(cursor);
        word = CursorUtils.getWord(cursor);
        personalWord.setText(word);
        Float textSize = Float.valueOf(PreferenceManager.getDefaultSharedPreferences(getContext()).getString("text_list_preference", "16"));
        personalWord.setTextSize(textSize);
        personalDefinitionString = CursorUtils.getDefinition(cursor);
        personalDefinition.setText(personalDefinitionString);
    }

    /**
     * Returns the bound database id, hiding the view id that View.getId would give.
     */
    @Override
    public int getId() {
        return id;
    }

    public String getWord() {
        return word;
    }

    public String getDefinition() {
        return personalDefinitionString;
    }

    public String getFavoritesCheckState() {
        return favoritesCheckState;
    }

}
