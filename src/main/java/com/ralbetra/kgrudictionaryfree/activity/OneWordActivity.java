/*
 * Displays one dictionary entry that arrives as a WordDetail intent extra, and lets the reader
 * look up any word of its definition in a second panel. onResume starts a background thread that
 * runs formatDefinition over the definition. That pass turns numbering tokens into colored, bold,
 * line-broken spans, then posts back to the UI thread, where highlightDefinition joins the spans
 * and puts a ClickableSpan over each word. Tapping a word queries DictionaryProvider by
 * accent_word, formats the first match the same way and slides the panel in. The spans list,
 * plainText, lastHeading and the token-tracking fields are shared by both paths, so each
 * formatting pass overwrites the previous one's results.
 */
package com.ralbetra.kgrudictionaryfree.activity;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.dictionary.library.data.WordDetail;
import app.dictionary.library.util.PrefKeys;

import com.afollestad.materialdialogs.MaterialDialog;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralbetra.kgrudictionaryfree.R;
import com.ralbetra.kgrudictionaryfree.system.DictionaryProvider;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Locale;
import java.util.StringTokenizer;


public class OneWordActivity extends AppCompatActivity
        implements TextToSpeech.OnInitListener, View.OnClickListener {


    /**
     * Cursor from the latest tapped-word query; searchFindWord opens it and closes it within the
     * same call.
     */
    private Cursor cursor;
    /**
     * Created on the loading thread in startLoadingThread and null until then; onDestroy shuts it
     * down only when it exists.
     */
    private TextToSpeech speech;
    private CheckBox favoritesBox;
    private CheckBox findWordFavoritesBox;
    private AdView adView;
    /**
     * Built in onCreate only when the definition is at least 2500 characters, otherwise left null.
     */
    private MaterialDialog progressDialog;
    private Toolbar toolbar;
    /**
     * Parallel lists filled by searchFindWord, one entry per matching row, rebuilt on every
     * lookup; only index 0 is displayed.
     */
    private ArrayList<String> words;
    private ArrayList<String> definitions;
    /**
     * Output of formatDefinition: one Spannable per input token, in order, each carrying its own
     * leading whitespace. It is replaced on every call, so it holds the latest formatted
     * definition, whether that is the main one or a tapped word's.
     */
    private ArrayList<Spannable> spans;
    private Spannable currentSpan;
    /**
     * Concatenated text of the main definition's spans, rebuilt by highlightDefinition; the share
     * menu item sends it.
     */
    private StringBuilder plainText;
    private RelativeLayout mainLayout;
    private RelativeLayout findWordLayout;
    /**
     * Last Roman-numeral heading emitted by formatDefinition; a later token equal to it is printed
     * inline instead of starting a new block.
     */
    private String lastHeading = "";
    private Thread loadThread;
    /**
     * Position of the current token, counted from 1, used to tell a leading 'I', '1)' or '1.' from
     * a later one; reset to 0 at the start of each formatDefinition pass.
     */
    private int tokenCount;
    /**
     * Token seen just before the current one, checked for 'part' before headings and for ';' to
     * start a new line.
     */
    private String previousToken = "";
    private String currentToken;
    /**
     * True while formatDefinition is between a token that opens a parenthesis and the token that
     * closes it; every token in that range is appended plain.
     */
    private boolean insideParentheses = false;
    /**
     * Empty until the first onPause; onResume starts the loading thread only while it is empty, so
     * coming back to the activity does not format the definition again.
     */
    private String pauseMarker = "";
    /**
     * Result of the last searchFindWord call; the tap handlers open the panel only when it is
     * true.
     */
    private boolean wordFound = false;
    private TextView adsWithoutWifiView;
    private TextView findWordView;
    private TextView findDefinitionView;
    private TextView definitionView;
    private TextView wordView;
    private Button closeFindWordButton;
    private Button speakButton;
    private Button speakFindWordButton;
    private String word;
    private String definition;
    private String wordSource;
    /**
     * Character count of the main definition; 2500 or more both creates the load indicator in
     * onCreate and triggers its dismiss at the end of formatDefinition.
     */
    private int definitionLength;

    /**
     * Favorite flag delivered with the entry; any non-null value other than "false" counts as
     * checked.
     */
    private String favoriteState;
    /**
     * Row _id of the shown entry. It keys every favorites and history write and picks the speech
     * locale: 34353 or less selects "kg", larger values "ru".
     */
    private int wordId;
    private int findWordId;
    /**
     * Time value delivered with the entry; written as favorites_time and history_time, and also
     * reused for the tapped word's favorites row.
     */
    private long timestamp;
    /**
     * Lower-cased text of the last tapped word; searchFindWord queries with it and the panel's
     * speak button reads it aloud.
     */
    private String tappedWord;
    private String findWordText;
    private String findDefinitionText;
    private int findWordCode;
    /**
     * check_state of the row read by searchFindWord; any non-null value other than "false" ticks
     * the panel's favorites box.
     */
    private String findWordCheckState;
    /**
     * True while searchFindWord sets the panel's favorites box, so the box's listener writes
     * nothing for a mere lookup.
     */
    private boolean settingFindWordBox = false;


    /**
     * Builds the tap handler for one word of the main definition. On tap it stores the lower-cased
     * word, runs searchFindWord and, only when a row was found, shows the panel and reports
     * Load_Finish.
     */
    private ClickableSpan makeWordSpan(String word) {
        final String finalWord = word;

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                tappedWord = finalWord.toLowerCase();
                StringTokenizer stringTokenizer = new StringTokenizer(tappedWord);

                wordView.setHighlightColor(getResources().getColor(R.color.blue_mail_ru));

                while (stringTokenizer.hasMoreTokens()) {
                    String nextHeading = stringTokenizer.nextToken();

                    if (nextHeading.contentEquals("?")) {
                        lastHeading = nextHeading;
                    }
                }

                // Load_Start is sent here and again inside searchFindWord when rows exist, and
                // Load_Finish is sent by searchFindWord and once more below. When nothing matches,
                // only the Load_Start from here goes out.
                broadcastLoadStatus(MainActivity.LoadState.Load_Start);
                searchFindWord();
                if (wordFound) {
                    showFindWordPanel();
                    broadcastLoadStatus(MainActivity.LoadState.Load_Finish);
                }

                Log.d("tapped on:  ", tappedWord);
            }


            // Left empty so the span draws nothing of its own: no underline and no link color over
            // the red, blue or green styling from formatDefinition.
            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };

        return clickableSpan;
    }


    /**
     * Returns the trimmed text between the selection bounds of a focused TextView, or an empty
     * string when the view has no focus.
     */
    private String getSelectedText(TextView textView) {
        String result = "";
        if (textView.isFocused()) {
            final int startPoint = textView.getSelectionStart();
            final int endPoint = textView.getSelectionEnd();
            // The bounds are ordered and clamped at 0 because a selection dragged backwards has
            // its start after its end, and an absent selection reports -1. For example, start 12
            // and end 5 give subSequence(5, 12), and -1 with -1 gives an empty string.
            int min = Math.max(0, Math.min(startPoint, endPoint));
            int max = Math.max(0, Math.max(startPoint, endPoint));
            CharSequence text = textView.getText();
            result = text.subSequence(min, max).toString().trim();
        }

        return result;
    }


    /**
     * Splits the text on whitespace and turns each token into its own Spannable, adding line
     * breaks, indentation, color and bold to structural markers. Branch order matters: the
     * parenthesis test comes first, so markers inside a parenthesised phrase stay inline. After it
     * come Roman headings, 'N)' senses, Cyrillic letter sub-senses, 'N.' groups, a lone '?', and
     * tokens after a semicolon.
     */
    private void formatDefinition(String text, String word) {
        // A new list is made on each call; highlightDefinition and highlightFindDefinition read
        // whichever list the latest call left here.
        spans = new ArrayList<Spannable>();
        tokenCount = 0;
        previousToken = "";
        insideParentheses = false;
        lastHeading = "";

        StringTokenizer tokenizer = new StringTokenizer(text);
        while (tokenizer.hasMoreTokens()) {
            tokenCount++;
            currentToken = tokenizer.nextToken();
            currentSpan = new SpannableString(currentToken);

            // A token with '(' but no ')' opens a parenthesised run, and the flag keeps later
            // tokens in this branch until one ends with ')', ');', '),' or ').'. Example: '(of',
            // 'a', 'horse);' are each added with one leading space and no styling, and the flag
            // clears on 'horse);'. A token such as '(sic)' contains both characters and goes to
            // the other branches.
            if ((currentToken.contains("(") &&
                    !currentToken.contains(")")) ||
                    insideParentheses) {
                insideParentheses = true;
                if (currentToken.endsWith(")") || currentToken.endsWith(");") ||
                        currentToken.endsWith("),") || currentToken.endsWith(").")) {
                    insideParentheses = false;
                }
                currentSpan = new SpannableString(" " + currentToken);
                spans.add(currentSpan);
            } else if (!insideParentheses) {
                // Roman 'I' counts as a heading only as the first or second token and not right
                // after 'part'. It gets one newline, and the red bold span covers that newline
                // plus the numeral, hence length + 1.
                if (currentToken.contentEquals("I") && (tokenCount == 1 || tokenCount == 2) &&
                        !previousToken.contentEquals("part")) {
                    lastHeading = currentToken;
                    currentSpan = new SpannableString("\n" + currentToken);
                    currentSpan.setSpan(new ForegroundColorSpan(getResources()
                                    .getColor(R.color.text_color_red)), 0, currentToken.length() + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length() + 1,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spans.add(currentSpan);
                } else if (currentToken.contentEquals("II") || currentToken.contentEquals("III") ||
                        currentToken.contentEquals("IV") || currentToken.contentEquals("V") ||
                        currentToken.contentEquals("VI")) {
                    // The first time a numeral appears, it opens a new block after a blank line;
                    // right after 'part' it stays plain text. When lastHeading already equals it,
                    // the numeral is printed inline, still red and bold, with no break.
                    if (!lastHeading.contentEquals(currentToken)) {
                        if (!previousToken.contentEquals("part")) {
                            lastHeading = currentToken;
                            // Two newlines plus the numeral: for 'II' the string is four
                            // characters long, and both spans cover 0 to 4.
                            currentSpan = new SpannableString("\n\n" + currentToken);
                            currentSpan.setSpan(new ForegroundColorSpan(getResources()
                                            .getColor(R.color.text_color_red)), 0, currentToken.length() + 2,
                                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0,
                                    currentToken.length() + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            spans.add(currentSpan);
                        } else {
                            currentSpan = new SpannableString(" " + currentToken);
                            spans.add(currentSpan);
                        }
                    } else {
                        currentSpan = new SpannableString(currentToken);
                        currentSpan.setSpan(new ForegroundColorSpan(getResources()
                                        .getColor(R.color.text_color_red)), 0, currentToken.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spans.add(currentSpan);
                    }
                } else if (currentToken.contentEquals("1)")) {
                    if (tokenCount == 1) {
                        currentSpan = new SpannableString("   " + currentToken);
                        currentSpan.setSpan(new ForegroundColorSpan(getResources()
                                        .getColor(R.color.text_color_blue)), 0, currentToken.length() + 3,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length() + 3,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spans.add(currentSpan);
                    } else {
                        currentSpan = new SpannableString("\n\n   " + currentToken);
                        currentSpan.setSpan(new ForegroundColorSpan(getResources()
                                        .getColor(R.color.text_color_blue)), 0, currentToken.length() + 5,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length() + 5,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spans.add(currentSpan);
                    }
                } else if (currentToken.contentEquals("2)") || currentToken.contentEquals("3)") ||
                        currentToken.contentEquals("4)") || currentToken.contentEquals("5)") ||
                        currentToken.contentEquals("6)") || currentToken.contentEquals("7)") ||
                        currentToken.contentEquals("8)") || currentToken.contentEquals("9)") ||
                        currentToken.contentEquals("10)") || currentToken.contentEquals("11)") ||
                        currentToken.contentEquals("12)") || currentToken.contentEquals("13)") ||
                        currentToken.contentEquals("14)") || currentToken.contentEquals("15)") ||
                        currentToken.contentEquals("16)") || currentToken.contentEquals("17)") ||
                        currentToken.contentEquals("18)") || currentToken.contentEquals("19)") ||
                        currentToken.contentEquals("20)") || currentToken.contentEquals("21)") ||
                        currentToken.contentEquals("22)") || currentToken.contentEquals("23)") ||
                        currentToken.contentEquals("24)") || currentToken.contentEquals("25)") ||
                        currentToken.contentEquals("26)") || currentToken.contentEquals("27)") ||
                        currentToken.contentEquals("28)") || currentToken.contentEquals("29)") ||
                        currentToken.contentEquals("30)") || currentToken.contentEquals("31)") ||
                        currentToken.contentEquals("32)") || currentToken.contentEquals("33)") ||
                        currentToken.contentEquals("34)") || currentToken.contentEquals("35)") ||
                        currentToken.contentEquals("36)") || currentToken.contentEquals("37)") ||
                        currentToken.contentEquals("38)") || currentToken.contentEquals("39)") ||
                        currentToken.contentEquals("40)") || currentToken.contentEquals("41)")) {
                    currentSpan = new SpannableString("\n\n   " + currentToken);
                    currentSpan.setSpan(new ForegroundColorSpan(getResources()
                                    .getColor(R.color.text_color_blue)), 0, currentToken.length() + 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length() + 5,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spans.add(currentSpan);
                } else if (currentToken.contentEquals("а)") || currentToken.contentEquals("б)") ||
                        currentToken.contentEquals("в)") || currentToken.contentEquals("г)") ||
                        currentToken.contentEquals("д)") || currentToken.contentEquals("е)") ||
                        currentToken.contentEquals("ё)") || currentToken.contentEquals("ж)") ||
                        currentToken.contentEquals("з)") || currentToken.contentEquals("и)") ||
                        currentToken.contentEquals("к)")) {
                    currentSpan = new SpannableString("\n      " + currentToken);
                    currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length() + 7,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spans.add(currentSpan);
                } else if (currentToken.contentEquals("1.")) {
                    if (tokenCount == 1) {
                        currentSpan = new SpannableString(currentToken);
                        currentSpan.setSpan(new ForegroundColorSpan(getResources()
                                        .getColor(R.color.text_color_green)), 0, currentToken.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spans.add(currentSpan);
                    } else {
                        currentSpan = new SpannableString("\n\n" + currentToken);
                        currentSpan.setSpan(new ForegroundColorSpan(getResources()
                                        .getColor(R.color.text_color_green)), 0, currentToken.length() + 2,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length() + 2,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spans.add(currentSpan);
                    }
                } else if (currentToken.contentEquals("2.") || currentToken.contentEquals("3.") ||
                        currentToken.contentEquals("4.") || currentToken.contentEquals("5.") ||
                        currentToken.contentEquals("6.") || currentToken.contentEquals("7.") ||
                        currentToken.contentEquals("8.") || currentToken.contentEquals("9.") ||
                        currentToken.contentEquals("10.") || currentToken.contentEquals("11.") ||
                        currentToken.contentEquals("12.") || currentToken.contentEquals("13.") ||
                        currentToken.contentEquals("14.") || currentToken.contentEquals("15.") ||
                        currentToken.contentEquals("16.") || currentToken.contentEquals("17.")) {
                    currentSpan = new SpannableString("\n\n" + currentToken);
                    currentSpan.setSpan(new ForegroundColorSpan(getResources()
                                    .getColor(R.color.text_color_green)), 0, currentToken.length() + 2,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length() + 2,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spans.add(currentSpan);
                } else if (currentToken.contentEquals("?")) {
                    currentSpan = new SpannableString("\n " + currentToken);
                    currentSpan.setSpan(new StyleSpan(Typeface.BOLD), 0, currentToken.length() + 2,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spans.add(currentSpan);
                } else if (previousToken.contains(";") || previousToken.contains(";-")) {
                    currentSpan = new SpannableString("\n   " + currentToken);
                    currentSpan.setSpan(null, 0, currentToken.length() + 3,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spans.add(currentSpan);
                } else {
                    currentSpan = new SpannableString(" " + currentToken);
                    spans.add(currentSpan);
                }
            }
            // Recorded after every token, including those inside parentheses, so the 'part' and
            // ';' checks always look at the token that came just before.
            previousToken = currentToken;
        }
        if (definitionLength >= 2500) {
            progressDialog.dismiss();
        }
    }

    /**
     * Hides the tapped-word panel. The animated form, used by the close button, attaches a 300 ms
     * animation from in_from_bottom; onCreate calls it without animation so the panel starts out
     * invisible.
     */
    private void hideFindWordPanel(boolean animated) {
        findWordLayout.setVisibility(View.INVISIBLE);

        if (animated) {
            Animation slide = AnimationUtils.loadAnimation(this,
                    R.anim.in_from_bottom);
            slide.setDuration(300);
            findWordLayout.setAnimation(slide);
        }
    }

    /**
     * Same tap handling as makeWordSpan, but for words inside the panel's own definition, so one
     * lookup can lead to the next. The panel is reused and its contents are replaced.
     */
    private ClickableSpan makeFindWordSpan(String newWord) {
        final String finalWord = newWord;

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                tappedWord = finalWord.toLowerCase();
                StringTokenizer stringTokenizer = new StringTokenizer(tappedWord);

                findWordView.setHighlightColor(getResources().getColor(R.color.blue_mail_ru));

                while (stringTokenizer.hasMoreTokens()) {
                    String nextHeading = stringTokenizer.nextToken();

                    if (nextHeading.contentEquals("?")) {
                        lastHeading = nextHeading;
                    }
                }


                broadcastLoadStatus(MainActivity.LoadState.Load_Start);
                searchFindWord();
                if (wordFound) {
                    showFindWordPanel();
                    broadcastLoadStatus(MainActivity.LoadState.Load_Finish);
                }

                Log.d("tapped on:  ", tappedWord);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
            }
        };

        return clickableSpan;
    }

    /**
     * Chooses the speech locale from a numeric code: 34353 or less selects "kg", anything larger
     * "ru". A missing or unsupported language is only logged, and nothing stops the speak call
     * that follows.
     */
    private void setSpeechLanguageByCode(int languageCode) {
        int result;

        if (languageCode <= 34353) {
            result = speech.setLanguage(new Locale("kg"));
        } else {
            result = speech.setLanguage(new Locale("ru"));
        }

        if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
            Log.e("TTS", "This Language is not supported");
        }
    }

    /**
     * Sends text through the system share chooser with the app name as subject; an empty string
     * shows a toast instead.
     */
    private void shareText(String text) {
        if (!text.equals("")) {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(sendIntent, "Share Via"));
        } else {
            Toast.makeText(this, R.string.context_menu_ow_share_toast, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resets pitch and rate to normal and speaks with QUEUE_FLUSH, so any utterance still playing
     * is cut off by the new one. The engine must already have been created by the loading thread.
     */
    private void speak(String text) {
        speech.setPitch(1.0f);
        speech.setSpeechRate(1.0f);
        speech.speak(text, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Wires the ad link, both favorites boxes and the panel's close button. It is called from
     * onStart, so the listeners are attached again each time the activity becomes visible.
     */
    private void setClickListeners() {
        // Opens a browser view intent with a link taken from string resources.
        adsWithoutWifiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.tv_ads_without_wifi) {
                    Intent browseIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getResources().getString(R.string.premium_version_link)));
                    startActivity(browseIntent);
                }
            }
        });

        // Checking writes three places in order. It inserts the entry into favorites, then sets
        // check_state on the dictionary row and history_check_state on the history row, all keyed
        // by wordId. Unchecking deletes the favorites row and writes "false" into the other two.
        // onResume calls setChecked after this listener is attached, so restoring the box state
        // fires it whenever the state changes; favoriteState follows the box, so that restore
        // keeps the user's last choice.
        favoritesBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                favoriteState = String.valueOf(isChecked);
                if (isChecked) {
                    // add word to the Favorites Table
                    ContentValues favoritesValues = new ContentValues();
                    // The favorites row reuses the dictionary _id, which lets the delete below and
                    // the two updates find it by the same key.
                    favoritesValues.put("_id", wordId);
                    favoritesValues.put("favorites_check_state", "true");
                    favoritesValues.put("word", word);
                    favoritesValues.put("favorites_time", timestamp);
                    favoritesValues.put("definition", definition);
                    getContentResolver().insert(DictionaryProvider.favoritesUri,
                            favoritesValues);

                    // update Dictionary Table
                    ContentValues dictionaryValues = new ContentValues();
                    dictionaryValues.put("check_state", "true");
                    getContentResolver().update(DictionaryProvider.dictionaryUri, dictionaryValues,
                            "_id=?", new String[]{Long.toString(wordId)});

                    // update History table
                    ContentValues historyValues2 = new ContentValues();
                    historyValues2.put("history_check_state", "true");
                    getContentResolver().update(DictionaryProvider.historyUri,
                            historyValues2, "_id=?", new String[]{Long.toString(wordId)});
                } else {
                    getContentResolver().delete(DictionaryProvider.favoritesUri,
                            "_id=?", new String[]{Long.toString(wordId)});

                    ContentValues values = new ContentValues();
                    values.put("check_state", "false");
                    getContentResolver().update(DictionaryProvider.dictionaryUri, values,
                            "_id=?", new String[]{Long.toString((wordId))});

                    ContentValues values2 = new ContentValues();
                    values2.put("history_check_state", "false");
                    getContentResolver().update(DictionaryProvider.historyUri, values2,
                            "_id=?", new String[]{Long.toString((wordId))});
                }
            }
        });

        // Mirror of the listener above for the panel, keyed by findWordId and storing the text and
        // definition of the first match. searchFindWord sets this box with settingFindWordBox
        // raised, so a lookup alone writes nothing.
        findWordFavoritesBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (settingFindWordBox) {
                    return;
                }
                if (isChecked) {
                    // add word to the Favorites Table
                    ContentValues favoritesValues = new ContentValues();
                    favoritesValues.put("_id", findWordId);
                    favoritesValues.put("favorites_check_state", "true");
                    favoritesValues.put("word", findWordText);
                    favoritesValues.put("favorites_time", timestamp);
                    favoritesValues.put("definition", findDefinitionText);
                    getContentResolver().insert(DictionaryProvider.favoritesUri,
                            favoritesValues);

                    // update Dictionary Table
                    ContentValues dictionaryValues = new ContentValues();
                    dictionaryValues.put("check_state", "true");
                    getContentResolver().update(DictionaryProvider.dictionaryUri, dictionaryValues,
                            "_id=?", new String[]{Long.toString(findWordId)});

                    // update History table
                    ContentValues historyValues2 = new ContentValues();
                    historyValues2.put("history_check_state", "true");
                    getContentResolver().update(DictionaryProvider.historyUri,
                            historyValues2, "_id=?", new String[]{Long.toString(findWordId)});
                } else {
                    getContentResolver().delete(DictionaryProvider.favoritesUri,
                            "_id=?", new String[]{Long.toString(findWordId)});

                    ContentValues values = new ContentValues();
                    values.put("check_state", "false");
                    getContentResolver().update(DictionaryProvider.dictionaryUri, values,
                            "_id=?", new String[]{Long.toString((findWordId))});

                    ContentValues values2 = new ContentValues();
                    values2.put("history_check_state", "false");
                    getContentResolver().update(DictionaryProvider.historyUri, values2,
                            "_id=?", new String[]{Long.toString((findWordId))});
                }
            }
        });

        // Slides the panel away; its content stays until the next successful lookup replaces it.
        closeFindWordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideFindWordPanel(true);
            }
        });
    }

    /**
     * Looks up tappedWord in the dictionary and fills the panel. The selection argument is the
     * word plus one trailing space, with no % wildcard. Every matching row is read, but only the
     * first word and definition are shown and formatted. findWordId and the checkbox come from that
     * first row too.
     */
    private void searchFindWord() {
        String wordName;
        String wordDefinition;

        words = new ArrayList<String>();
        definitions = new ArrayList<String>();
        findDefinitionView.setText("");
        cursor = getContentResolver().query(DictionaryProvider.dictionaryUri, null,
                "accent_word LIKE ? ", new String[]{tappedWord + " "}, null);

        // No rows: a toast is shown and wordFound becomes false. The tap handler then skips
        // showFindWordPanel, so the panel keeps its previous state.
        if (!cursor.moveToFirst()) {
            Toast.makeText(this, getResources().getString(R.string.find_word_missing), Toast.LENGTH_SHORT).show();
            wordFound = false;
        } else {
            broadcastLoadStatus(MainActivity.LoadState.Load_Start);

            do {
                wordName = cursor.getString(cursor.getColumnIndex("accent_word"));
                wordDefinition = cursor.getString(cursor.getColumnIndex("definition"));


                words.add(wordName);
                definitions.add(wordDefinition);

                wordFound = true;
                if (cursor.isFirst()) {
                    findWordId = cursor.getInt(cursor.getColumnIndex("_id"));
                    findWordCheckState = cursor.getString(cursor.getColumnIndex("check_state"));
                }

                findWordText = words.get(0);
                findDefinitionText = definitions.get(0);

                settingFindWordBox = true;
                if (findWordCheckState != null && !findWordCheckState.contentEquals("false")) {
                    findWordFavoritesBox.setChecked(true);
                } else {
                    findWordFavoritesBox.setChecked(false);
                }
                settingFindWordBox = false;

                Log.d("333333333", "Word: " + wordName);
                Log.d("333333333", "Definition: " + wordDefinition);
            } while (cursor.moveToNext());


                // formatDefinition replaces spans, so the spans appended here are the tapped
                // word's; highlightFindDefinition then clears the view and appends them again with
                // links.
                findWordView.setText(words.get(0));
                formatDefinition(definitions.get(0), words.get(0));

                for (int i = 0; i < spans.size(); i++) {
                    findDefinitionView.append(spans.get(i));
                }

            // here wordLoad is Finished
            broadcastLoadStatus(MainActivity.LoadState.Load_Finish);
        }

        // The cursor is closed before highlighting because highlightFindDefinition works only from
        // spans. When nothing matched, spans still holds the previous formatting, and that is laid
        // out in the panel again.
        cursor.close();
        highlightFindDefinition();
    }

    /**
     * Appends the spans to definitionView and to plainText, then walks plainText with a word
     * BreakIterator and puts a ClickableSpan over every segment that starts with a letter or
     * digit. The offsets line up because both texts are built from the same spans in the same
     * order. Example: '2) cat' yields segments '2', ')', ' ', 'cat'; '2' and 'cat' become
     * tappable.
     */
    private void highlightDefinition() {
        definitionView.setText("");
        plainText = new StringBuilder();

        for (int i = 0; i < spans.size(); i++) {
            definitionView.append(spans.get(i));
            plainText.append(spans.get(i));
        }

        // LinkMovementMethod is needed for taps to reach the ClickableSpans; it replaces the
        // ScrollingMovementMethod set in onCreate and still scrolls.
        definitionView.setMovementMethod(LinkMovementMethod.getInstance());

        // The cast holds because append switches the TextView to an editable, spannable buffer.
        Spannable spannable = (Spannable) definitionView.getText();
        BreakIterator wordBreakIterator = BreakIterator.getWordInstance();
        wordBreakIterator.setText(plainText.toString());
        int start = wordBreakIterator.first();

        for (int end = wordBreakIterator.next();
             end != BreakIterator.DONE;
             start = end, end = wordBreakIterator.next()) {
            String word = plainText.substring(start, end);

            // Segments from a word BreakIterator are never empty, so charAt(0) is in range;
            // whitespace and punctuation segments get no span.
            if (Character.isLetterOrDigit(word.charAt(0))) {
                ClickableSpan clickableSpan = makeWordSpan(word);
                spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * Same linking pass for the panel's view, with makeFindWordSpan handlers. Its plain text is
     * its own, so the share menu item keeps sending the main definition.
     */
    private void highlightFindDefinition() {
        findDefinitionView.setText("");
        StringBuilder plainText = new StringBuilder();
        for (int i = 0; i < spans.size(); i++) {
            findDefinitionView.append(spans.get(i));
            plainText.append(spans.get(i));
        }

        findDefinitionView.setMovementMethod(LinkMovementMethod.getInstance());

        Spannable spannable = (Spannable) findDefinitionView.getText();
        BreakIterator wordBreakIterator = BreakIterator.getWordInstance();
        wordBreakIterator.setText(plainText.toString());
        int start = wordBreakIterator.first();

        for (int end = wordBreakIterator.next();
             end != BreakIterator.DONE;
             start = end, end = wordBreakIterator.next()) {
            String word = plainText.substring(start, end);

            if (Character.isLetterOrDigit(word.charAt(0))) {
                ClickableSpan clickableSpan = makeFindWordSpan(word);
                spannable.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }

    /**
     * From API 21 on, sets the status bar to the dark-theme or blue color resource, read as a
     * string and parsed. The system-bar background flag is cleared only when both bars would be
     * black and is added otherwise; setStatusBarColor takes effect only while that flag is set.
     */
    private void applyStatusBarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            String color;
            if (isDarkTheme())
                color = getResources().getString(R.color.dark_theme_900);
            else
                color = getResources().getString(R.color.md_blue_800);

            int parsedColorTop = Color.parseColor(color);
            if (parsedColorTop == Color.BLACK && window.getNavigationBarColor() == Color.BLACK) {
                window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            } else {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }

            window.setStatusBarColor(parsedColorTop);
        }
    }

    private void showFindWordPanel() {
        // the panel takes half of the screen height and sits above the main layout
        int totalScreenHeight = getWindowManager().getDefaultDisplay().getHeight();
        // 3 * h / 6 is integer arithmetic with the product taken first; a 1920-pixel display gives
        // 960, half the height rounded down.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 3 * totalScreenHeight / 6);

        findWordLayout.setLayoutParams(lp);
        findWordLayout.setVisibility(View.VISIBLE);
        boolean networkConnectionPresent = isNetworkAvailable();

        if (networkConnectionPresent) {
            findWordLayout.getVisibility();
        }

        // The ABOVE rule is added to the params object that is already set, so setLayoutParams is
        // called again to apply it before the 300 ms in_from_top animation.
        lp.addRule(RelativeLayout.ABOVE, R.id.relativeLayout);
        findWordLayout.setLayoutParams(lp);
        findWordLayout.setVisibility(View.VISIBLE);

        Animation slide = AnimationUtils.loadAnimation(this,
                R.anim.in_from_top);
        slide.setDuration(300);
        findWordLayout.setAnimation(slide);
    }

    /**
     * Formats the main definition and creates the TextToSpeech engine off the UI thread. It then
     * posts highlightDefinition through a Handler built on the calling UI thread, since only that
     * thread may touch the views.
     */
    private void startLoadingThread() {
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                formatDefinition(definition, "");
                speech = new TextToSpeech(OneWordActivity.this, OneWordActivity.this);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        highlightDefinition();
                    }
                });
            }
        };

        loadThread = new Thread(runnable);
        loadThread.start();
    }

    /**
     * Packs the LoadState as its ordinal under the EXTRA_LOAD_VALUE key with the ACTION_LOAD
     * action and hands the intent to the call below. Receivers get only the ordinal, so the order
     * of the LoadState constants is part of the contract.
     */
    public void broadcastLoadStatus(MainActivity.LoadState loadState) {
        Intent intent = new Intent();
        intent.setAction("com.ralbetra.kgrudictionaryfree.ACTION_LOAD");
        intent.putExtra("com.ralbetra.kgrudictionaryfree.EXTRA_LOAD_VALUE", loadState.ordinal());
        LocalBroadcastManager.getInstance(OneWordActivity.this).sendBroadcast(intent);
    }

    /**
     * Reads the dark-theme flag, defaulting to false when the key is absent; onCreate uses it for
     * the theme and applyStatusBarColor for the bar color.
     */
    boolean isDarkTheme() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        return prefs.getBoolean(PrefKeys.DARK_THEME, false);
    }

    /**
     * The main speak button picks the locale by wordId. The panel's button picks it by
     * findWordId and speaks tappedWord, the lower-cased tapped text, not the matched
     * accent_word. Both do nothing until the loading thread has created the engine.
     */
    @Override
    public void onClick(View v) {
        if (speech == null) {
            return;
        }
        switch (v.getId()) {
            case R.id.btnSpeak:
                setSpeechLanguageByCode(wordId);
                speak(word);
                break;
            case R.id.btnSpeakFindWord:
                setSpeechLanguageByCode(findWordId);
                speak(tappedWord);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme must run before setContentView so the inflated views take the chosen theme.
        int currentTheme = isDarkTheme() ? R.style.DarkTheme : R.style.LightTheme;
        setTheme(currentTheme);

        setContentView(R.layout.fragment_one_word);

        toolbar = findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle(R.string.one_word_fragment_title);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.back_arrow);
            toolbar.setTitleTextColor(getResources().getColor(R.color.white));
        }

        // Resets the counter stored under one_word_ads_pref to 0 on every creation; commit writes
        // synchronously.
        SharedPreferences adsCounter = getSharedPreferences("one_word_ads_pref",
                MODE_PRIVATE);
        SharedPreferences.Editor editor = adsCounter.edit();
        editor.putInt("one_word_ads_pref", 0);
        editor.commit();

        // The entry arrives as a Parcelable under WordDetail's canonical class name; the
        // definition's length is read at once, so it must be present.
        WordDetail wordDetail = getIntent().getParcelableExtra(WordDetail.class.getCanonicalName());
        word = wordDetail.word;
        definition = wordDetail.definition;
        definitionLength = definition.length();
        wordSource = wordDetail.wordSource;
        favoriteState = wordDetail.favoriteState;
        wordId = wordDetail.wordId;
        timestamp = wordDetail.timestamp;

        wordView = findViewById(R.id.ow_tv_Word);
        definitionView = findViewById(R.id.ow_tv_Definition);
        favoritesBox = findViewById(R.id.checkBoxFavorites);
        adsWithoutWifiView = findViewById(R.id.tv_ads_without_wifi);
        mainLayout = findViewById(R.id.relativeLayout);
        findWordLayout = findViewById(R.id.ow_ll_find_word_layout);
        findDefinitionView = findViewById(R.id.ow_tv_find_definition);
        findWordView = findViewById(R.id.ow_tv_find_word);
        findWordFavoritesBox = findViewById(R.id.checkBoxFavoritesFindWord);
        closeFindWordButton = findViewById(R.id.btn_close_find_word);
        speakButton = findViewById(R.id.btnSpeak);
        speakFindWordButton = findViewById(R.id.btnSpeakFindWord);

        // Both speak buttons route to this activity's onClick, and the panel is hidden without
        // animation before the first layout.
        speakButton.setOnClickListener(this);
        speakFindWordButton.setOnClickListener(this);
        hideFindWordPanel(false);
        applyStatusBarColor();

        // The object built here is the one formatDefinition dismisses under the same
        // 2500-character test, so both checks must keep the same threshold.
        if (definitionLength >= 2500) {
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.content(getResources().getString(R.string.load));
            builder.progress(true, 0);
            progressDialog = builder.show();
        }

        // Enables selection with a custom action menu; LinkMovementMethod later replaces this
        // movement method once the definition is linked.
        definitionView.setTextIsSelectable(true);
        definitionView.setMovementMethod(new ScrollingMovementMethod());
        // Adds two pronounce items to the selection menu and removes select-all, cut and the hint
        // item from it.
        definitionView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
                menu.add(Menu.NONE, R.id.pronunciateTextFirst, Menu.NONE, R.string.context_menu_ow_pronounce_first)
                        .setIcon(R.drawable.about_icon);
                menu.add(Menu.NONE, R.id.pronunciateTextSecond, Menu.NONE, R.string.context_menu_ow_pronounce_second)
                        .setIcon(R.drawable.about_icon);

                return true;
            }

            public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
                menu.removeItem(android.R.id.selectAll);
                menu.removeItem(android.R.id.cut);
                menu.removeItem(android.R.id.hint);

                return true;
            }

            // Share and copy act on the selected text of definitionView. The two pronounce items
            // set the locale to "kg" or "ru" first, then speak the selection. Every handled item
            // finishes the action mode.
            public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case android.R.id.shareText:
                        shareText(getSelectedText(definitionView));
                        actionMode.finish();
                        break;
                    case R.id.pronunciateTextFirst:
                        // The locale is set before speak so the selection is read in it; an
                        // unsupported result is only logged, after speaking has already been
                        // requested.
                        int result1 = speech.setLanguage(new Locale("kg"));
                        speak(getSelectedText(definitionView));
                        if (result1 == TextToSpeech.LANG_MISSING_DATA || result1 == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.e("TTS", "This Language is not supported");
                        }
                        actionMode.finish();
                        return true;
                    case R.id.pronunciateTextSecond:
                        int result2 = speech.setLanguage(new Locale("ru"));
                        speak(getSelectedText(definitionView));
                        if (result2 == TextToSpeech.LANG_MISSING_DATA || result2 == TextToSpeech.LANG_NOT_SUPPORTED) {
                            Log.e("TTS", "This Language is not supported");
                        }
                        actionMode.finish();
                        return true;
                    case android.R.id.copy:
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        clipboard.setText(getSelectedText(definitionView));
                        actionMode.finish();
                        break;
                }
                return true;
            }

            public void onDestroyActionMode(ActionMode actionMode) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.one_word_menu, menu);
        return true;
    }

    /**
     * Stops and releases the engine only when the loading thread created it.
     */
    @Override
    public void onDestroy() {
        if (speech != null) {
            speech.stop();
            speech.shutdown();
        }

        super.onDestroy();
    }

    /**
     * Called by the engine once it is created. On success it picks the locale by wordId with the
     * same 34353 cut-off as setSpeechLanguageByCode; any failure is only logged.
     */
    @Override
    public void onInit(int status) {
        Log.e("TTS", "Enter");

        if (status == TextToSpeech.SUCCESS) {
            Log.e("TTS", "Success");
            int result;
            if (wordId <= 34353) {
                result = speech.setLanguage(new Locale("kg"));
            } else {
                result = speech.setLanguage(new Locale("ru"));
            }

            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("TTS", "This Language is not supported");
            }
        } else {
            Log.e("TTS", "Initilization Failed!");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.shareOneWord:
                // Shares the headword, a blank line and plainText, or the unformatted definition
                // while highlighting has not run yet. Any exception here is caught, and the item
                // is still reported as handled.
                try {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, word + " "
                            + getResources().getString(R.string.share_from_dictionary));
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, word + "\n\n" + (plainText != null ? plainText.toString() : definition));
                    startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_in)));
                } catch (Exception e) {
                }
                break;
            // The toolbar's back arrow arrives as android.R.id.home and closes the activity.
            case android.R.id.home:
                finish();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        // Records that the activity has paused at least once; onResume tests this before starting
        // the loading thread.
        pauseMarker = "checkThis!";
        super.onPause();
    }

    /**
     * Runs after onStart, so adView has already been found and an ad requested. It sizes the text,
     * starts the loading thread on the first resume only, records history and restores the
     * favorites box.
     */
    @Override
    public void onResume() {
        super.onResume();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                adView.setVisibility(View.GONE);
            }
        });
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is stored as a string and parsed; headwords are 4 sp larger than
        // definitions, so "18" gives 22 sp for words and 18 sp for definitions.
        Float textSize = Float.valueOf(prefs.getString("text_list_preference", "16"));

        wordView.setText(word);
        wordView.setTextSize(textSize + 4);
        findWordView.setTextSize(textSize + 4);

        try {
            if (pauseMarker.contentEquals("")) {
                startLoadingThread();
            }
        } catch (NullPointerException npe) {
        }

        definitionView.setTextSize(textSize);
        findDefinitionView.setTextSize(textSize);

        // History is written on every resume when the entry came with a source; the row reuses the
        // dictionary _id.
        if (wordSource != null) {
            // add word to the History Table
            ContentValues values = new ContentValues();
            values.put("_id", wordId);
            values.put("word", word);
            values.put("history_time", timestamp);
            values.put("definition", definition);
            getContentResolver().insert(DictionaryProvider.historyUri, values);
        }

        // This setChecked runs after onStart has attached the favorites listener, so a change of
        // state here triggers that listener's writes.
        if (favoriteState != null && !favoriteState.contentEquals("false")) {
            favoritesBox.setChecked(true);
        } else {
            favoritesBox.setChecked(false);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Listeners are attached before onResume restores the checkbox states.
        setClickListeners();

        try {
            // adView is assigned here, and the listener set in onResume relies on that.
            adView = findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (NullPointerException npe) {
        }

        Log.d("ID11", wordId + " and Check_State " + favoriteState);
    }

    /**
     * @return <b>true</b> when any network is connected, otherwise <b>false</b>.
     */
    public boolean isNetworkAvailable() {
        // Scans every network the service reports and returns true on the first CONNECTED one; a
        // missing service or a null array gives false.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null)
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
        }
        return false;
    }
}
