/*
 * Holds four containers, one per section, and shows exactly one at a time. setupFragments adds a
 * fragment to each container in its own transaction, pushes it onto that section's stack and then
 * shows the settings section. showSection toggles container visibility and records the section,
 * and getCurrentFragment returns the top of that section's stack. Hidden fragments stay in the
 * FragmentManager, since switching only changes visibility.
 */
package dev.qt.hdl.calltimer.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.base.BaseFragment;

import app.calltimer.core.common.ui.home.fragments.AboutFragment;
import app.calltimer.core.common.ui.home.fragments.PremiumFragment;
import app.calltimer.core.common.ui.home.fragments.RecorderFragment;
import app.calltimer.core.common.ui.home.fragments.SettingFragment;

import java.util.Stack;

public class HomeView extends FrameLayout {
    /**
     * One stack per section; only setupFragments pushes, so each is empty before the first call
     * and holds one fragment after it.
     */
    private Stack<BaseFragment> settingFragments = new Stack<>();
    private Stack<BaseFragment> recorderFragments = new Stack<>();
    private Stack<BaseFragment> premiumFragments = new Stack<>();
    private Stack<BaseFragment> aboutFragments = new Stack<>();

    private FrameLayout settingLayout;
    private FrameLayout recorderLayout;
    private FrameLayout premiumLayout;
    private FrameLayout aboutLayout;


    /**
     * The section last passed to showSection; SETTING until then.
     */
    private Section currentSection = Section.SETTING;

    public HomeView(Context context) {
        super(context);
        initViews(context);
    }

    public HomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public HomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);

    }

    /**
     * Every constructor runs this, so the container fields are set before showSection can use
     * them; the inflated layout has to provide all four ids.
     */
    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_home, this, true);
        settingLayout = (FrameLayout) findViewById(R.id.layout_setting);
        recorderLayout = (FrameLayout) findViewById(R.id.layout_recorder);
        premiumLayout = (FrameLayout) findViewById(R.id.layout_premium);
        aboutLayout = (FrameLayout) findViewById(R.id.layout_about);
    }

    /**
     * Each fragment is tagged with its class name. commit() schedules each transaction rather than
     * running it at once, so the fragments may have no views yet when showSection runs. A second
     * call adds and pushes a further set, and getCurrentFragment then returns the newer ones.
     */
    public void setupFragments(FragmentManager supportFragmentManager) {
        final SettingFragment settingFragment = SettingFragment.newInstance();

        FragmentTransaction settingTransaction = supportFragmentManager.beginTransaction();
        settingTransaction.add(R.id.layout_setting, settingFragment, SettingFragment.class.getName());
        settingTransaction.commit();

        final RecorderFragment recorderFragment = RecorderFragment.newInstance();

        FragmentTransaction recorderTransaction = supportFragmentManager.beginTransaction();
        recorderTransaction.add(R.id.layout_recorder, recorderFragment, RecorderFragment.class.getName());
        recorderTransaction.commit();

        final PremiumFragment premiumFragment = PremiumFragment.newInstance();
        FragmentTransaction premiumTransaction = supportFragmentManager.beginTransaction();
        premiumTransaction.add(R.id.layout_premium, premiumFragment, PremiumFragment.class.getName());
        premiumTransaction.commit();

        final AboutFragment aboutFragment = AboutFragment.newInstance();

        FragmentTransaction aboutTransaction = supportFragmentManager.beginTransaction();
        aboutTransaction.add(R.id.layout_about, aboutFragment, AboutFragment.class.getName());
        aboutTransaction.commit();


        settingFragments.add(settingFragment);
        recorderFragments.add(recorderFragment);
        premiumFragments.add(premiumFragment);
        aboutFragments.add(aboutFragment);

        showSection(Section.SETTING);
    }

    /**
     * Exactly one container becomes VISIBLE and the other three GONE, so hidden sections take no
     * layout space.
     */
    public void showSection(Section section) {
        this.currentSection = section;
        switch (section) {
            case SETTING:
                settingLayout.setVisibility(VISIBLE);
                recorderLayout.setVisibility(GONE);
                premiumLayout.setVisibility(GONE);
                aboutLayout.setVisibility(GONE);
                break;
            case RECORDER:
                settingLayout.setVisibility(GONE);
                recorderLayout.setVisibility(VISIBLE);
                premiumLayout.setVisibility(GONE);
                aboutLayout.setVisibility(GONE);
                break;
            case PREMIUM:
                settingLayout.setVisibility(GONE);
                recorderLayout.setVisibility(GONE);
                premiumLayout.setVisibility(VISIBLE);
                aboutLayout.setVisibility(GONE);
                break;
            case ABOUT:
                settingLayout.setVisibility(GONE);
                recorderLayout.setVisibility(GONE);
                premiumLayout.setVisibility(GONE);
                aboutLayout.setVisibility(VISIBLE);
                break;
        }
    }

    /**
     * Returns null until setupFragments has run, since all four stacks start empty.
     */
    public BaseFragment getCurrentFragment() {
        switch (currentSection) {
            case SETTING:
                if (settingFragments.size() > 0) {
                    return settingFragments.peek();
                } else {
                    return null;
                }
            case RECORDER:
                if (recorderFragments.size() > 0) {
                    return recorderFragments.peek();
                } else {
                    return null;
                }
            case PREMIUM:
                if (premiumFragments.size() > 0) {
                    return premiumFragments.peek();
                } else {
                    return null;
                }
            case ABOUT:
                if (aboutFragments.size() > 0) {
                    return aboutFragments.peek();
                } else {
                    return null;
                }
        }
        return null;
    }

    /**
     * A new value needs its own cases in showSection and getCurrentFragment; without them it
     * changes no visibility and getCurrentFragment returns null.
     */
    public enum Section {
        SETTING, RECORDER, PREMIUM, ABOUT,
    }
}
