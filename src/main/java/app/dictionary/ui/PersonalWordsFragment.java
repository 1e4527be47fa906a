/*
 * Lists the user's own words from DictionaryProvider.personalUri and lets the user
 * add, edit and delete them through dialogs. onCreate() creates the adapter and calls initLoader with id 1.
 * onCreateLoader builds the query sorted by the stored personal-words sort type, and
 * onLoadFinished keeps the latest cursor in a field and hands it to the adapter. The floating button
 * opens the add dialog, a long press opens an edit/delete dialog, and the context menu offers a
 * delete; all of these write through the content resolver. Dialog views live in shared fields that
 * showWordDialog replaces each time, so listeners must be attached after it runs.
 */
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import app.dictionary.library.data.SearchSortPrefs;
import app.dictionary.library.data.WordDetail;
import app.dictionary.library.fragment.BaseFragment;
import app.dictionary.library.util.SortModes;
import app.dictionary.library.util.CursorUtils;
import app.cursor.PersonalWordCursorAdapter;
import app.ui.words.PersonalWordListItemView;
import com.ralbetra.kgrudictionaryfree.R;
import com.ralbetra.kgrudictionaryfree.activity.MainActivity;
import com.ralbetra.kgrudictionaryfree.activity.OneWordActivity;
import com.ralbetra.kgrudictionaryfree.system.DictionaryProvider;

public class PersonalWordsFragment extends BaseFragment implements
    LoaderManager.LoaderCallbacks<Cursor>, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private View rootView;
    /**
     * Only one dialog is tracked at a time. Opening a new one overwrites this reference, and every
     * dismiss() acts on whichever dialog was opened last.
     */
    private Dialog dialog;
    private ListView listView;
    private String sortType;
    private String orderBy;

    /**
     * Latest cursor from onLoadFinished. The edit and delete handlers move it to the long-pressed
     * row and read its id, word and definition through CursorUtils.
     */
    private Cursor cursor;
    private PersonalWordCursorAdapter adapter;

    /**
     * Views of the add/edit dialog, reassigned by every call to showWordDialog.
     */
    private EditText wordEdit;
    private EditText definitionEdit;
    private Button confirmButton;
    /**
     * cancelButton is shared by the add/edit dialog and the long-press dialog. Each one assigns it
     * before adding its own listener.
     */
    private Button cancelButton;
    /**
     * Milliseconds, set when the add/edit dialog opens or when an item is tapped. An insert stores
     * it as history_time.
     */
    private long timestamp;

    /**
     * Row values copied from the cursor when a long-press edit starts. selectedId is also the key
     * used for update and delete.
     */
    private int selectedId;
    private String selectedWord;
    private String selectedDefinition;

    private Button editButton;
    private Button deleteButton;

    private AdView adView;
    private RelativeLayout adsLayout;
    private TextView adsWithoutWifiText;

    @Override
    public void onResume() {
        super.onResume();

        setTitle(R.string.personal_words_fragment_title);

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

        // Hides the soft keyboard whenever this window takes focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup parent,
            Bundle savedInstanceState
    ) {
        // The layout is inflated with no parent, so its root takes no layout params from the
        // container.
        rootView = inflater.inflate(R.layout.fragment_personal_words, null);
        listView = rootView.findViewById(R.id.personal_words_list);
        adsWithoutWifiText = rootView.findViewById(R.id.tv_ads_without_wifi);
        adsLayout = rootView.findViewById(R.id.relativeLayout);
        adsWithoutWifiText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_ads_without_wifi) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.premium_version_link)));
                    startActivity(intent);
                } else {
                    return;
                }
            }
        });
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // Relies on onCreate() having already created adapter; otherwise the list is given null.
        listView.setAdapter(adapter);

        // Without R.id.adView, findViewById returns null and loadAd throws. The catch lets the
        // rest of the view setup continue.
        try {
            adView = rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (NullPointerException e) {
            // layout without an ad view
        }

        final FloatingActionButton fab = rootView.findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty strings open a blank add dialog. showWordDialog has to run first because
                // it creates the confirmButton and cancelButton whose listeners are set next.
                showWordDialog("", "");
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // matches("") is true only for an empty string, so both fields must be
                        // non-empty. Whitespace-only text such as " " still passes.
                        if (!wordEdit.getText().toString().matches("") && !definitionEdit.getText()
                            .toString().matches("")) {

                            ContentValues values = new ContentValues();
                            values.put("word", wordEdit.getText().toString());
                            // history_time is the moment the dialog opened, set in showWordDialog,
                            // not the moment the user confirmed.
                            values.put("history_time", timestamp);
                            values.put("definition", definitionEdit.getText().toString());

                            // The dialog closes only after the insert. On empty input it stays
                            // open and shows a toast instead.
                            getContext().getContentResolver().insert(DictionaryProvider.personalUri, values);
                            dialog.dismiss();

                        } else {
                            Toast.makeText(
                                    getContext(),
                                    getResources().getString(R.string.dialog_add_personal_word_empty_word),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                });
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

            }
        });

        return rootView;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // The sort type is re-read from preferences on every call, so a choice saved in
        // onOptionsItemSelected is what this query uses.
        sortType = SearchSortPrefs.getPersonalWordsSortType(getContext());

        // DATE gives "history_time DESC" and ALPHABETICAL gives "word ASC". Any other value
        // leaves orderBy as it was, which is null before the first match.
        if (sortType.contentEquals(SortModes.DATE)) {
            orderBy = "history_time DESC";
        } else if (sortType.contentEquals(SortModes.ALPHABETICAL)) {
            orderBy = "word ASC";
        }

        // Null projection, selection and args request every column of every personal-word row.
        return new CursorLoader(
            getActivity(),
            DictionaryProvider.personalUri,
            null,
            null,
            null,
            orderBy
        );
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.personal_words_menu, menu);
        // The checked item is derived from the stored preference. An unknown sort type returns
        // early and leaves both items unchecked.
        sortType = SearchSortPrefs.getPersonalWordsSortType(getContext());

        int currentId;

        if (sortType.contentEquals(SortModes.DATE)) {
            currentId = R.id.sort_personal_words_by_date;
        } else if (sortType.contentEquals(SortModes.ALPHABETICAL)) {
            currentId = R.id.sort_personal_words_by_alphabetical;
        } else {
            return;
        }

        menu.findItem(currentId).setChecked(true);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Passes null to the adapter, the counterpart of onLoadFinished.
        adapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        // Kept in a field so the edit, delete and context-menu handlers can read row values from
        // it.
        this.cursor = cursor;
        adapter.swapCursor(cursor);
    }

    void showWordDialog(
        String wordToEdit,
        String definitionToEdit
    ) {
        // The timestamp is taken when the dialog opens. The add path stores it as history_time,
        // while the edit path leaves history_time out of its update.
        timestamp = System.currentTimeMillis();

        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // MainActivity.isLegacyApi() selects the low_api layout variant. Both layouts must define the
        // four view ids read below, or findViewById returns null and the calls that follow throw.
        if (MainActivity.isLegacyApi()) {
            //noinspection ConstantConditions
            dialog.setContentView(R.layout.low_api_dialog_add_personal_word);
        } else {
            dialog.setContentView(R.layout.dialog_add_personal_word);
        }

        confirmButton = dialog.findViewById(R.id.btn_pers_add_word_dialog_agree);
        cancelButton = dialog.findViewById(R.id.btn_pers_add_word_dialog_disagree);
        wordEdit = dialog.findViewById(R.id.et_add_pers_word);
        definitionEdit = dialog.findViewById(R.id.et_add_pers_definition);

        definitionEdit.setVerticalScrollBarEnabled(true);

        // Blank strings for a new word; the cursor's word and definition when editing.
        wordEdit.setText(wordToEdit);
        definitionEdit.setText(definitionToEdit);

        // No listeners are set here. Callers attach them to confirmButton and cancelButton after
        // this returns.
        dialog.show();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Id 2 is the item onCreateContextMenu adds with menu.add(Menu.NONE, 2, Menu.NONE, ...). Other ids go
            // to super.onContextItemSelected.
            case 2:
                // The id comes from the cursor's current row. It is bound as the single argument
                // of "_id=?", so only rows with that id are deleted.
                selectedId = CursorUtils.getId(cursor);
                getActivity().getContentResolver().delete(DictionaryProvider.personalUri, "_id=?",
                    new String[]{(String.valueOf(selectedId))});
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getParentFragmentManager().popBackStack();
                return true;

            case R.id.sort_personal_words_by_date:
                SearchSortPrefs.setPersonalWordsSortType(getContext(), SortModes.DATE);
                // The preference is written before restartLoader is called because onCreateLoader reads
                // its order from the stored value. Id 1 matches the one onCreate() passes to initLoader.
                getLoaderManager().restartLoader(1, null, this);
                item.setChecked(true);
                return true;

            case R.id.sort_personal_words_by_alphabetical:
                SearchSortPrefs.setPersonalWordsSortType(getContext(), SortModes.ALPHABETICAL);
                getLoaderManager().restartLoader(1, null, this);
                item.setChecked(true);
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Id 1 must match the id passed to restartLoader in onOptionsItemSelected.
        getLoaderManager().initLoader(1, null, this);

        // The adapter starts with no cursor and receives one in onLoadFinished.
        adapter = new PersonalWordCursorAdapter(getActivity(), null);
        setHasOptionsMenu(true); // Options menu has something to do with the fragment
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(getResources().getString(R.string.dialog_delete_personal_word_title));
        // Item id 2, with no group and no order. The id is the value onContextItemSelected switches on.
        menu.add(Menu.NONE, 2, Menu.NONE, R.string.dialog_delete_personal_word_delete_word);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The tap time becomes the timestamp carried in WordDetail.
        timestamp = System.currentTimeMillis();

        // Writes 1 under key one_word_ads_pref in the file of the same name. commit() is
        // synchronous, so the value is persisted before OneWordActivity starts.
        SharedPreferences adsPref = getActivity().getSharedPreferences("one_word_ads_pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = adsPref.edit();
        editor.putInt("one_word_ads_pref", 1);
        editor.commit();

        // The cast requires every row view to be a PersonalWordListItemView. The check state
        // passed on is the row's favorites state.
        PersonalWordListItemView view = (PersonalWordListItemView) v;
        WordDetail wordDetail = new WordDetail(
            view.getWord(),
            view.getDefinition(),
            null,
            view.getFavoritesCheckState(),
            view.getId(), timestamp
        );
        Intent intent = new Intent(getActivity(), OneWordActivity.class);
        intent.putExtra(WordDetail.class.getCanonicalName(), wordDetail);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Opening this dialog replaces the dialog field. The edit path later dismisses it and
        // replaces the field again with the add/edit dialog.
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (MainActivity.isLegacyApi()) {
            //noinspection ConstantConditions
            dialog.setContentView(R.layout.low_api_dialog_edit_delete_personal_word);
        } else {
            dialog.setContentView(R.layout.dialog_edit_delete_personal_word);
        }

        deleteButton = dialog.findViewById(R.id.btn_pers_delete);
        editButton = dialog.findViewById(R.id.btn_pers_edit);
        // cancelButton now points at this dialog's cancel view. If edit is chosen, showWordDialog
        // reassigns it to the add/edit dialog's view.
        cancelButton = dialog.findViewById(R.id.btn_pers_delete_dialog_disagree);

        dialog.show();

        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Row values are read from the long-pressed row before this dialog is dismissed and
                // before showWordDialog replaces the dialog field. The word and definition then
                // prefill the edit fields.
                cursor.moveToPosition(position);
                selectedId = CursorUtils.getId(cursor);
                selectedWord = CursorUtils.getWord(cursor);
                selectedDefinition = CursorUtils.getDefinition(cursor);
                dialog.dismiss();
                showWordDialog(selectedWord, selectedDefinition);
                confirmButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (!wordEdit.getText().toString().matches("") && !definitionEdit.getText()
                            .toString().matches("")) {

                            // Only word and definition are updated. history_time keeps the value
                            // written at insert, so an edited word keeps its place in date order.
                            ContentValues values = new ContentValues();
                            values.put("word", wordEdit.getText().toString());
                            values.put("definition", definitionEdit.getText().toString());

                            // The update is bound to selectedId through "_id=?"; for example, id 7
                            // becomes the argument "7".
                            getContext().getContentResolver().update(
                                    DictionaryProvider.personalUri,
                                    values,
                                    "_id=?",
                                    new String[]{String.valueOf(selectedId)}
                            );
                            // dialog now refers to the add/edit dialog, because the long-press
                            // dialog was dismissed before showWordDialog ran.
                            dialog.dismiss();
                        } else {
                            Toast.makeText(
                                    getContext(),
                                    getResources().getString(R.string.dialog_add_personal_word_empty_word),
                                    Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                });
                // Sets the cancel handler for the add/edit dialog, whose cancel button
                // showWordDialog has just assigned.
                cancelButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cursor.moveToPosition(position);
                selectedId = CursorUtils.getId(cursor);
                getActivity().getContentResolver().delete(DictionaryProvider.personalUri, "_id=?",
                        new String[] {(String.valueOf(selectedId))});
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Returning true consumes the long press, so onItemClick does not also fire for it.
        return true;
    }
}
