/*
 * Displays one of a set of HTML pages bundled as raw resources in a WebView, coloured for the
 * current theme, with menu items that step the page's text zoom and a banner ad below it.
 * newInstance stores a list number in the arguments, onCreate copies it into listNumber, and
 * onCreateView maps it to a resource, reads it through readRawResource, wraps it in a font tag and
 * loads it. The same onCreateView assigns webView and adView, which the zoom methods, getWebView
 * and onResume use later, so those depend on the view having been created first. The menu inflated
 * in onCreateOptionsMenu routes its two items to increaseTextSize and decreaseTextSize.
 */
package app.dorbeno;

import android.annotation.TargetApi;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.ralbetra.kgrudictionaryfree.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.dictionary.library.util.PrefKeys;
import app.dictionary.library.fragment.BaseFragment;

/**
 * Shows one dorbeno page in a WebView, with text size controls and a banner ad. The list number
 * passed to newInstance chooses which raw HTML file is shown.
 */
public class DorbenoTextFragment extends BaseFragment {
    private WebView webView;
    private TextView linkView;
    private TextView adsNoWifiView;
    private RelativeLayout layout;
    /**
     * Copied from the arguments in onCreate and compared as exact text against "1" to "42" in
     * onCreateView, so a value such as "01" or " 1" matches no branch and counts as unknown.
     */
    private String listNumber;
    /**
     * Holds the raw HTML after the lookup, then the same text wrapped in the theme's font tag just
     * before it is loaded.
     */
    private String dorbenoHtml;
    /**
     * Either white or black, chosen by isDarkTheme and placed inside the font tag's color
     * attribute.
     */
    private String fontColor;
    /**
     * Found in onCreateView; onResume attaches its listener, so it must already be assigned when
     * the fragment resumes.
     */
    private AdView adView;

    /**
     * Builds the fragment with its list number under the DRAWER_LIST_NUMBER key, the same key
     * onCreate reads back; arguments are restored when the system recreates the fragment, which a
     * constructor parameter would not be.
     */
    public static DorbenoTextFragment newInstance(String listNumber) {
        DorbenoTextFragment fragment = new DorbenoTextFragment();

        Bundle args = new Bundle();
        args.putString("DRAWER_LIST_NUMBER", listNumber);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Reads a raw resource in one pass: the buffer is sized from available(), filled by a single
     * read, copied into a byte stream and decoded by toString with the platform's default charset.
     * Both streams are closed inside the try; an IOException is printed and the method still
     * reaches the return.
     */
    private String readRawResource(int resId) {
        InputStream dorbenoText = getContext().getResources().openRawResource(resId);
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            // The count that available() reports is taken here as the whole file size, so exactly
            // that many bytes end up in the page.
            int size = dorbenoText.available();
            byte[] buffer = new byte[size];
            dorbenoText.read(buffer);
            byteArrayOutputStream = new ByteArrayOutputStream();
            byteArrayOutputStream.write(buffer);
            byteArrayOutputStream.close();
            dorbenoText.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return byteArrayOutputStream.toString();
    }

    /**
     * TargetApi only silences the lint check for setTextZoom, which exists from API 14; it adds no
     * runtime version guard.
     */
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void increaseTextSize() {
        WebSettings webSettings = webView.getSettings();
        // The zoom is a percentage that moves 10 points per tap, so one tap takes the default 100
        // to 110. Nothing caps it upward; decreaseTextSize stops at 10.
        webSettings.setTextZoom(webSettings.getTextZoom() + 10);
    }

    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    private void decreaseTextSize() {
        WebSettings webSettings = webView.getSettings();
        // Each tap lowers the zoom by 10 points, so the default 100 becomes 90, down to 10.
        webSettings.setTextZoom(Math.max(10, webSettings.getTextZoom() - 10));
    }

    /**
     * Installs the ad listener on every resume, replacing any earlier one, so the banner's
     * visibility follows the latest load result. This relies on adView already being set, which
     * onCreateView does before the fragment first resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int error) {
                super.onAdFailedToLoad(error);
                // GONE rather than INVISIBLE, so a failed banner takes no room in the layout.
                adView.setVisibility(View.GONE);
            }
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                // Shown again once an ad arrives, including after an earlier failure had hidden
                // it.
                adView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_dorbeno_text, container, false);

        // Each instance keeps its own view; the zoom methods and getWebView act on it.
        webView = rootView.findViewById(R.id.tv_dorbeno_text);
        linkView = rootView.findViewById(R.id.link_to_site);
        adsNoWifiView = rootView.findViewById(R.id.tv_ads_without_wifi);
        layout = rootView.findViewById(R.id.relativeLayout);
        // Opens a fixed web address through ACTION_VIEW, leaving the choice of app to the system.
        linkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/"));
                startActivity(browse);
            }
        });
        // The movement method also makes links inside the view's own text respond to taps,
        // alongside the click listener above.
        linkView.setMovementMethod(LinkMovementMethod.getInstance());

        WebSettings settings = webView.getSettings();
        // A transparent background lets the page take the colour of the layout behind it rather
        // than a page colour of its own.
        webView.setBackgroundColor(Color.TRANSPARENT);

        adsNoWifiView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The single case matches adsNoWifiView's own id and opens the address stored in
                // the premium_version_link string through ACTION_VIEW.
                switch (view.getId()) {
                    case R.id.tv_ads_without_wifi:

                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(getResources().getString(R.string.premium_version_link)));
                        startActivity(intent);
                }
            }
        });

        // an unknown list number leaves the page empty
        boolean knownList = true;
        if (isDarkTheme()) {
            // The dark theme draws the text in white and the light theme draws it in black. Only
            // the colour differs: both branches read the same raw_dorbeno_light files.
            fontColor = "white";
            // Lists 1 to 23 load the file with the same number.
            if (listNumber.contentEquals("1")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_1);
            }else if(listNumber.contentEquals("2")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_2);
            }else if(listNumber.contentEquals("3")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_3);
            }else if(listNumber.contentEquals("4")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_4);
            }else if(listNumber.contentEquals("5")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_5);
            }else if(listNumber.contentEquals("6")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_6);
            }else if(listNumber.contentEquals("7")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_7);
            }else if(listNumber.contentEquals("8")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_8);
            }else if(listNumber.contentEquals("9")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_9);
            }else if(listNumber.contentEquals("10")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_10);
            }else if(listNumber.contentEquals("11")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_11);
            }else if(listNumber.contentEquals("12")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_12);
            }else if(listNumber.contentEquals("13")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_13);
            }else if(listNumber.contentEquals("14")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_14);
            }else if(listNumber.contentEquals("15")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_15);
            }else if(listNumber.contentEquals("16")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_16);
            }else if(listNumber.contentEquals("17")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_17);
            }else if(listNumber.contentEquals("18")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_18);
            }else if(listNumber.contentEquals("19")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_19);
            }else if(listNumber.contentEquals("20")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_20);
            }else if(listNumber.contentEquals("21")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_21);
            }else if(listNumber.contentEquals("22")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_22);
            }else if(listNumber.contentEquals("23")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_23);
            }else if(listNumber.contentEquals("24")) {
                // From 24 on the files repeat: list n loads file n minus 19, so 24 gives file 5,
                // 30 gives file 11 and 42 gives file 23. The light branch below uses the same
                // table.
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_5);
            }else if(listNumber.contentEquals("25")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_6);
            }else if(listNumber.contentEquals("26")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_7);
            }else if(listNumber.contentEquals("27")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_8);
            }else if(listNumber.contentEquals("28")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_9);
            }else if(listNumber.contentEquals("29")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_10);
            }else if(listNumber.contentEquals("30")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_11);
            }else if(listNumber.contentEquals("31")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_12);
            }else if(listNumber.contentEquals("32")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_13);
            }else if(listNumber.contentEquals("33")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_14);
            }else if(listNumber.contentEquals("34")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_15);
            }else if(listNumber.contentEquals("35")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_16);
            }else if(listNumber.contentEquals("36")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_17);
            }else if(listNumber.contentEquals("37")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_18);
            }else if(listNumber.contentEquals("38")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_19);
            }else if(listNumber.contentEquals("39")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_20);
            }else if(listNumber.contentEquals("40")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_21);
            }else if(listNumber.contentEquals("41")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_22);
            }else if(listNumber.contentEquals("42")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_23);
            }else {
                // The flag stops the wrap-and-load step below, so dorbenoHtml stays null and
                // nothing is loaded into the WebView.
                knownList = false;
            }
        } else {
            // Black text on the light background; the lookup that follows repeats the dark branch
            // entry for entry.
            fontColor = "black";
            if (listNumber.contentEquals("1")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_1);
            }else if(listNumber.contentEquals("2")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_2);
            }else if(listNumber.contentEquals("3")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_3);
            }else if(listNumber.contentEquals("4")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_4);
            }else if(listNumber.contentEquals("5")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_5);
            }else if(listNumber.contentEquals("6")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_6);
            }else if(listNumber.contentEquals("7")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_7);
            }else if(listNumber.contentEquals("8")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_8);
            }else if(listNumber.contentEquals("9")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_9);
            }else if(listNumber.contentEquals("10")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_10);
            }else if(listNumber.contentEquals("11")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_11);
            }else if(listNumber.contentEquals("12")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_12);
            }else if(listNumber.contentEquals("13")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_13);
            }else if(listNumber.contentEquals("14")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_14);
            }else if(listNumber.contentEquals("15")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_15);
            }else if(listNumber.contentEquals("16")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_16);
            }else if(listNumber.contentEquals("17")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_17);
            }else if(listNumber.contentEquals("18")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_18);
            }else if(listNumber.contentEquals("19")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_19);
            }else if(listNumber.contentEquals("20")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_20);
            }else if(listNumber.contentEquals("21")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_21);
            }else if(listNumber.contentEquals("22")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_22);
            }else if(listNumber.contentEquals("23")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_23);
            }else if(listNumber.contentEquals("24")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_5);
            }else if(listNumber.contentEquals("25")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_6);
            }else if(listNumber.contentEquals("26")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_7);
            }else if(listNumber.contentEquals("27")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_8);
            }else if(listNumber.contentEquals("28")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_9);
            }else if(listNumber.contentEquals("29")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_10);
            }else if(listNumber.contentEquals("30")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_11);
            }else if(listNumber.contentEquals("31")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_12);
            }else if(listNumber.contentEquals("32")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_13);
            }else if(listNumber.contentEquals("33")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_14);
            }else if(listNumber.contentEquals("34")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_15);
            }else if(listNumber.contentEquals("35")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_16);
            }else if(listNumber.contentEquals("36")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_17);
            }else if(listNumber.contentEquals("37")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_18);
            }else if(listNumber.contentEquals("38")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_19);
            }else if(listNumber.contentEquals("39")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_20);
            }else if(listNumber.contentEquals("40")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_21);
            }else if(listNumber.contentEquals("41")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_22);
            }else if(listNumber.contentEquals("42")) {
                dorbenoHtml = readRawResource(R.raw.raw_dorbeno_light_23);
            }else {
                knownList = false;
            }
        }
        // One font tag around the whole page sets the default text colour; elements in the HTML
        // that set their own colour still override it. For the dark theme and list 3 the loaded
        // string is <font color='white'>, then file 3's HTML, then </font>.
        if (knownList) {
            dorbenoHtml = "<font color='"
                    + fontColor + "'>"
                    + dorbenoHtml + "</font>";
            // loadDataWithBaseURL takes the markup as is, while loadData would need characters
            // such as # and % escaped.
            webView.loadDataWithBaseURL(null, dorbenoHtml, "text/html", "utf-8", null);
        }
        try{
            // The ad request is built only after the page is loaded, so a failure on the ad side
            // never blocks the dorbeno text.
            adView = rootView.findViewById(R.id.adView);
            // A plain request with no targeting options; the listener set in onResume decides
            // whether the banner shows.
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        }catch (NullPointerException e) {

        }

        // The view is returned whether or not the ad setup threw, since the catch above ignores a
        // NullPointerException.
        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds the two zoom items from dorbeno_menu before passing the menu on to the base class.
        inflater.inflate(R.menu.dorbeno_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returning true marks the item as consumed; any other id falls through to the base class
        // so items it adds keep working.
        int id = item.getItemId();
        switch (id) {
            case R.id.inc_dorbeno_text_size:
                increaseTextSize();
                return true;
            case R.id.dec_dorbeno_text_size:
                decreaseTextSize();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before onCreateView in the fragment lifecycle, so listNumber is set by the time the
        // page lookup uses it; the key must match the one newInstance writes.
        listNumber = getArguments().getString("DRAWER_LIST_NUMBER");
    }

    /**
     * Reads the dark-theme switch from the default preferences; true draws white text on the dark
     * background. A missing key gives black text.
     */
    boolean isDarkTheme() {
        // Read on each call, so a theme change takes effect the next time the view is created, not
        // on a page already shown.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs.getBoolean(PrefKeys.DARK_THEME, false);
    }

    /**
     * Returns this instance's view, or null before onCreateView has run.
     */
    public WebView getWebView() {
        return webView;
    }
}
