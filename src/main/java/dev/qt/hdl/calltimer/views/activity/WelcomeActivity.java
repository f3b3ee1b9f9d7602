/*
 * Runs a three-page introduction: a ViewPager fed by SectionPagerAdapter shows one SectionFragment
 * per page, and a page-change listener keeps the dot indicators, the pager background colour and
 * the next and finish buttons in step with the page. currentPage is shared between that listener
 * and the next button, which moves the pager forward one page at a time. Both skip and finish lead
 * to goToMain, which opens MainAct, closes this screen and records in AppSettings that the
 * introduction was shown.
 */
package dev.qt.hdl.calltimer.views.activity;

import android.animation.ArgbEvaluator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.activity.BaseActivity;
import dev.qt.hdl.calltimer.util.DisplayUtils;
import dev.qt.hdl.calltimer.utils.AppSettings;
import dev.qt.hdl.calltimer.views.main.MainAct;

public class WelcomeActivity extends BaseActivity {


    private SectionPagerAdapter adapter;
    ViewPager viewPager;
    /**
     * Zero-based index of the page in view; written by onPageSelected and by the next button, read
     * by updateIndicators.
     */
    int currentPage = 0;
    ImageButton nextButton;
    private Button skipButton;
    Button finishButton;
    /**
     * Represents a page indicator
     */
    private ImageView indicator0;
    private ImageView indicator1;
    private ImageView indicator2;
    /**
     * Indicators in page order, so indicators[i] belongs to pager position i, which is the order
     * updateIndicators depends on.
     */
    private ImageView[] indicators;


    @Override
    protected int getThemeId() {
        return R.style.Theme_NoActionBar;
    }

    @Override
    protected boolean isToolbarElevated() {
        return false;
    }

    @Override
    protected int getLayoutId() {
        // Besides returning the layout, lays the content out behind the status bar and gives that
        // bar a translucent black colour on API 21 and above, where setStatusBarColor exists.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final Window window = getWindow();
            View decorView = window.getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.black_trans80));
        }
        return R.layout.activity_welcome;
    }


    @Override
    protected void setupContent() {

        adapter = new SectionPagerAdapter(getSupportFragmentManager());

        nextButton = (ImageButton) findViewById(R.id.intro_btn_next);
        // On API 21 and below the chevron is loaded and tinted white in code; later versions keep
        // the button's existing image.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = ContextCompat.getDrawable(this, R.drawable.ic_chevron_right_24dp);
            drawable = DisplayUtils.tintDrawable(drawable, Color.WHITE);
            nextButton.setImageDrawable(drawable);
        }
        skipButton = (Button) findViewById(R.id.intro_btn_skip);
        finishButton = (Button) findViewById(R.id.intro_btn_finish);

        indicator0 = (ImageView) findViewById(R.id.intro_indicator_0);
        indicator1 = (ImageView) findViewById(R.id.intro_indicator_1);
        indicator2 = (ImageView) findViewById(R.id.intro_indicator_2);

        indicators = new ImageView[]{indicator0, indicator1, indicator2};


        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(adapter);
        // Marks the indicator for the starting page directly rather than waiting for a page
        // change.
        viewPager.setCurrentItem(currentPage);
        updateIndicators(currentPage);

        final int color1 = ContextCompat.getColor(this, R.color.colorPrimary);
        final int color2 = ContextCompat.getColor(this, R.color.orange);
        final int very_dark_red = ContextCompat.getColor(this, R.color.very_dark_red);
        // One colour per page, indexed by pager position, so it needs an entry for each of the
        // three positions.
        final int[] colorList = new int[]{color1, color2, very_dark_red};

        final ArgbEvaluator evaluator = new ArgbEvaluator();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Example: on page 0 with positionOffset 0.5 the background is halfway between
            // colorPrimary and orange. On the last page, position 2, both ends are very_dark_red,
            // which keeps that colour fixed and keeps the second index inside colorList.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Blends the background between the colors of the neighbouring pages
                int colorUpdate = (Integer) evaluator.evaluate(positionOffset, colorList[position], colorList[position == 2 ? position : position + 1]);
                viewPager.setBackgroundColor(colorUpdate);

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps currentPage in step with swipes, so the next button continues from the
                // page actually shown.
                currentPage = position;
                updateIndicators(currentPage);
                // The last page swaps the next arrow for the finish button; positions 0 and 1 show
                // the arrow instead.
                nextButton.setVisibility(position == 2 ? View.GONE : View.VISIBLE);
                finishButton.setVisibility(position == 2 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Watches the button clicks
        nextButton.setOnClickListener(view -> {
            // Moves one page forward with animation; the button is hidden on the last page, so
            // this runs from pages 0 and 1.
            currentPage += 1;
            viewPager.setCurrentItem(currentPage, true);
        });

        skipButton.setOnClickListener(view -> goToMain());

        finishButton.setOnClickListener(view -> goToMain());
    }

    /**
     * finish() removes this screen so Back from MainAct does not return to it, and the flag set
     * afterwards records that the introduction has been seen.
     */
    private void goToMain() {
        Intent i = new Intent(this, MainAct.class);
        startActivity(i);
        finish();
        AppSettings.getInstance().setWelcomeShown(true);
    }

    /**
     * Updates the page indicators
     */
    void updateIndicators(int position) {
        // Gives exactly one indicator the selected background; a position outside 0 to 2 leaves
        // all three unselected.
        for (int i = 0; i < indicators.length; i++) {
            indicators[i].setBackgroundResource(
                    i == position ? R.drawable.indicator_selected : R.drawable.indicator_unselected
            );
        }
    }

    /**
     * A fragment which houses an image and some text. This is the fragment which is
     * instanced for every page in the ViewPager this Activity uses.
     */
    public static class SectionFragment extends Fragment {


        TextView titleView;
        TextView contentView;
        ImageView imageView;
        /**
         * Images indexed by section number minus one, so section 1 uses the first entry.
         */
        int[] imageResIds = {R.drawable.ic_wc_settings, R.drawable.ic_wc_record, R.drawable.ic_wc_about};

        /**
         * Stores the 1-based section number in the arguments, where onCreateView reads it back;
         * arguments are kept when the system recreates the fragment, unlike constructor
         * parameters.
         */
        public static SectionFragment newInstance(int sectionNumber) {
            SectionFragment fragment = new SectionFragment();
            Bundle args = new Bundle();
            args.putInt("section_number", sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // bindViews has to run before the switch below, which writes to titleView and
            // contentView.
            View view = inflater.inflate(R.layout.fragment_welcome, container, false);
            bindViews(view);


            //to bind the specific data to the specific slide number
            switch (requireArguments().getInt("section_number")) {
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

            //to display the image according to the images specified above
            imageView = (ImageView) view.findViewById(R.id.section_img);
            // Section 3 maps to imageResIds[2]; the number must be 1 to 3 to stay inside the
            // array.
            imageView.setBackgroundResource(imageResIds[requireArguments().getInt("section_number") - 1]);
            return view;
        }

        private void bindViews(View view) {
            titleView = (TextView) view.findViewById(R.id.tv_title);
            contentView = (TextView) view.findViewById(R.id.tv_content);
        }
    }

    /**
     * A pager adapter that represents the sections to be shown in the main
     * ViewPager. In this case, each section is represented by a {@link SectionFragment}
     */
    public class SectionPagerAdapter extends FragmentPagerAdapter {

        SectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Position 0 becomes section 1, matching the 1-based cases in
         * SectionFragment.onCreateView.
         */
        @Override
        public Fragment getItem(int position) {
            // Returns the fragment for each section
            return SectionFragment.newInstance(position + 1);
        }

        /**
         * Has to stay equal to the number of indicators and colours and to the last-page position
         * 2 that the listener checks.
         */
        @Override
        public int getCount() {
            // Show 3 total pages
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles for positions 0 to 2; any other position gets null.
            switch (position) {
                case 0:
                    return "SECTION 1";
                case 1:
                    return "SECTION 2";
                case 2:
                    return "SECTION 3";
            }
            return null;
        }
    }
}
