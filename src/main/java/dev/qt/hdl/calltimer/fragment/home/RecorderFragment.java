/*
 * Hosts three record lists as tabs of a SwipeViewPager. When the base class inflates the layout,
 * setupViews binds the pager and tab strip. It then fills a TabPagerAdapter with the three child
 * fragments and their tab labels, and links the tabs to the pager. The child fragments are held in
 * fields and created anew each time the view is built.
 */
package dev.qt.hdl.calltimer.fragment.home;

import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import android.view.View;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.adapter.TabPagerAdapter;
import dev.qt.hdl.calltimer.fragment.BaseFragment;
import dev.qt.hdl.calltimer.fragment.recorder.RecorderAllFragment;
import dev.qt.hdl.calltimer.fragment.recorder.RecorderIncomingCallFragment;
import dev.qt.hdl.calltimer.fragment.recorder.RecorderOutgoingCallFragment;
import dev.qt.hdl.calltimer.widgets.SwipeViewPager;

public class RecorderFragment extends BaseFragment {

    private String tag = RecorderFragment.class.getSimpleName();

    /**
     * Views from Widgets
     */
    private SwipeViewPager viewPager;
    private TabLayout tabLayout;

    private RecorderAllFragment allFragment;
    private RecorderIncomingCallFragment incomingFragment;
    private RecorderOutgoingCallFragment outgoingFragment;

    private void bindViews(View view) {
        /*
         * Get the references to the views from Widgets Layout file.
         */
        tabLayout = view.findViewById(R.id.tab_layout_recorder);
        viewPager = view.findViewById(R.id.view_pager_recorder);
    }

    public static RecorderFragment newInstance() {
        Bundle args = new Bundle();
        RecorderFragment fragment = new RecorderFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupTabs() {
        // The child fragment manager makes the pages children of this fragment, so they follow its
        // lifecycle rather than the activity's.
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        allFragment = RecorderAllFragment.newInstance();
        incomingFragment = RecorderIncomingCallFragment.newInstance();
        outgoingFragment = RecorderOutgoingCallFragment.newInstance();

        pagerAdapter.addFragment(allFragment, getString(R.string.label_tab_recorder_all));
        pagerAdapter.addFragment(incomingFragment, getString(R.string.label_tab_recorder_incoming));
        pagerAdapter.addFragment(outgoingFragment, getString(R.string.label_tab_recorder_outgoing));

        viewPager.setAdapter(pagerAdapter);
        // There are three pages, so a limit of 3 keeps every page attached at once, and switching
        // tabs does not rebuild their views.
        viewPager.setOffscreenPageLimit(3);
        // Passes false to the pager's own switch; the pages are still reachable through the tab
        // strip linked in setupViews.
        viewPager.setEnableSwipe(false);
    }

    @Override
    protected void setupViews(View view) {
        bindViews(view);
        setupTabs();
        // Must run after setupTabs, because the tab strip takes its tabs from the pager's adapter,
        // which has to be set already.
        tabLayout.setupWithViewPager(viewPager);
    }



    @Override
    protected int getLayoutId() {
        return R.layout.fragment_recorder;
    }
}
