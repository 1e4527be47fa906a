/*
 * Shows the about screen, a text and a privacy policy button that each open a web page through an
 * ACTION_VIEW intent, with the toolbar home button going back. The title is set when the screen is
 * configured, and the views are wired when they are created.
 */
package app.dictionary.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.ralbetra.kgrudictionaryfree.R;

import app.dictionary.library.fragment.BaseFragment;

public class AboutFragment extends BaseFragment {
    private Button privacyButton;
    private TextView aboutText;
    @Override
    public void configureScreen() {
        super.configureScreen();
        setTitle(R.string.about_app_fragment_title);
    }
    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_about_app, container, false);
        aboutText = v.findViewById(R.id.textViewAboutApp);
        privacyButton = v.findViewById(R.id.btn_privacy_policy);
        privacyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                // The policy address comes from a string resource. If no installed app can view
                // it, startActivity throws ActivityNotFoundException.
                Uri primaryLink = Uri.parse(getResources().getString(R.string.privacy_policy_link));
                i.setData(primaryLink);
                startActivity(i);
            }
        });
        // A tap anywhere on the text opens the fixed developer page, not only a tap on a link
        // inside it.
        aboutText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                Uri primaryLink = Uri.parse("http://app-developer.example/");
                i.setData(primaryLink);
                startActivity(i);
            }
        });
        // Lets link spans in the text respond to taps.
        aboutText.setMovementMethod(LinkMovementMethod.getInstance());
        return v;
    }
    @Override
    public boolean handleOptionsItem(final MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Treats the home arrow as back. Every other item goes to the base class.
                getHostActivity().onBackPressed();
                return true;
        }
        return super.handleOptionsItem(item);
    }
    @Override
    public void initialize(Bundle savedState) {
        super.initialize(savedState);
    }
}
