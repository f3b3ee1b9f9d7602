package dev.qt.hdl.calltimer.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

/**
 * Subclasses give a layout id and bind their views; onCreateView inflates that layout and passes
 * its root to setupViews.
 */
public abstract class BaseFragment extends Fragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        int resId = getLayoutId();
        // False: the fragment manager attaches the returned view to the container itself.
        View viewRoot = inflater.inflate(resId, container, false);
        setHasOptionsMenu(true);
        setupViews(viewRoot);
        return viewRoot;
    }

    /**
     * Used to bind views from the current Layout
     */
    protected abstract void setupViews(View v);

    /**
     * Used to get the current Layout Resource Id
     *
     * @return The Layout Resource Id
     */
    protected abstract int getLayoutId();

}
