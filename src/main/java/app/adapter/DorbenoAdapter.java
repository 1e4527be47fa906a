/*
 * Shows a list of DorbenoItem rows, each as a title and a counter text, in a dark or light row
 * layout chosen by a stored boolean preference. The list passed in is kept by reference and read
 * on every count, item and view request.
 */
package app.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ralbetra.kgrudictionaryfree.R;
import app.model.DorbenoItem;
import app.dictionary.library.util.PrefKeys;

import java.util.ArrayList;

/**
 * List adapter for dorbeno rows; the row layout is chosen by the dark theme preference.
 */
public class DorbenoAdapter extends BaseAdapter {
    private Context context;
    private ArrayList<DorbenoItem> items;

    public DorbenoAdapter(Context context, ArrayList<DorbenoItem> items) {
        this.context = context;
        this.items = items;
    }
    /**
     * Reads the default shared preferences on each call. A missing key counts as false, so the
     * light layout is used.
     */
    boolean isDarkThemeEnabled() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        return pref.getBoolean(PrefKeys.DARK_THEME, false);
    }
    @Override
    public int getCount() {
        return items.size();
    }
    @Override
    public Object getItem(int i) {
        return items.get(i);
    }
    @Override
    public long getItemId(int i) {
        // The id is just the position, so ids shift when the list changes.
        return i;
    }
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View v = view;
        if (view == null) {
            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The theme is checked only when a new row is inflated, so recycled rows keep the
            // layout they were created with.
            v = layoutInflater.inflate(isDarkThemeEnabled() ? R.layout.drawer_dorbeno_list_item_dark : R.layout.drawer_dorbeno_list_item, null);
        }
        TextView counter = v.findViewById(R.id.counter);
        TextView title = v.findViewById(R.id.title);
        title.setText(items.get(i).getTitle());
        counter.setText(items.get(i).getCounter());
        return v;
    }
}
