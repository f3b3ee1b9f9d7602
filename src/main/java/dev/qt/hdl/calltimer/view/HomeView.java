/*
 * A container with three pages (setting, recorder and about) that shows one page at a time. Each
 * page is a FrameLayout from view_home holding one fragment. setupFragments must be called after
 * construction: it adds each fragment to its container, pushes it on that page's stack and shows
 * the setting page. showPage switches container visibility and records the page, which
 * getCurrentFragment uses to return the top of that page's stack.
 */
package dev.qt.hdl.calltimer.view;

import android.content.Context;
import androidx.fragment.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.fragment.BaseFragment;
import dev.qt.hdl.calltimer.fragment.home.AboutFragment;
import dev.qt.hdl.calltimer.fragment.home.RecorderFragment;
import dev.qt.hdl.calltimer.fragment.home.SettingFragment;

import java.util.Stack;

public class HomeView extends FrameLayout {
    //Stack Fragment
    private Stack<BaseFragment>    settingStack  = new Stack<>();
    private Stack<BaseFragment>    recorderStack = new Stack<>();
    private Stack<BaseFragment>    aboutStack    = new Stack<>();
    //container
    private FrameLayout   settingLayout,  recorderLayout,  aboutLayout;
    /**
     * Starts at SETTING, so before setupFragments getCurrentFragment finds the setting stack empty
     * and returns null.
     */
    private Page currentPage = Page.SETTING;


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

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_home, this, true);
        settingLayout = (FrameLayout) findViewById(R.id.layout_setting);
        recorderLayout = (FrameLayout) findViewById(R.id.layout_recorder);
        aboutLayout = (FrameLayout) findViewById(R.id.layout_about);
    }

    /**
     * Each fragment goes in its own transaction, tagged with its class name. commit() runs later,
     * but the stacks are filled at once, so getCurrentFragment can return a fragment that is not
     * attached yet.
     */
    public void setupFragments(FragmentManager fragmentManager) {
        //Init setting fragment
        SettingFragment settingFragment = SettingFragment.newInstance();
        fragmentManager.beginTransaction()
                .add(R.id.layout_setting, settingFragment, SettingFragment.class.getName())
                .commit();
        //Init record fragment
        RecorderFragment recorderFragment = RecorderFragment.newInstance();
        fragmentManager.beginTransaction()
                .add(R.id.layout_recorder, recorderFragment, RecorderFragment.class.getName())
                .commit();
        //Init about fragment
        AboutFragment aboutFragment = AboutFragment.newInstance();
        fragmentManager.beginTransaction()
                .add(R.id.layout_about, aboutFragment, AboutFragment.class.getName())
                .commit();
        settingStack.add(settingFragment);
        recorderStack.add(recorderFragment);
        aboutStack.add(aboutFragment);
        showPage(Page.SETTING);
    }

    /**
     * SETTING and RECORDER break out of the switch so the about container is hidden after it;
     * ABOUT sets all three containers itself and returns.
     */
    public void showPage(Page page) {
        currentPage = page;
        switch (page) {
            case SETTING: {
                settingLayout.setVisibility(View.VISIBLE);
                recorderLayout.setVisibility(View.GONE);
                break;
            }
            case RECORDER: {
                settingLayout.setVisibility(View.GONE);
                recorderLayout.setVisibility(View.VISIBLE);
                break;
            }
            case ABOUT: {
                settingLayout.setVisibility(View.GONE);
                recorderLayout.setVisibility(View.GONE);
                aboutLayout.setVisibility(View.VISIBLE);
                return;
            }
            default:
                return;
        }
        aboutLayout.setVisibility(View.GONE);
    }

    /**
     * Returns the top of the current page's stack, or null when that stack is empty.
     */
    public BaseFragment getCurrentFragment() {
        BaseFragment currentFragment = null;
        switch (currentPage) {
            case SETTING: {
                if (settingStack.size() > 0) {
                    currentFragment = settingStack.peek();
                }
                break;
            }
            case RECORDER: {
                if (recorderStack.size() > 0) {
                    currentFragment = recorderStack.peek();
                }
                break;
            }
            case ABOUT: {
                if (aboutStack.size() > 0) {
                    currentFragment = aboutStack.peek();
                }
                break;
            }
        }
        return currentFragment;
    }

    public enum  Page {
      SETTING, RECORDER, ABOUT,
    }
}
