/*
 * Maps cursor rows to PersonalWordListItemView rows. newView makes the view, and bindView casts it
 * back and lets it read its fields from the cursor at the current row.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import app.ui.words.PersonalWordListItemView;

public class PersonalWordCursorAdapter extends CursorAdapter {
    public PersonalWordCursorAdapter(final Context context, final Cursor c) {
        super(context, c);
    }
    @Override
    public void bindView(final View view, final Context ctx, final Cursor cursor) {
        ((PersonalWordListItemView) view).bind(cursor);
    }
    @Override
    public View newView(final Context ctx, final Cursor c, final ViewGroup parent) {
        return new PersonalWordListItemView(ctx);
    }
}
