/*
 * Turns each cursor row into a WordListItemView. newView creates the view, and bindView passes it
 * the cursor positioned on that row so the view reads its own columns.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import app.ui.words.WordListItemView;

public class WordItemCursorAdapter extends CursorAdapter {
    public WordItemCursorAdapter(final Context context, final Cursor c) {
        super(context, c);
    }
    @Override
    public void bindView(final View view, final Context ctx, final Cursor cursor) {
        ((WordListItemView) view).bind(cursor);
    }
    @Override
    public View newView(final Context ctx, final Cursor c, final ViewGroup parent) {
        return new WordListItemView(ctx);
    }
}
