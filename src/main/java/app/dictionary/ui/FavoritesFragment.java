package app.dictionary.ui;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralbetra.kgrudictionaryfree.R;
import com.ralbetra.kgrudictionaryfree.activity.MainActivity;
import com.ralbetra.kgrudictionaryfree.activity.OneWordActivity;
import com.ralbetra.kgrudictionaryfree.system.DictionaryProvider;

import app.dictionary.library.data.SearchSortPrefs;
import app.dictionary.library.data.WordDetail;
import app.dictionary.library.fragment.BaseFragment;
import app.dictionary.library.util.CursorUtils;
import app.dictionary.library.util.SortModes;
import app.cursor.WordItemCursorAdapter;
import app.ui.words.WordListItemView;

/**
 * Lists favorite words from the provider through loader id 1, sorted by the saved sort mode, and
 * deletes them from the context menu or a long-press dialog.
 */
public class FavoritesFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    private WordItemCursorAdapter adapter;
    private Cursor cursor;
    private String sortMode;
    private String sortClause;
    private ListView favoritesList;
    private AdView adView;
    /**
     * Time of the last item tap; it is passed into WordDetail.
     */
    private long clickTime;
    private int selectedId;
    private TextView adsWithoutWifiText;
    private Button deleteButton;
    private Button cancelButton;
    private Dialog deleteDialog;
    private RelativeLayout rootLayout;
    @Override
    public void configureScreen() {
        super.configureScreen();
        // screen title, ad banner, and other ui configuration logic
        setTitle(R.string.favorites_fragment_title);
        // Keeps the keyboard hidden on this screen.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Ad banner is hidden when an ad fails to load and shown again once one is loaded
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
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
    public View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, null);
        favoritesList = view.findViewById(R.id.favorites_list);
        adsWithoutWifiText = view.findViewById(R.id.tv_ads_without_wifi);
        rootLayout = view.findViewById(R.id.relativeLayout);
        adsWithoutWifiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_ads_without_wifi) {
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    Uri primaryLink = Uri.parse(getResources().getString(R.string.premium_version_link));
                    i.setData(primaryLink);
                    startActivity(i);
                }
            }
        });
        favoritesList.setOnItemClickListener(this);
        favoritesList.setOnItemLongClickListener(this);
        // adapter is created in initialize, which must run before this so the list gets a non-null
        // adapter.
        favoritesList.setAdapter(adapter);
        // If the layout has no adView, loadAd throws NullPointerException, which is swallowed so
        // the screen still opens without ads.
        try {
            // AdMob Ad banner.
            adView = view.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (NullPointerException e) {
        }
        return view;
    }
    /**
     * Instantiate and return a new Loader for the given ID.
     * @param id   The ID whose loader is to be created.
     * @param args Any arguments supplied by the caller.
     * @return Return a new Loader instance that is ready to start loading.
     */
    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Maps the saved sort mode to an ORDER BY clause. For any other mode, sortClause keeps its
        // previous value, or null on first load, which means provider default order.
        if ((sortMode = SearchSortPrefs.getSortMode(getContext())).contentEquals(SortModes.DATE)) {
            sortClause = "favorites_time DESC";
        } else if (sortMode.contentEquals(SortModes.ALPHABETICAL)) {
            sortClause = "word ASC";
        }
        return new CursorLoader(getActivity(), DictionaryProvider.favoritesUri, null, null, null,
                sortClause);
    }
    @Override
    public void createOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.createOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.favorites_menu, menu);
        //check the menu item of the saved sort mode
        if ((sortMode = SearchSortPrefs.getSortMode(getContext())).contentEquals(SortModes.DATE)) {
            final MenuItem sortByDateItem = menu.findItem(R.id.sort_favorites_by_date);
            sortByDateItem.setChecked(true);
        } else if (sortMode.contentEquals(SortModes.ALPHABETICAL)) {
            final MenuItem sortByAlphabetical = menu.findItem(R.id.sort_favorites_by_alphabetical);
            sortByAlphabetical.setChecked(true);
        }
    }
    /**
     * Called when a previously created loader is being reset, and thus making its data
     * unavailable. The application should at this point remove any references it has to the
     * Loader's
     * data.
     * @param loader The Loader that is being reset.
     */
    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Drops the adapter's reference to the old cursor so it is not used after the loader
        // closes it.
        adapter.swapCursor(null);
    }
    /**
     * Called when a previously created loader has finished its load.
     * @param loader The Loader that has finished.
     * @param data   The data generated by the Loader.
     */
    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        // Kept so the delete handlers can read the id of the pressed row.
        cursor = data;
        adapter.swapCursor(data);
    }
    @Override
    public boolean onContextDelete(final MenuItem item) {
        boolean categoryHandler;
        switch (item.getItemId()) {
            // 2 is the id of the delete item added in onCreateContextMenu; both must change
            // together.
            case 2:
                // Reads the id at the cursor's current position, which need not be the row the
                // menu was opened on.
                selectedId = CursorUtils.getId(cursor);
                // Removes the favorite row, then clears check_state in the dictionary and
                // history_check_state in history for the same _id so the other lists stop showing
                // it as a favorite.
                getActivity().getContentResolver().delete(DictionaryProvider.favoritesUri,
                        "_id=?", new String[]{String.valueOf(selectedId)});
                ContentValues cv = new ContentValues();
                cv.put("check_state", "false");
                getActivity().getContentResolver().update(DictionaryProvider.dictionaryUri, cv,
                        "_id=?", new String[]{String.valueOf(selectedId)});
                //also fix history items if was both in history and favorites
                ContentValues history_cv = new ContentValues();
                history_cv.put("history_check_state", "false");
                getActivity().getContentResolver().update(DictionaryProvider.historyUri, history_cv,
                        "_id=?", new String[]{String.valueOf(selectedId)});
                categoryHandler = true;
                break;
            default:
                categoryHandler = super.onContextDelete(item);
                break;
        }
        return categoryHandler;
    }
    @Override
    public boolean handleOptionsItem(final MenuItem item) {
        boolean retValue;
        switch (item.getItemId()) {
            case android.R.id.home:
                getHostActivity().onBackPressed();
                retValue = true;
                break;
            case R.id.sort_favorites_by_alphabetical: {
                // set preference by which the list was sorted
                SearchSortPrefs.setSortMode(getContext(), SortModes.ALPHABETICAL);
                // reload the list with the new sort order
                getLoaderManager().restartLoader(1, null, this);
                item.setChecked(true);
                retValue = true;
            }
            break;
            case R.id.sort_favorites_by_date: {
                SearchSortPrefs.setSortMode(getContext(), SortModes.DATE);
                getLoaderManager().restartLoader(1, null, this);
                item.setChecked(true);
                retValue = true;
            }
            break;
            default:
                retValue = super.handleOptionsItem(item);
                break;
        }
        return retValue;
    }
    @Override
    public void initialize(final Bundle savedState) {
        super.initialize(savedState);
        //start the favorites loader
        getLoaderManager().initLoader(1, null, this);
        // The adapter starts without a cursor; onLoadFinished supplies one.
        adapter = new WordItemCursorAdapter(getActivity(), null);
        setHasOptionsMenu(true);
    }
    /**
     * Called when a context menu for one of the views is going to be created.
     * @param menu     The context menu that is being built.
     * @param v        The view for that the context menu is going to be built.
     * @param menuInfo Extra information about the item for which the context menu
     */
    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View v, final ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle("Удаление из избранного");
        // Item id 2 is the one onContextDelete handles.
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.fav_context_menu_delete);
    }
    /**
     * Callback method to be invoked when an item in this AdapterView has
     * been clicked.
     * <p>
     * Implementers can call getItemAtPosition(position) if they need to access the
     * data associated with the selected item.
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked.
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        clickTime = System.currentTimeMillis();
        //flag read by the ad check of the one word screen
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("one_word_ads_pref",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("one_word_ads_pref", 1);
        editor.commit();
        // passing ids from selected list cursor item
        WordListItemView itemTappedView = (WordListItemView) view;
        final WordDetail wordDetail = new WordDetail(itemTappedView.getWord(), itemTappedView.getDefinition(),
                null, itemTappedView.getFavoritesCheckState(),
                itemTappedView.getId(), clickTime);
        final Intent intentWordDetail = new Intent(getActivity(), OneWordActivity.class);
        intentWordDetail.putExtra(WordDetail.class.getCanonicalName(), wordDetail);
        startActivity(intentWordDetail);
    }
    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        deleteDialog = new Dialog(getActivity());
        deleteDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Older APIs get a different dialog layout.
        if (MainActivity.isLegacyApi()) {
            deleteDialog.setContentView(R.layout.low_api_dialog_delete_favorite_word);
        } else {
            deleteDialog.setContentView(R.layout.dialog_delete_favorite_word);
        }
        deleteButton = deleteDialog.findViewById(R.id.btn_fav_delete);
        cancelButton = deleteDialog.findViewById(R.id.btn_fav_delete_dialog_disagree);
        deleteDialog.show();
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Reads the long-pressed row, not whichever row the list bound last.
                cursor.moveToPosition(position);
                selectedId = CursorUtils.getId(cursor);
                // Same three-step delete as onContextDelete; keep both in sync.
                getActivity().getContentResolver().delete(DictionaryProvider.favoritesUri,
                        "_id=?", new String[]{String.valueOf(selectedId)});
                ContentValues cv = new ContentValues();
                cv.put("check_state", "false");
                getActivity().getContentResolver().update(DictionaryProvider.dictionaryUri, cv,
                        "_id=?", new String[]{String.valueOf(selectedId)});
                //also fix history items if was both in history and favorites
                ContentValues history_cv = new ContentValues();
                history_cv.put("history_check_state", "false");
                getActivity().getContentResolver().update(DictionaryProvider.historyUri, history_cv,
                        "_id=?", new String[]{String.valueOf(selectedId)});
                deleteDialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteDialog.dismiss();
            }
        });
        // Returning true consumes the long press so no click or context menu follows.
        return true;
    }
}
