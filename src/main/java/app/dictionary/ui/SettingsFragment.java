/*
 * Shows the app's preference screen and reacts to two of its entries: a checkbox that starts or
 * stops TranslateWordService, and a switch that flips the app-wide night mode. onCreate() passes
 * R.xml.preference to addPreferencesFromResource and calls setHasOptionsMenu(true). onCreateView then looks both entries up by their
 * PrefKeys keys and attaches click listeners before handing view creation to the superclass.
 * toggleTranslateService decides what to do from the checkbox value stored in the default shared
 * preferences.
 */
package app.dictionary.ui;

import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreference;

import app.dictionary.library.util.PrefKeys;
import com.ralbetra.kgrudictionaryfree.R;
import com.ralbetra.kgrudictionaryfree.system.TranslateWordService;

public class SettingsFragment extends PreferenceFragmentCompat {
    private CheckBoxPreference clipboardServiceToggle;
    private SwitchPreference darkModeSwitch;

    /**
     * Left empty; the preference resource is supplied in onCreate() instead.
     */
    @Override
    public void onCreatePreferences(Bundle bundle, String s) {

    }

    public void toggleTranslateService() {
        SharedPreferences getPrefs = PreferenceManager.getDefaultSharedPreferences(getContext());

        // Reads the stored checkbox value, which defaults to false when the key has never been
        // written.
        boolean isServiceEnabled = getPrefs.getBoolean(PrefKeys.TRANSLATE_SERVICE, false);

        Log.d("dasfadasda", isServiceEnabled + "");

        ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = clipboard.getPrimaryClip();
        // Only logs the length of the first clip's text. A missing clip or a clip without text
        // throws NullPointerException, which is caught here.
        try {
            Log.d("333333", clip.getItemAt(0).getText().length() + "");
        } catch (NullPointerException e) {
            // no clip or clip without text
        }

        Log.d("333333", isServiceEnabled + "");
        // When true, the service is started. When false, the action
        // NotifyServiceActionTranslateWordss is broadcast first with an empty RQS extra, and then
        // the service is stopped.
        if (isServiceEnabled) {
            getContext().startService(new Intent(getContext(), TranslateWordService.class));

            Intent intent = new Intent(getContext(), TranslateWordService.class);
            PendingIntent pending = PendingIntent.getService(getContext(), 0, intent,0);
            Log.d("dasfadasda", isServiceEnabled + "");
        } else if (!isServiceEnabled) {
            Intent wordTranslateIntent = new Intent();
            wordTranslateIntent.setAction("NotifyServiceActionTranslateWordss");
            wordTranslateIntent.putExtra("RQS", "");
            getContext().sendBroadcast(wordTranslateIntent);

            getContext().stopService(new Intent(getContext(), TranslateWordService.class));
            Log.d("dasfadasda", isServiceEnabled + "");
        } else {
            return;
        }
        Log.d("333333", isServiceEnabled + "");
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(R.string.settings_fragment_title);
        // Hides the soft keyboard whenever this window takes focus.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both keys must resolve to a CheckBoxPreference and a SwitchPreference. Otherwise the
        // cast throws, or the listener call throws if the key is absent.
        clipboardServiceToggle = findPreference(PrefKeys.TRANSLATE_SERVICE);

        darkModeSwitch = findPreference(PrefKeys.DARK_THEME);
        // androidx runs the checkbox's own click handling, which toggles and stores its value,
        // before this listener runs, so toggleTranslateService sees the new state. Returning false
        // leaves the click unconsumed.
        clipboardServiceToggle.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                toggleTranslateService();
                return false;
            }
        });
        darkModeSwitch.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // If AppCompatDelegate.getDefaultNightMode() returns MODE_NIGHT_YES, the mode becomes MODE_NIGHT_NO.
                // Any other value, including follow-system, becomes MODE_NIGHT_YES.
                if (AppCompatDelegate.getDefaultNightMode() == AppCompatDelegate.MODE_NIGHT_YES) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                }
                return false;
            }
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                getParentFragmentManager().popBackStack();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreateView looks up entries that come from R.xml.preference, so they must already
        // exist when it runs.
        addPreferencesFromResource(R.xml.preference);
        setHasOptionsMenu(true);
    }
}
