/*
 * Shows an about page. The fragment binds no views of its own; once the host activity exists, it
 * asks AboutPageBuilder for a dark-themed page built on that activity and shows it.
 */
package dev.qt.hdl.calltimer.fragment.home;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import app.about.AboutPageBuilder;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.fragment.BaseFragment;

public class AboutFragment extends BaseFragment {
    private String tag = AboutFragment.class.getSimpleName();

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    protected void setupViews(View view) {
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_about;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A NullPointerException thrown while building or showing the page is logged under the
        // class tag, so the fragment is not torn down.
        try {
            setHasOptionsMenu(true);
            AboutPageBuilder.Companion.create(getActivity()).applyDarkTheme().show();
        } catch (NullPointerException e) {
            Log.e(tag, "onActivityCreated: ", e);
        }
    }
}
