/*
 * Runs a three-page intro before the main screen. A ViewPager is fed by SectionsPagerAdapter,
 * which builds one PlaceholderFragment per page with a 1-based section number that picks its text
 * and icon. A page-change listener blends the background colour between pages while swiping, sets
 * the solid colour on selection, moves the indicator dot and swaps Next for Finish on the last
 * page. Skip and Finish both call finishWelcome, which opens MainActivity, closes this screen and
 * stores the welcome-shown flag that SplashActivity reads.
 */
package dev.qt.hdl.calltimer.activity;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.utils.AppSettings;
import dev.qt.hdl.calltimer.util.DisplayUtils;

public class WelcomeActivity extends BaseActivity {

    private ViewPager viewPager;
    private ImageButton nextButton;
    private Button skipButton;
    private Button finishButton;
    private ImageView indicator0;
    private ImageView indicator1;
    private ImageView indicator2;
    private ImageView[] indicators;
    private SectionsPagerAdapter sectionsAdapter;
    /**
     * Index of the page on screen, starting at 0. Next advances it, and onPageSelected keeps it in
     * step with swipes.
     */
    int currentPage = 0;

    private void onFinishClick(View view) {
        finishWelcome();
    }

    private void onSkipClick(View view) {
        finishWelcome();
    }

    /**
     * The Next button is hidden on the last page (index 2), so this button never pushes the index
     * past 2.
     */
    private void onNextClick(View view) {
        currentPage++;
        viewPager.setCurrentItem(currentPage, true);
    }

    private void finishWelcome() {
        startActivity(new Intent(this, MainActivity.class));
        finish();

        // finish() only asks for the activity to close, so the flag is still stored after it.
        AppSettings.getInstance().setWelcomeShown(true);
    }

    /**
     * Marks exactly one dot as selected for positions 0 to 2; a position outside that range leaves
     * all three unselected.
     */
    void updateIndicators(int position) {
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(
                    i == position ? R.drawable.indicator_selected : R.drawable.indicator_unselected
            );
        }
    }

    @Override
    protected int getLayoutId() {
        // On Lollipop and later, the layout extends behind the status bar, and the bar is given
        // the black_trans80 colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black_trans80));
        }

        return R.layout.activity_welcome;
    }

    @Override
    protected void setupContent() {
        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        nextButton = (ImageButton) findViewById(R.id.intro_btn_next);
        // On API levels up to Lollipop, the next icon is tinted white in code.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            Drawable nextIcon = ContextCompat.getDrawable(this, R.drawable.ic_chevron_right_24dp);
            nextButton.setImageDrawable(DisplayUtils.tintDrawable(nextIcon, Color.WHITE));
        }
        skipButton = (Button) findViewById(R.id.intro_btn_skip);
        finishButton = (Button) findViewById(R.id.intro_btn_finish);
        indicator0 = (ImageView) findViewById(R.id.intro_indicator_0);
        indicator1 = (ImageView) findViewById(R.id.intro_indicator_1);
        indicator2 = (ImageView) findViewById(R.id.intro_indicator_2);
        // Array order matches the page index, so updateIndicators(position) lights the dot for
        // that page.
        indicators = new ImageView[]{indicator0, indicator1, indicator2};
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(sectionsAdapter);
        viewPager.setCurrentItem(currentPage);
        updateIndicators(currentPage);

        final int colorPrimary = ContextCompat.getColor(this, R.color.colorPrimary);
        final int colorAccent = ContextCompat.getColor(this, R.color.orange);
        final int colorError = ContextCompat.getColor(this, R.color.very_dark_red);
        // Indexed by page position: 0 primary, 1 orange, 2 dark red.
        final int[] colors = {colorPrimary, colorAccent, colorError};
        final ArgbEvaluator evaluator = new ArgbEvaluator();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                //No-op
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Blends from this page's colour toward the next page's colour by positionOffset,
                // which runs from 0 to 1. For example, position 0 with offset 0.5 gives the colour
                // halfway between primary and orange. On page 2 both ends are the same colour, so
                // colors[3] is never read.
                int colorUpdate = (Integer) evaluator.evaluate(positionOffset,
                        colors[position], position == 2 ? colors[position] : colors[position + 1]);

                viewPager.setBackgroundColor(colorUpdate);
            }

            @Override
            public void onPageSelected(int position) {
                // Syncing currentPage here lets Next continue from a page the user swiped to.
                currentPage = position;
                updateIndicators(currentPage);
                switch (position) {
                    case 0:
                        viewPager.setBackgroundColor(colorPrimary);
                        break;

                    case 1:
                        viewPager.setBackgroundColor(colorAccent);
                        break;

                    case 2:
                        viewPager.setBackgroundColor(colorError);
                        break;
                }

                // Page 2 is the last one, where Finish replaces Next.
                nextButton.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
                finishButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            }
        });

        nextButton.setOnClickListener(this::onNextClick);
        skipButton.setOnClickListener(this::onSkipClick);
        finishButton.setOnClickListener(this::onFinishClick);
    }

    @Override
    protected int getThemeId() {
        return R.style.Theme_NoActionBar;
    }

    @Override
    protected boolean isToolbarElevated() {
        return false;
    }

    /**
     * Fixed three-page adapter that hands each page a 1-based section number, so position 0
     * becomes section 1.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return PlaceholderFragment.newInstance(position + 1);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            // Positions outside 0 to 2 have no title.
            return null;
        }
    }

    /**
     * One intro page whose title, text and icon are picked by the "section_number" argument, 1 to
     * 3.
     */
    public static class PlaceholderFragment extends Fragment {
        TextView titleView;
        TextView contentView;
        ImageView sectionImage;
        int[] iconResIds;

        public PlaceholderFragment() {
            // Icons are listed in section order, and a section's icon is found at its section
            // number minus one.
            iconResIds = new int[]{R.drawable.ic_wc_settings, R.drawable.ic_wc_record, R.drawable.ic_wc_about};
        }

        private void bindViews(View rootView) {
            titleView = (TextView) rootView.findViewById(R.id.tv_title);
            contentView = (TextView) rootView.findViewById(R.id.tv_content);
        }

        /**
         * The section number is passed as a Bundle argument so the framework keeps it when it
         * recreates the fragment.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_welcome, container, false);
            bindViews(rootView);
            assert getArguments() != null;

            // Section numbers outside 1 to 3 keep the layout's own texts.
            switch (getArguments().getInt("section_number")) {
                case 1:
                    titleView.setText(getString(R.string.action_setting));
                    contentView.setText(getString(R.string.content_setting));
                    break;
                case 2:
                    titleView.setText(getString(R.string.label_bar_title_recorder));
                    contentView.setText(getString(R.string.content_call_record));
                    break;
                case 3:
                    titleView.setText(getString(R.string.action_about));
                    contentView.setText(getString(R.string.content_about));
                    break;
            }

            sectionImage = (ImageView) rootView.findViewById(R.id.section_img);
            // For example, section 1 reads iconResIds[0], the settings icon.
            sectionImage.setBackgroundResource(iconResIds[getArguments().getInt("section_number") - 1]);

            return rootView;
        }
    }
}
