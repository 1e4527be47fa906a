/*
 * Routes Fragment lifecycle and menu callbacks to public hooks. onCreate calls initialize after
 * the framework's own setup, onCreateView hands off entirely to createView, and onResume calls
 * configureScreen. Option and context item selections go to handleOptionsItem and onContextDelete.
 * Each default hook either does nothing or falls back to Fragment's behaviour, so a subclass keeps
 * the framework's call order without overriding the lifecycle method itself.
 */
package app.dictionary.library.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

/**
 * Fragment base whose lifecycle calls run the template hooks below, so screens override only
 * the hooks they need.
 */
public class BaseFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // createView's default returns Fragment's own result, which is null for a fragment built
        // without a layout id, so a screen that doesn't override it has no view.
        return createView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        configureScreen();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Fragment delivers this only after the subclass has called setHasOptionsMenu(true).
        createOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return handleOptionsItem(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every context item selection goes to onContextDelete, whatever the item is.
        return onContextDelete(item);
    }

    public void initialize(Bundle savedState) {
    }

    public View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    public void configureScreen() {
    }

    public void createOptionsMenu(Menu menu, MenuInflater inflater) {
    }

    public boolean handleOptionsItem(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    public boolean onContextDelete(MenuItem item) {
        return super.onContextItemSelected(item);
    }

    /**
     * Shows the string as the title of the host's support action bar.
     */
    public void setTitle(int resId) {
        // Requires the host to be an AppCompatActivity with a support action bar set, and the
        // fragment to be attached, since getActivity is null otherwise.
        getHostActivity().getSupportActionBar().setTitle(resId);
    }

    public AppCompatActivity getHostActivity() {
        return (AppCompatActivity) getActivity();
    }
}
