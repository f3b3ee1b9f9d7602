package dev.qt.hdl.calltimer.fragment.home;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.helper.AppStarter;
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
    public void d(Bundle savedInstanceState) {
        super.d(savedInstanceState);
        // A NullPointerException from the starter chain is only logged, so it never escapes this
        // callback.
        try {
            d(true);
            AppStarter.with(p()).init().start();
        } catch (NullPointerException e) {
            Log.e(tag, "onActivityCreated: ", e);
        }
    }
}
