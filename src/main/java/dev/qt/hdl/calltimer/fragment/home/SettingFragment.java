/*
 * Hosts the call-timer and recorder settings as two tabs of a ViewPager. setupViews binds the
 * pager and tab strip, fills a TabPagerAdapter with the two child fragments, and then links the
 * tabs to the pager. A page listener watches tab selection. When the second page is chosen and
 * AppSettings reports the recorder as locked, it starts CustomPinActivity with a type extra of 4.
 */
package dev.qt.hdl.calltimer.fragment.home;

import android.content.Intent;
import android.os.Bundle;
import com.google.android.material.tabs.TabLayout;
import androidx.viewpager.widget.ViewPager;
import android.view.View;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.adapter.TabPagerAdapter;
import dev.qt.hdl.calltimer.activity.CustomPinActivity;
import dev.qt.hdl.calltimer.utils.AppSettings;
import dev.qt.hdl.calltimer.fragment.BaseFragment;
import dev.qt.hdl.calltimer.fragment.setting.SettingCallTimerFragment;
import dev.qt.hdl.calltimer.fragment.setting.SettingRecorderFragment;

public class SettingFragment extends BaseFragment {
    private String tag = SettingFragment.class.getSimpleName();

    /**
     * Views from Widgets
     */
    private ViewPager viewPager;
    private TabLayout tabLayout;

    private SettingCallTimerFragment callTimerFragment;
    private SettingRecorderFragment recorderFragment;

    private void bindViews(View view) {
        /*
         * Get the references to the views from Widgets Layout file.
         */
        tabLayout = view.findViewById(R.id.tab_layout);
        viewPager = view.findViewById(R.id.view_pager);
    }

    public static SettingFragment newInstance() {
        Bundle args = new Bundle();
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupTabs() {
        TabPagerAdapter pagerAdapter = new TabPagerAdapter(getChildFragmentManager());

        callTimerFragment = SettingCallTimerFragment.newInstance();
        recorderFragment = SettingRecorderFragment.newInstance();

        pagerAdapter.addFragment(callTimerFragment, getString(R.string.label_tab_call_timer));
        pagerAdapter.addFragment(recorderFragment, getString(R.string.label_tab_call_recorder));

        viewPager.setAdapter(pagerAdapter);
        // There are two pages, so a limit of 2 keeps both attached, and neither settings page is
        // rebuilt when the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        // Only onPageSelected does anything; the two scroll callbacks are empty because the
        // interface requires them.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The recorder tab asks for the PIN when it is protected
                if (position == 1) {
                    // Index 1 means the recorder page only because it was added second; reordering
                    // the addFragment calls changes which tab triggers the PIN screen.
                    if (AppSettings.getInstance().isRecorderLocked()) {
                        Intent intent = new Intent(getActivity(),
                                CustomPinActivity.class);
                        intent.putExtra("type",
                                4);
                        // Uses startActivity rather than a result-returning launch, so this
                        // fragment receives no answer from the PIN screen, and the recorder page
                        // stays selected underneath.
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    protected void setupViews(View view) {
        bindViews(view);
        setupTabs();
        // Must follow setupTabs, since the tab strip reads its tabs from the adapter set there.
        tabLayout.setupWithViewPager(viewPager);
    }


    @Override
    protected int getLayoutId() {
        return R.layout.fragment_setting;
    }
}
