/*
 * Turns each cursor row into a HistoryListItemView. newView creates an empty view, and bindView
 * hands it the cursor, already positioned on the row, so the view fills itself in.
 */
package app.cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;

import androidx.cursoradapter.widget.CursorAdapter;

import app.ui.words.HistoryListItemView;

public class HistoryItemCursorAdapter extends CursorAdapter {
    public HistoryItemCursorAdapter(final Context context, final Cursor c) {
        super(context, c);
    }
    @Override
    public void bindView(final View view, final Context ctx, final Cursor cursor) {
        ((HistoryListItemView) view).bind(cursor);
    }
    @Override
    public View newView(final Context ctx, final Cursor c, final ViewGroup parent) {
        return new HistoryListItemView(ctx);
    }
}
