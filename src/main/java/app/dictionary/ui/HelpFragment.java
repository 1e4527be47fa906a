/*
 * Builds the help screen: a pager whose pages each pair one string from the help text array with
 * the image at the same index, and a circle indicator tied to the pager. Both arrays are rebuilt
 * each time the view is created.
 */
package app.dictionary.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.adapter.HelpPagerAdapter;
import app.dictionary.library.fragment.BaseFragment;

import com.ralbetra.dictionarylibrary.pageIndicator.CirclePageIndicator;
import com.ralbetra.dictionarylibrary.pageIndicator.PageIndicator;
import com.ralbetra.kgrudictionaryfree.R;

public class HelpFragment extends BaseFragment {
    private ViewPager pager;
    String[] helpTexts;
    int[] helpImages;
    private PageIndicator pageIndicator;
    private HelpPagerAdapter helpAdapter;
    @Override
    public View createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help, container, false);
        helpTexts = getResources().getStringArray(R.array.help_fragment_text);
        // Indexed in step with helpTexts. The first entry is 0, so the first page gets no image
        // resource and shows only its text.
        helpImages = new int[]{0, R.drawable.words_list_screenshot, R.drawable.one_word_screenshot, R.drawable.widget_screenshot,
                R.drawable.favorites_screenshot};
        helpAdapter = new HelpPagerAdapter(getActivity(), helpTexts, helpImages);
        pager = view.findViewById(R.id.pager);
        pager.setAdapter(helpAdapter);
        // The cast requires the view with this id to be a CirclePageIndicator.
        pageIndicator = (CirclePageIndicator) view.findViewById(R.id.indicator);
        pageIndicator.setViewPager(pager);
        return view;
    }
    @Override
    public void initialize(final Bundle savedState) {
        super.initialize(savedState);
    }
}
