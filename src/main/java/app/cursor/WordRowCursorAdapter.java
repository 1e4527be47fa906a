/*
 * Maps cursor rows to WordRowView rows. newView supplies the view type that bindView later casts
 * to and binds from the cursor at the current row.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import app.ui.words.WordRowView;

public class WordRowCursorAdapter extends CursorAdapter {
    public WordRowCursorAdapter(final Context context, final Cursor c) {
        super(context, c);
    }
    @Override
    public void bindView(final View view, final Context ctx, final Cursor cursor) {
        ((WordRowView) view).bind(cursor);
    }
    @Override
    public View newView(final Context ctx, final Cursor c, final ViewGroup parent) {
        return new WordRowView(ctx);
    }
}
