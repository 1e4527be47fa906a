/*
 * Shows the user's lookup history in a list fed by a cursor over
 * DictionaryProvider.historyUri, and opens a tapped entry in OneWordActivity. onCreate() creates
 * the adapter and calls initLoader with id 1. onCreateLoader builds the query, sorted by the stored
 * history sort type, and onLoadFinished hands each result to the adapter, while onLoaderReset hands
 * it null. The options menu either switches the sort, saving the choice before calling restartLoader with
 * the same id, or deletes the history. A banner ad and a link to the premium version share the
 * layout.
 */
package app.dictionary.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import app.dictionary.library.data.SearchSortPrefs;
import app.dictionary.library.data.WordDetail;
import app.dictionary.library.fragment.BaseFragment;
import app.dictionary.library.util.SortModes;
import app.cursor.HistoryItemCursorAdapter;
import app.ui.words.HistoryListItemView;
import com.ralbetra.kgrudictionaryfree.R;
import com.ralbetra.kgrudictionaryfree.activity.OneWordActivity;
import com.ralbetra.kgrudictionaryfree.system.DictionaryProvider;

public class HistoryFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener {
    private HistoryItemCursorAdapter adapter;
    private ListView listView;
    /**
     * Holds the last sort type read from SearchSortPrefs. Both onCreateLoader and
     * onCreateOptionsMenu overwrite it from preferences, so it only mirrors stored state.
     */
    private String sortType;
    /**
     * ORDER BY clause given to the loader. If the stored sort type matches neither mode, it keeps
     * its previous value, which is null before the first match.
     */
    private String orderBy;
    private AdView adView;
    private RelativeLayout adsLayout;
    private TextView adsWithoutWifiText;

    private Cursor cursor;

    /**
     * Time of the most recent item tap in milliseconds, passed to WordDetail as its last argument.
     */
    private long lastClickTime;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so its root takes no layout params from the
        // container.
        View view = inflater.inflate(R.layout.fragment_history, null);
        listView = view.findViewById(R.id.history_list);
        adsWithoutWifiText = view.findViewById(R.id.tv_ads_without_wifi);
        adsLayout = view.findViewById(R.id.relativeLayout);
        listView.setOnItemClickListener(this);
        // Relies on onCreate() having already set adapter; otherwise the list is given null.
        listView.setAdapter(adapter);
        adsWithoutWifiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is attached only to tv_ads_without_wifi, so this check passes for
                // every click it receives. The link comes from the premium_version_link string
                // resource and is opened with ACTION_VIEW.
                if (v.getId() == R.id.tv_ads_without_wifi) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.premium_version_link)));
                    startActivity(intent);
                } else {
                    return;
                }
            }
        });

        // A layout without R.id.adView makes findViewById return null and loadAd throw. The catch
        // lets onCreateView still return the list.
        try {
            adView = view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (NullPointerException e) {
            // layout without an ad view
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        setTitle(R.string.history_fragment_title);
        // SOFT_INPUT_STATE_ALWAYS_HIDDEN hides the soft keyboard whenever this window takes focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // A failed load sets the banner to GONE so it takes no space in the layout, and the onAdLoaded()
        // override sets it VISIBLE again.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passes null to the adapter, the counterpart of onLoadFinished, which passes the new
        // cursor.
        adapter.swapCursor(null);
    }

    @Override
    public Loader<Cursor> onCreateLoader(
            int id, Bundle args) {
        // The sort type is re-read from preferences on every call, so a choice saved in
        // onOptionsItemSelected is what this query uses.
        sortType = SearchSortPrefs.getHistorySortType(getContext());

        // DATE gives "history_time DESC", newest lookup first. ALPHABETICAL gives "word ASC".
        if (sortType.contentEquals(SortModes.DATE)) {
            orderBy = "history_time DESC";
        } else if (sortType.contentEquals(SortModes.ALPHABETICAL)) {
            orderBy = "word ASC";
        }

        // Projection, selection and selection args are all null, so every column of every history
        // row is requested.
        return new CursorLoader(
                getActivity(),
                DictionaryProvider.historyUri,
                null,
                null,
                null,
                orderBy
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.history_menu, menu);
        // The checked item comes from the stored preference, so the menu agrees with what
        // onCreateLoader sorts by. An unknown sort type returns early and leaves both items unchecked.
        sortType = SearchSortPrefs.getHistorySortType(getContext());

        int currentId;
        if (sortType.contentEquals(SortModes.DATE)) {
            currentId = R.id.sort_history_by_date;
        } else if (sortType.contentEquals(SortModes.ALPHABETICAL)) {
            currentId = R.id.sort_history_by_alphabetical;
        } else {
            return;
        }

        menu.findItem(currentId).setChecked(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getParentFragmentManager().popBackStack();
                return true;

            case R.id.sort_history_by_date:
                // The preference is written first because onCreateLoader takes its order from the
                // stored value, not from this handler. restartLoader then gets the same id 1 that onCreate()
                // passes to initLoader.
                SearchSortPrefs.setHistorySortType(getContext(), SortModes.DATE);
                getLoaderManager().restartLoader(1, null, this);
                item.setChecked(true);
                return true;
            case R.id.sort_history_by_alphabetical:
                SearchSortPrefs.setHistorySortType(getContext(), SortModes.ALPHABETICAL);
                getLoaderManager().restartLoader(1, null, this);
                item.setChecked(true);
                return true;
            case R.id.trash:
                // Null selection and null args put no filter on the delete, so the request covers
                // the whole history URI.
                getActivity().getContentResolver().delete(DictionaryProvider.historyUri, null, null);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Id 1 must match the id the sort handlers in onOptionsItemSelected pass to restartLoader.
        getLoaderManager().initLoader(1, null, this);

        // The adapter starts with no cursor and receives one in onLoadFinished.
        adapter = new HistoryItemCursorAdapter(getActivity(), null);
        setHasOptionsMenu(true); // Options menu has something to do with the fragment
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        this.cursor = cursor;
        adapter.swapCursor(cursor);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The tap time also becomes the timestamp carried in WordDetail.
        lastClickTime = System.currentTimeMillis();

        // Writes 1 under key one_word_ads_pref in the preference file of the same name. commit()
        // stores it synchronously, so the value is persisted before OneWordActivity is started.
        SharedPreferences adsPref = getActivity().getSharedPreferences("one_word_ads_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = adsPref.edit();
        editor.putInt("one_word_ads_pref", 1);
        editor.commit();

        // The cast requires every row view to be a HistoryListItemView. Word, definition and check
        // state are read from the tapped row view, not from the cursor.
        HistoryListItemView view = (HistoryListItemView) v;
        WordDetail wordDetail = new WordDetail(
                view.getWord(),
                view.getDefinition(),
                null,
                view.getHistoryCheckState(),
                view.getId(), lastClickTime
        );
        Intent intent = new Intent(getActivity(), OneWordActivity.class);
        // The WordDetail is stored under its class's canonical name as the extra key, so the
        // receiving side must read it with that same key.
        intent.putExtra(WordDetail.class.getCanonicalName(), wordDetail);
        startActivity(intent);
    }
}
