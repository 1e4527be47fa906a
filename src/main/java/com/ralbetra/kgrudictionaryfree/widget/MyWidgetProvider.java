/*
 * Shows a home-screen widget with one randomly chosen entry and its definition rendered as styled
 * HTML. onUpdate, and onReceive when it gets the random-word button's broadcast, read a numeric
 * list choice from the default shared preferences. They then query one random row from
 * DictionaryProvider's dictionary, history or favorites URI and pass its word and definition to
 * formatDefinition. formatDefinition walks the definition token by token and appends marked-up
 * text to the html field. That text, converted by Html.fromHtml, is pushed into the widget's
 * RemoteViews together with click intents for the random and search buttons. The tokenizer state
 * and html live in instance fields, so they carry over between formatDefinition calls made on the
 * same object.
 */
package com.ralbetra.kgrudictionaryfree.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.text.Html;
import android.util.Log;
import android.widget.RemoteViews;

import com.ralbetra.kgrudictionaryfree.R;
import com.ralbetra.kgrudictionaryfree.activity.MainActivity;
import com.ralbetra.kgrudictionaryfree.system.DictionaryProvider;

import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyWidgetProvider extends AppWidgetProvider {

	/**
	 * Word and definition of the row last read from a cursor; each loop pass overwrites both
	 * before formatDefinition and the views use them.
	 */
	private String word = "", definition = "";
	/**
	 * 1 selects the dictionary URI, 2 the history URI and any other number the favorites URI; it
	 * is read again from preferences on each onReceive and onUpdate.
	 */
	private int listMode;
	private SharedPreferences preferences;
	private ContentResolver resolver;	
	private Cursor wordCursor;
	private RemoteViews remoteViews;
    /**
     * Tokenizer state is kept in fields rather than locals, so tokenIndex, inParentheses,
     * previousToken and lastHeading carry over from one formatDefinition call to the next on the
     * same object; tokenIndex == 1 therefore means the first token this object has formatted.
     */
    private String token = "";
    private int tokenIndex;
    private boolean inParentheses = false;
    private String previousToken = "";
    private String lastHeading = "";

	/**
	 * Markup built up by formatDefinition; each call appends to it, and the callers pass it
	 * through Html.fromHtml into the definition view.
	 */
	private String html = "";
	/**
	 * Action carried by the broadcast the random-word button sends; onReceive does its work only
	 * for broadcasts with this action.
	 */
	public static String ACTION_RANDOM_WORD = "com.ralbetra.kgrudictionaryfree.WIDGET_BUTTON_RANDOM";

	/**
	 * Splits the definition into tokens and appends them, decorated with HTML
	 * markup for headings, numbering and line breaks, to html.
	 */
	private void formatDefinition(String word, String definition)
	{
		// Flags holding either "" or "yes": emitWord marks that a Latin run, or a ~ entry, has
		// already started a line for a Latin headword, and emitCyString that a Cyrillic run has
		// for a Cyrillic headword.
		String emitWord = "";
		String emitCyString = "";

	      // Splits on whitespace only, so punctuation stays attached, which is why markers are
	      // matched as "1)", "2." and "~,".
	      StringTokenizer stringTokenizer=new StringTokenizer(definition);
			while(stringTokenizer.hasMoreTokens()){
				tokenIndex++; token=stringTokenizer.nextToken();
				// Any token containing ".wav" becomes empty but is still appended, so it leaves
				// only an extra space in the output.
				if ((token.contentEquals(".wav"))|| token.contains(".wav"))
					token = "";
				String plainToken = token;
				// The formatting branch runs only outside parentheses, and only for tokens that do
				// not open one or that also close it: "(a)" is formatted, while "(see" enters the
				// else branch below.
				if ((!token.contains("(") || token.contains(")")) && !inParentheses) {

					 if (!inParentheses) {

						// A lone "I" becomes a red heading only as the very first token and only
						// when not after "part", so a later "I" in the text stays plain.
						if (token.contentEquals("I") && tokenIndex == 1
								&& !previousToken.contentEquals("part")) {
							lastHeading = token;
							token = "<b> <font color='#EE0000'>" + token
									+ "</font> </b>";
						}

						// lastHeading keeps II to VI from breaking the line twice: the first
						// occurrence gets a <br> and is recorded, and a repeat of the same numeral
						// is coloured without one. A different numeral right after "part" is left
						// plain and not recorded.
						if (token.contentEquals("II")
								|| token.contentEquals("III")
								|| token.contentEquals("IV")
								|| token.contentEquals("V")
								|| token.contentEquals("VI")) {
							if (lastHeading.contentEquals(token))
								token = "<b> <font color='#EE0000'>" + token
										+ "</font> </b>";
							else {
								if (!previousToken.contentEquals("part")) {
									lastHeading = token;
									token = "<b> <br> <font color='#EE0000'>"
											+ token + "</font> </b>";
								}

							}
						}

						// Sense numbers: "1)" starts a new line unless it opens the text, while
						// "2)" through "41)" always do; all of them get blue bold with a
						// three-space indent.
						if (token.contentEquals("1)")) {

							if (tokenIndex == 1)
								token = "<b> <font color='#4169E1'>" + "&nbsp;&nbsp;&nbsp;"
										+ token + "</font> </b>";
							else
								token = "<b> <br> <font color='#4169E1'>" + "&nbsp;&nbsp;&nbsp;"
										+ token + "</font> </b>";
						}
						if (token.contentEquals("2)")|| token.contentEquals("3)") || token.contentEquals("4)") 
								  || token.contentEquals("5)") || token.contentEquals("6)")
								  || token.contentEquals("7)") || token.contentEquals("8)")
								  || token.contentEquals("9)") || token.contentEquals("10)")
								  || token.contentEquals("11)") || token.contentEquals("12)")
								  || token.contentEquals("13)") || token.contentEquals("14)")
								  || token.contentEquals("15)") || token.contentEquals("16)") 
								  || token.contentEquals("17)") || token.contentEquals("18)") 
								  || token.contentEquals("19)") || token.contentEquals("20)")  
								  || token.contentEquals("21)")  || token.contentEquals("22)")
								  || token.contentEquals("23)")  || token.contentEquals("24)") 
								  || token.contentEquals("25)")  || token.contentEquals("26)")  
								  || token.contentEquals("27)")  || token.contentEquals("28)")  
								  || token.contentEquals("29)")  || token.contentEquals("30)")
								  || token.contentEquals("31)")  || token.contentEquals("32)")  
								  || token.contentEquals("33)")  || token.contentEquals("34)") 
								  || token.contentEquals("35)")  || token.contentEquals("36)") 
								  || token.contentEquals("37)") || token.contentEquals("38)") 
								  || token.contentEquals("39)") || token.contentEquals("40)")
								  || token.contentEquals("41)"))
							token = "<b> <br> <font color='#4169E1'>" + "&nbsp;&nbsp;&nbsp;"
									+ token + "</font> </b>";

						// Same rule for the green "1." to "17." numbering; numbers beyond these
						// lists pass through with no markup.
						if (token.contentEquals("1.")) {
							if (tokenIndex == 1)
								token = "<b> <font color='#458B00'>"
										+ token + "</font> </b>";
							else
								token = "<b> <br> <font color='#458B00'>"
										+ token + "</font> </b>";
						}
						if (token.contentEquals("2.") || token.contentEquals("3.")
								|| token.contentEquals("4.")
								|| token.contentEquals("5.")
								|| token.contentEquals("6.")
								|| token.contentEquals("7.")
								|| token.contentEquals("8.")
								|| token.contentEquals("9.")
								|| token.contentEquals("10.")
								|| token.contentEquals("11.")
								|| token.contentEquals("12.")
								|| token.contentEquals("13.")
								|| token.contentEquals("14.")
								|| token.contentEquals("15.")
								|| token.contentEquals("16.") 
								|| token.contentEquals("17.") )
							token = "<b> <br> <font color='#458B00'>"
									+ token + "</font> </b>";

						if (token.contentEquals("◊")) {
							token = "<b> <br> &nbsp;&nbsp" + token + "</b>";
						}

						// Looks at the previous plain token, so a word after one ending in ";"
						// starts a new indented line; for "house; home" the token "home" gets the
						// break. Bullet tokens get the same break.
						if (token.contentEquals("•")
								|| token.contentEquals("••")
								|| previousToken.contains(";")
								|| previousToken.contains(";-")) {
							token = "<br>" + "&nbsp;&nbsp;&nbsp;" + token;
						}

						// Cyrillic letter sub-items get a deeper six-space indent than the
						// numbered senses.
						if (token.contentEquals("а)") || token.contentEquals("б)")
								|| token.contentEquals("в)")
								|| token.contentEquals("г)")
								|| token.contentEquals("д)")
								|| token.contentEquals("е)")
								|| token.contentEquals("ё)")
								|| token.contentEquals("ж)")
								|| token.contentEquals("з)")
								|| token.contentEquals("и)")
								|| token.contentEquals("к)")) {
							token = "<b> <br>" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;"
									+ token + "</b>";
						}

						// The matchers must match the whole string, so a token that received
						// markup above contains "<" or "&" and never counts as a Latin or Cyrillic
						// word below.
						Pattern latinPattern = Pattern
								.compile("[a-zA-Zàáâäçéêèëîôûùüÿ,]+");
						Matcher latinWord = latinPattern.matcher(word);
						Matcher latinToken = latinPattern.matcher(token);

						Pattern cyrillicPattern = Pattern
								.compile("[а-яА-Яа́-я́А́-Я́]+");
						Matcher cyrillicWord = cyrillicPattern.matcher(word);
						Matcher cyrillicToken = cyrillicPattern.matcher(token);

						// For a Latin headword, the first Latin token after a Cyrillic one starts
						// a new line. Given "дом big house", "дом" clears emitWord, "big" gets the
						// <br> and sets the flag, and "house" stays on that line. A token right
						// after a parenthesis, and the token "part" itself, do not start a line.
						if (latinWord.matches()) {
							if (latinToken.matches() && emitWord.contentEquals("")
									&& !previousToken.contains("(")
									&& !previousToken.contains(")")
									&& !token.contentEquals("part")
									) {
								if (tokenIndex != 1)
									token = "<br>" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + token;
								else
									token = "&nbsp;&nbsp;&nbsp;" + token;

								emitWord = "yes";
							} else if (cyrillicToken.matches()) {
								if (token.contentEquals("~")
										|| token.contentEquals("~,")) {
									if (tokenIndex != 1)
										token = "<br>" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + token;
									else
										token = "&nbsp;&nbsp;&nbsp;" + token;

									emitWord = "yes";
								} else {
									emitWord = "";
								}
							} else if ((token.contentEquals("~") || token
									.contentEquals("~,"))
									&& emitWord.contentEquals("")) {
								if (tokenIndex != 1)
									token = "<br>" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + token;
								else
									token = "&nbsp;&nbsp;&nbsp;" + token;

								emitWord = "yes";
							}
						}
						// For a Cyrillic headword, a Cyrillic token breaks the line only when no
						// Cyrillic run is open, and a Latin token closes the run. The first token
						// is only indented and leaves emitCyString empty, so a Cyrillic second
						// token still starts a new line.
						if (cyrillicWord.matches()) {
							if (cyrillicToken.matches()
									&& emitCyString.contentEquals("")) {
								if (tokenIndex == 1) {
									emitWord = "yes";
									token = "&nbsp;&nbsp;&nbsp;" + token;
								} else {
									emitCyString = "yes";
									token = "<br>" + "&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;" + token;
								}
							} else if (latinToken.matches()) {
								emitCyString = "";
							}

						}
					}
				} else {
					// Tokens inside parentheses are passed through unformatted
					inParentheses = true;
					// Only a token ending in ")", ");", ")," or ")." closes the parenthesis; that
					// closing token is itself appended with no markup, and formatting resumes with
					// the next token.
					if ((token.endsWith(")") || token.endsWith(");") || token
							.endsWith("),") || token.endsWith(")."))) {
						inParentheses = false;
					}
				}


				// Tokens are joined with single spaces, so html starts with a space and the
				// original spacing and line breaks of the definition are not kept.
				html = html + " " + token;
				// The stored previousToken is the token before any markup was added, so the ";"
				// of an entity such as &nbsp; never counts as the text's own.
				previousToken = plainToken;

			}
		
	}
	
    /**
     * Setup a PendingIntent to respond to a button.
     */
    protected PendingIntent createActionIntent(Context context, String actionName) {
        // An explicit intent to this same receiver, so the broadcast comes back to onReceive with
        // actionName as its action.
        Intent intent = new Intent(context, MyWidgetProvider.class);
        intent.setAction(actionName);
        return PendingIntent.getBroadcast(context, 0, intent, 0);
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// The base class hands standard widget broadcasts, such as updates, to onUpdate, so those
		// are still handled before the check below.
		super.onReceive(context, intent);

		preferences = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference holds the mode as a string with default "1"; it must parse as an integer,
		// and it is read for every broadcast, not only for the button's.
		listMode = Integer.valueOf(preferences.getString("widget_list_preference", "1"));
		
		if(ACTION_RANDOM_WORD.equals(intent.getAction()) ){
		    try {
		    	AppWidgetManager appWidgetManager =  AppWidgetManager.getInstance(context);
		    	RemoteViews remoteViews;
		    	ComponentName watchWidget;
		    	// A new local RemoteViews, separate from the field, is pushed twice: first with
		    	// blank text and "Loading...", then with the row's content.
		    	remoteViews = new RemoteViews(context.getPackageName(),R.layout.widget_layout);
			    watchWidget = new ComponentName(context, MyWidgetProvider.class);
			   
		        // Both buttons are set again, as each push replaces the widget's whole RemoteViews.
		        remoteViews.setOnClickPendingIntent(R.id.btn_widget_random_word, createActionIntent(context, ACTION_RANDOM_WORD));
		        remoteViews.setOnClickPendingIntent(R.id.btn_widget_search,
		                PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0));
		        // Blanking the views and pushing them before the query lets the widget show the
		        // loading text while the row is fetched; if no row comes back, the text stays at
		        // "Loading...".
		        remoteViews.setTextViewText(R.id.tv_widget_word, "");
		        remoteViews.setTextViewText(R.id.tv_widget_definition, "");
		        remoteViews.setTextViewText(R.id.tv_widget_loading_word, "Loading...");		       	
		        // Targets the component, so every placed instance of this widget gets the same
		        // views.
		        appWidgetManager.updateAppWidget(watchWidget, remoteViews);
		        
		        resolver = context.getContentResolver();

		        if (listMode == 1) {
                    // The sort argument carries "RANDOM() LIMIT 1" for an SQL ORDER BY, to pick
                    // one random row; the loop handles any row count, and the last row's values
                    // win.
                    wordCursor = resolver.query(DictionaryProvider.dictionaryUri, null, null, null, "RANDOM() LIMIT 1");
		            if (wordCursor != null) {
		                while (wordCursor.moveToNext()) {
		                    word = wordCursor.getString(wordCursor.getColumnIndex("word"));
		                    definition = wordCursor.getString(wordCursor.getColumnIndex("definition"));

		                    formatDefinition(word, definition);

				            remoteViews.setTextViewText(R.id.tv_widget_word, word);
				            // Html.fromHtml turns the accumulated markup into styled text, so the
				            // TextView shows the colours, bold and line breaks.
				            remoteViews.setTextViewText(R.id.tv_widget_definition, Html.fromHtml(html));
				            remoteViews.setTextViewText(R.id.tv_widget_loading_word, "");
		                }
		            }
	   			} else if (listMode == 2) {
                   wordCursor = resolver.query(DictionaryProvider.historyUri, null, null, null, "RANDOM() LIMIT 1");
		            if (wordCursor != null) {
	        			while (wordCursor.moveToNext()) {		        				
	        				word = wordCursor.getString(wordCursor.getColumnIndex("word"));
	        				definition = wordCursor.getString(wordCursor.getColumnIndex("definition"));

	        				formatDefinition(word, definition);
	        				
				            remoteViews.setTextViewText(R.id.tv_widget_word, word);
				            remoteViews.setTextViewText(R.id.tv_widget_definition, Html.fromHtml(html));
				            remoteViews.setTextViewText(R.id.tv_widget_loading_word, "");
	        			}
	        		}
	   			} else {
	   				wordCursor = resolver.query(DictionaryProvider.favoritesUri, null, null, null, "RANDOM() LIMIT 1");
		            if (wordCursor != null) {
	        			while (wordCursor.moveToNext()) {
	        				word = wordCursor.getString(wordCursor.getColumnIndex("word"));
	        				definition = wordCursor.getString(wordCursor.getColumnIndex("definition"));

	        				formatDefinition(word, definition);
	        				
				            remoteViews.setTextViewText(R.id.tv_widget_word, word);
				            remoteViews.setTextViewText(R.id.tv_widget_definition, Html.fromHtml(html));
	                        remoteViews.setTextViewText(R.id.tv_widget_loading_word, "");
	        			}
	        		}
	   			}
			   
			    appWidgetManager.updateAppWidget(watchWidget, remoteViews);		       
		        // If a query returned null, this call throws the NullPointerException that the
		        // catch below logs, after the second push has already gone out.
		        wordCursor.close();
		    	
		    } catch (NullPointerException e) {
		        Log.e("Error", "msg = null");
		    }
		}
	}
	
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,	int[] appWidgetIds) {
		
		// onUpdate fills the field's RemoteViews with no loading step, and it updates only the ids
		// passed in rather than every instance.
		remoteViews = new RemoteViews(context.getPackageName(),
			R.layout.widget_layout);
		
		Intent intent = new Intent(context, MyWidgetProvider.class);
		intent.setAction(ACTION_RANDOM_WORD);
		
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        listMode = Integer.valueOf(preferences.getString("widget_list_preference", "1"));
        
        resolver = context.getContentResolver();
        if (listMode == 1) {
            wordCursor = resolver.query(DictionaryProvider.dictionaryUri, null, null, null, "RANDOM() LIMIT 1");
            if (wordCursor != null) {
                while (wordCursor.moveToNext()) {
                    word = wordCursor.getString(wordCursor.getColumnIndex("word"));
                    definition = wordCursor.getString(wordCursor.getColumnIndex("definition"));

                    formatDefinition(word, definition);
                    
                    remoteViews.setTextViewText(R.id.tv_widget_word, word);
                    remoteViews.setTextViewText(R.id.tv_widget_definition, Html.fromHtml(html));
                }
            }
               
        } else if (listMode == 2) {
            wordCursor = resolver.query(DictionaryProvider.historyUri, null, null, null, "RANDOM() LIMIT 1");
            if (wordCursor != null) {
                while (wordCursor.moveToNext()) {
                    word = wordCursor.getString(wordCursor.getColumnIndex("word"));
                    definition = wordCursor.getString(wordCursor.getColumnIndex("definition"));

                    formatDefinition(word, definition);
                    
                    remoteViews.setTextViewText(R.id.tv_widget_word, word);
                    remoteViews.setTextViewText(R.id.tv_widget_definition, Html.fromHtml(html));
                }
            }
       } else {
           wordCursor = resolver.query(DictionaryProvider.favoritesUri, null, null, null, "RANDOM() LIMIT 1");
           if (wordCursor != null) {
               while (wordCursor.moveToNext()) {
                   word = wordCursor.getString(wordCursor.getColumnIndex("word"));
                   definition = wordCursor.getString(wordCursor.getColumnIndex("definition"));

                   formatDefinition(word, definition);

                   remoteViews.setTextViewText(R.id.tv_widget_word, word);
                   remoteViews.setTextViewText(R.id.tv_widget_definition, Html.fromHtml(html));
               }
           }
       }

        PendingIntent.getBroadcast(context, 0, intent, 0);
        // Built by createActionIntent, so pressing the button sends ACTION_RANDOM_WORD back to
        // onReceive.
        remoteViews.setOnClickPendingIntent(R.id.btn_widget_random_word, createActionIntent(context, ACTION_RANDOM_WORD));
        
        // The first update sets the word, the definition and the random button. The second update
        // below adds the search button to the same RemoteViews, so it keeps all of them.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
        
        remoteViews.setOnClickPendingIntent(R.id.btn_widget_search, 
                PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class), 0)); 
        // The search button opens MainActivity.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
		
        // Here the close is guarded, so a null cursor is skipped.
        if (wordCursor != null)
            wordCursor.close();
	}
	
}
