/*
 * Shows a searchable list of dictionary words from a content provider query that is rebuilt on
 * every edit of the search field. Each text change restarts one loader. onCreateLoader turns the
 * text, the saved match mode and the exact-match preference into LIKE patterns, and onLoadFinished
 * swaps the resulting cursor into the list adapter. Voice input and the clear icon feed the same
 * path by setting the field's text. Tapping a row opens a word detail screen, while onPause and
 * onDestroy share a persisted counter that decides when to show a rate prompt or an interstitial
 * ad.
 */
package app.dictionary.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.inputmethodservice.KeyboardView;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralbetra.kgrudictionaryfree.R;
import com.ralbetra.kgrudictionaryfree.activity.MainActivity;
import com.ralbetra.kgrudictionaryfree.activity.OneWordActivity;
import com.ralbetra.kgrudictionaryfree.system.DictionaryProvider;

import app.cursor.WordRowCursorAdapter;
import app.ui.words.WordRowView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import app.dictionary.library.util.PrefKeys;
import app.dictionary.library.fragment.BaseFragment;
import app.dictionary.library.data.SearchSortPrefs;
import app.dictionary.library.data.WordDetail;

import java.util.ArrayList;

/**
 * Fragment shows list of words
 */

public class WordsListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>,
        OnItemClickListener, TextWatcher, OnKeyListener,
        KeyboardView.OnKeyboardActionListener {

    /**
     * Id of the only loader this fragment uses. initLoader and every restartLoader call pass the
     * same value, so each new query replaces the previous one.
     */
    private static final int WORDS_LIST_LOADER = 1;

    /**
     * Created in onActivityCreated with no cursor. onLoadFinished and onLoaderReset swap cursors
     * into it.
     */
    private WordRowCursorAdapter wordsAdapter;
    private EditText searchEditText;
    private ListView listView;
    /**
     * Latest cursor delivered by the loader. The loader, not this fragment, owns and closes it.
     */
    private Cursor cursor;
    private String findData;
    private String selection;
    private String sortOrder;
    private SharedPreferences searchPrefs;
    private View rootView;
    private long clickTime;
    private RelativeLayout adsLayout;
    /**
     * Copy of the counter kept in the rate_app_inc preferences file. The file holds the value
     * between onPause and onDestroy, and this field is overwritten from it each time.
     */
    private int rateAppCount = 0;
    private Button yes, no;
    private Dialog rateDialog;
    private ImageButton voiceBtn;
    private TextView payText;
    private AdView adView;

    /**
     * Match mode read from SearchSortPrefs: 0 matches words starting with the query, 1 matches
     * words ending with it, and any other value matches words containing it.
     */
    private int searchSortMode;

    /**
     * Hides the soft keyboard attached to the given field's window. It is called from onPause so
     * the keyboard does not stay up after the fragment leaves the screen.
     */
    private void hideKeyboard(Activity activity, EditText view) {
        InputMethodManager manager = (InputMethodManager)
                activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    private void startVoiceSearch(ImageButton voiceBtn) {
        // Must equal the code checked in onActivityResult, which is how the recognizer's answer is
        // matched to this request.
        int REQUEST_CODE = 100;
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ru");
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, getResources().getString(R.string.voice_search_menu_dictate_word));
        // Without an installed speech recognizer, startActivityForResult throws
        // ActivityNotFoundException. It is caught, so the button tap simply does nothing.
        try {
            startActivityForResult(intent, REQUEST_CODE);
        } catch (ActivityNotFoundException e) {
            // No speech recognizer available
        }
    }

    /**
     * Builds the rate prompt from one of two layouts chosen by MainActivity.isLegacyApi. Both
     * layouts must contain buttons with the ids looked up below, because the listeners are set on
     * them without a null check.
     */
    private void showRateDialog() {
        rateDialog = new Dialog(getActivity());
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (MainActivity.isLegacyApi()) {
            rateDialog.setContentView(R.layout.low_api_dialog_rate_app);
        } else {
            rateDialog.setContentView(R.layout.dialog_rate_app);
        }
        no = rateDialog.findViewById(R.id.btn_rate_disagree);
        yes = rateDialog.findViewById(R.id.btn_rate_ok);
        rateDialog.show();

        no.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                rateDialog.dismiss();
            }
        });

        // Opens the free_app_url resource with whatever handles ACTION_VIEW for that URI, then
        // closes the prompt.
        yes.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The prompt opens from onDestroy, so the dialog's context stands in for the
                // fragment, which is no longer attached.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(v.getResources()
                        .getString(R.string.free_app_url)));
                v.getContext().startActivity(intent);
                rateDialog.dismiss();
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Counts each pause in the rate_app_inc preferences file, and onDestroy reads the same key.
     * The stored value is read before incrementing, so counts from earlier fragment instances add
     * up.
     */
    public void onPause() {
        super.onPause();
        hideKeyboard(getActivity(), searchEditText);
        // Rate app count
        SharedPreferences prefs = getActivity().getSharedPreferences("rate_app_inc", Context.MODE_PRIVATE);
        rateAppCount = prefs.getInt("rate_app_inc", 0);
        rateAppCount++;
        prefs.edit().putInt("rate_app_inc", rateAppCount).apply();
    }

    public void onResume() {
        super.onResume();
        setTitle(R.string.words_list_fragment_title);
        // Keeps the banner visible only while an ad is actually loaded: a failure hides it and a
        // success shows it. Each resume replaces the previous listener.
        adView.setAdListener(new AdListener() {
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                adView.setVisibility(View.GONE);
            }

            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });

        // Clearing the text here fires onTextChanged, which restarts the loader with no query and
        // lists words from the start again.
        boolean isClearText = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(PrefKeys.clearSearchOnResume, false);

        if (isClearText) {
            searchEditText.setText("");
        }

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(searchEditText, InputMethodManager.SHOW_IMPLICIT);
    }

    public void onDestroy() {
        super.onDestroy();
        SharedPreferences prefs = getActivity().getSharedPreferences("rate_app_inc", Context.MODE_PRIVATE);
        rateAppCount = prefs.getInt("rate_app_inc", 0);

        // 250 or more stored pauses show the rate prompt and reset the counter to 0, unless the
        // activity is finishing and can no longer show it; the prompt then waits for a later
        // destroy. Any other nonzero multiple of 11 shows an interstitial. For example, 242
        // (11 × 22) shows an ad and 250 shows the prompt. Zero is excluded because 0 % 11 is also 0.
        if (rateAppCount >= 250 && !getActivity().isFinishing()) {
            showRateDialog();
            rateAppCount = 0;
            prefs.edit().putInt("rate_app_inc", rateAppCount).apply();

        } else if ((rateAppCount % 11) == 0 && rateAppCount != 0) {
            MainActivity.showInterstitialAd();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        rootView = inflater.inflate(R.layout.fragment_words_list, null);
        listView = rootView.findViewById(R.id.words_list);
        searchEditText = rootView.findViewById(R.id.filterWords);
        adsLayout = rootView.findViewById(R.id.relativeLayout);
        payText = rootView.findViewById(R.id.tv_ads_without_wifi);

        applySearchTextSize(searchEditText);

        searchEditText.addTextChangedListener(this);
        // Treats a tap release on the right-hand compound drawable as a clear button. Index 2 of
        // getCompoundDrawables is the right drawable, and a release at or beyond the field's width
        // minus the icon's clears the field. With width 1000 and a 60-pixel icon, any release at
        // x ≥ 940 clears. Returning true consumes that touch, so the EditText's own handling does
        // not run.
        searchEditText.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int right = searchEditText.getWidth();
                    int width = searchEditText.getCompoundDrawables()[2].getBounds().width();
                    if (event.getX() >= (right - width)) {
                        searchEditText.setText("");
                        return true;
                    }
                }
                return false;
            }
        });
        voiceBtn = rootView.findViewById(R.id.btnVoiceSearch);
        voiceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startVoiceSearch(voiceBtn);
            }
        });
        // Opens the premium_version_link resource as a VIEW intent when the ads notice is tapped.
        payText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_ads_without_wifi) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.premium_version_link)));
                    startActivity(intent);
                }
            }
        });

        searchEditText.setFocusableInTouchMode(true);
        searchEditText.requestFocus();

        // Asks the window to keep the soft keyboard visible while it is shown, and showSoftInput
        // below opens it right away for the focused search field.
        getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);

        imm.showSoftInput(searchEditText, 0);
        listView.setOnItemClickListener(this);
        LayoutInflater inflate = (LayoutInflater) getActivity().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // The footer is added before setAdapter because older ListView versions accept footers
        // only before an adapter is set.
        View footerView = inflate.inflate(R.layout.view_for_list, null, false);
        listView.addFooterView(footerView);

        listView.setAdapter(wordsAdapter);
        // Requests a banner for the adView found in the layout. Its visibility is then driven by
        // the listener set in onResume.
        try {
            adView = rootView.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (NullPointerException e) {
        }
        return rootView;
    }

    /**
     * Called for the first initLoader and for every restartLoader from onTextChanged. args is null
     * when the search text is blank, which leaves findData empty.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        SearchSortPrefs.initialize(getContext());
        searchSortMode = SearchSortPrefs.getSearchSortMode(getContext());
        findData = "";
        // Passed to the provider as the sort order. Rows come ordered by _id, and the LIMIT clause
        // in the same string caps the result at 500 rows.
        sortOrder = "_id LIMIT 500";
        searchPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        if (args != null) {
            findData = args.getString("FIND_DATA");
        }

        boolean isExactMatch = searchPrefs.getBoolean(PrefKeys.exactMatch, false);

        // Both placeholders receive the same pattern, so a row matches when either its accented
        // form or its plain form fits.
        selection = "accent_word LIKE ? OR word LIKE ? ";

        String[] selectionArgs;
        // With the query cat, mode 0 gives cat%, mode 1 gives %cat and any other mode gives %cat%.
        // With an empty query, modes 0 and 1 both give %, which matches every row. Percent or
        // underscore typed by the user keep their LIKE wildcard meaning in every mode.
        if (!isExactMatch) {
            switch (searchSortMode) {
                case 0:
                    selectionArgs = new String[]{findData + "%",
                            findData + "%"};
                    break;
                case 1:
                    selectionArgs = new String[]{"%" + findData,
                            "%" + findData};
                    break;

                default:
                    selectionArgs = new String[]{"%" + findData + "%",
                            "%" + findData + "%"};
                    break;
            }
        } else {
            // Exact match still uses LIKE, but with no wildcards added around the query.
            selectionArgs = new String[]{findData,
                    findData};
        }

        return new CursorLoader(getActivity(),
                DictionaryProvider.dictionaryUri, null, selection,
                selectionArgs, sortOrder);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        int VOICE_RECOGNITION_REQUEST_CODE = 100;
        // The request code must match startVoiceSearch. The first recognized phrase is put into
        // the field, and that text change starts a new search through onTextChanged.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == Activity.RESULT_OK && null != data) {
            ArrayList<String> text = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            searchEditText.setText(text.get(0));
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clearing first removes items already in the menu before this fragment's main menu is
        // inflated.
        menu.clear();
        inflater.inflate(R.menu.main, menu);
    }

    /**
     * Apply font size from Preferences to EditText view
     * @param editText This view
     */
    void applySearchTextSize(EditText editText)
    {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The size is stored as a string with a default of 16 and parsed as a float in scaled
        // pixels. A non-numeric value makes Float.valueOf throw NumberFormatException.
        String textSize = settings.getString("text_list_preference", "16");
        editText.setTextSize(Float.valueOf(textSize));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Removes the adapter's reference to a cursor the loader is about to close.
        wordsAdapter.swapCursor(null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor hands back the old cursor without closing it, which suits the loader's
        // ownership of every cursor it delivers.
        cursor = data;
        wordsAdapter.swapCursor(data);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search_sort:
                showSortDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader starts with no arguments, so the first load lists words for an empty query.
        getLoaderManager().initLoader(WORDS_LIST_LOADER, null, this);
        wordsAdapter = new WordRowCursorAdapter(getActivity(), null);
        // onCreateView ran before the adapter existed, so the list is given it here.
        listView.setAdapter(wordsAdapter);
        setHasOptionsMenu(true);
    }

    public void showSortDialog() {
        // The current mode preselects a radio item. Picking another item stores it immediately,
        // but the list is requeried only on the next text change, because onCreateLoader is where
        // the mode is read.
        searchSortMode = SearchSortPrefs.getSearchSortMode(getContext());
        MaterialDialog.Builder searchSortDialog = new MaterialDialog.Builder(getContext());
        searchSortDialog.title(R.string.dialog_search_sort_title);
        searchSortDialog.items(R.array.entry_values_search_sort);
        searchSortDialog.itemsCallbackSingleChoice(searchSortMode, new MaterialDialog.ListCallbackSingleChoice() {
            @Override
            public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                SearchSortPrefs.setSearchSortMode(getContext(), which);
                return true;
            }
        });
        searchSortDialog.positiveText(R.string.dialog_search_sort_positive_text);
        searchSortDialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The click time and the history tag go into the WordDetail, so the detail screen receives
        // when the word was opened.
        clickTime = System.currentTimeMillis();
        // Assumes the clicked view is a WordRowView built by the adapter, since its word,
        // definition, check state and id are read directly.
        WordRowView wordView = (WordRowView) view;
        WordDetail wordDetail = new WordDetail(wordView.getWord(),
                wordView.getDefinition(), "history", wordView.getWordsCheckState(), wordView.getId(), clickTime);
        Intent intent = new Intent(getActivity(), OneWordActivity.class);
        // The extra is stored under the WordDetail class's canonical name.
        intent.putExtra(WordDetail.class.getCanonicalName(), wordDetail);
        startActivity(intent);
    }

    /**
     * The keyboard action callbacks from here down only log or do nothing, and none of them
     * changes the search.
     */
    public void onKey(int primaryCode, int[] keyCodes) {

    }

    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves the key event to the view's default handling.
        Log.d("TAG", "onKey? keyCode=" + keyCode);
        return false;
    }

    public void onPress(int primaryCode) {
    }

    public void onRelease(int primaryCode) {
        Log.d("TAG", "onRelease? primaryCode=" + primaryCode);

    }

    public void onText(CharSequence text) {
        Log.d("TAG", "onText? \"" + text + "\"");
    }

    public void onTextChanged(CharSequence cs, int start, int before, int count) {
        // Text can change while the fragment is detached, and getLoaderManager needs an attached
        // fragment, so such changes are ignored.
        if (this.isAdded()) {
            Bundle bundle = new Bundle();

            String editTextString = cs.toString();

            // Whitespace-only text restarts the loader with null args, which onCreateLoader treats
            // as an empty query. Otherwise the full untrimmed text is sent, so " cat" is searched
            // with its leading space.
            if (!editTextString.trim().equals("")) {
                bundle.putString("FIND_DATA", searchEditText.getText()
                        .toString());
                getLoaderManager().restartLoader(WORDS_LIST_LOADER, bundle,
                        this);
            } else {
                getLoaderManager().restartLoader(WORDS_LIST_LOADER, null, this);
            }
        }

    }

    /**
     * The swipe callbacks only log the gesture name.
     */
    public void swipeDown() {
        Log.d("TAG", "swipeDown");

    }

    public void swipeLeft() {
        Log.d("TAG", "swipeLeft");

    }

    public void swipeRight() {
        Log.d("TAG", "swipeRight");

    }

    public void swipeUp() {
        Log.d("TAG", "swipeUp");

    }

}
