/*
 * Home screen with three pages, settings, recorder and about, held by HomeView and switched from
 * three buttons inside a floating action menu. BaseActivity.onCreate calls setupContent after
 * inflating the layout and toolbar; it binds the views, wires the buttons, styles the settings
 * button as selected, starts ScreenReceiverService and schedules the tutorial and startup dialog.
 * selectTab is the single path for page changes: it keeps currentTab, restyles all three buttons,
 * closes the menu, and swaps page, title and toolbar elevation. The toolbar's share and feedback
 * buttons arrive through onClick.
 */
package dev.qt.hdl.calltimer.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import androidx.core.content.ContextCompat;
import android.text.SpannableString;
import android.util.Log;
import android.view.View;
import android.view.animation.OvershootInterpolator;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetView;

import app.ui.warning.AutoEndCallWarningDialog;
import kotlin.Unit;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.utils.AppSettings;
import dev.qt.hdl.calltimer.utils.AppUtils;
import dev.qt.hdl.calltimer.services.timer.ScreenReceiverService;
import dev.qt.hdl.calltimer.view.HomeView;
import dev.qt.hdl.calltimer.widgets.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;

public class MainActivity extends BaseActivity {
    private HomeView homeView;
    private FloatingActionMenu fabMenu;
    private FloatingActionButton settingFab;
    private FloatingActionButton recorderFab;
    private FloatingActionButton aboutFab;

    private final String screenTag = MainActivity.class.getSimpleName();
    /**
     * Tab index of the settings page, the one styled as selected at startup. Indices 1, 2 and 3
     * mean settings, recorder and about throughout.
     */
    private final int defaultTab = 1;

    /**
     * Starts at -1, not defaultTab, so the first tap on any button, settings included, passes
     * selectTab's early return and runs the full switch.
     */
    private int currentTab = -1;

    @Override
    protected boolean isToolbarElevated() {
        return false;
    }

    @Override
    protected int getThemeId() {
        return R.style.Theme_NoActionBar;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home;
    }

    @SuppressLint("NewApi")
    @Override
    protected void setupContent() {
        // bindViews must run first: every later step in this method reads the fields it fills, and
        // those fields stay null until then.
        bindViews();
        setupFabListeners();
        AppUtils.init();
        // Only the button styling is applied here. currentTab is not set and updateFabColors is
        // not called, so the startup look comes from applyFabStyle alone.
        applyFabStyle(defaultTab);

        fabMenu.setClosedOnTouchOutside(true);
        setupIconAnimation();
        handleIntentExtras();
        startService(new Intent(getApplicationContext(), ScreenReceiverService.class));

        showTitle(getString(R.string.action_setting));
        homeView.setupFragments(getSupportFragmentManager());

        scheduleMenuTutorial();
        showStartupDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1) {

            if (resultCode == RESULT_OK) {
                data.getStringArrayListExtra("result");
            }
        }
    }

    /**
     * Only the toolbar buttons registered in BaseActivity.initToolbar reach here. The three menu
     * buttons have their own listeners, set in setupFabListeners.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_share:
                shareApp();
                break;
            case R.id.btn_send_feed_back:
                sendFeedbackEmail();
                break;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(screenTag, "onRestart: ");
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(screenTag, "onResume: ");
    }

    private void showStartupDialog() {
        // Once the flag is set, the dialog never shows again.
        if (AppSettings.getInstance().isStartupDialogShown()) return;

        // Only Android 9 (P) and newer get the dialog. On older versions nothing is shown and the
        // flag stays unset, so the check repeats on each start.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) new AutoEndCallWarningDialog(this).showWithResult(enabled -> {
            // Stores the inverse of the dialog's result: enabled true leaves the flag false, so
            // the dialog returns on the next startup; enabled false sets the flag and stops it.
            // The lambda returns Unit.INSTANCE because the callback is a Kotlin function returning
            // Unit.
            AppSettings.getInstance().setStartupDialogShown(!enabled);
            return Unit.INSTANCE;
        });
    }

    private void scheduleMenuTutorial() {
        if (AppSettings.getInstance().isMenuTutorialEnabled()) {
            // A Handler created with no arguments posts to the current thread's looper, here the
            // main thread during onCreate, so the tutorial appears 2000 ms after setup.
            new Handler().postDelayed(this::showMenuTutorial, 2000);
        }
    }

    private void showMenuTutorial() {
        SpannableString contentText = new SpannableString(getString(R.string.label_menu_icon_description));
        // The highlight targets the view fab_menu_fake, not fab_menu itself. With
        // cancelable(false) a tap outside does not cancel it. Only onTargetClick below opens the
        // real menu and clears the flag, so until that tap the tutorial is scheduled again on each
        // creation.
        TapTargetView.showFor(this, TapTarget.forView(findViewById(R.id.fab_menu_fake), getString(R.string.label_menu_icon), contentText)
                .cancelable(false)
                .drawShadow(true)
                .outerCircleColor(R.color.color_light_grayish_blue)
                .titleTextColor(R.color.white)
                .descriptionTextColor(R.color.gray3)
                .dimColor(R.color.white)
                .targetCircleColor(R.color.white)
                .titleTextDimen(R.dimen.dimen_20)
                .tintTarget(false), new TapTargetView.Listener(){
            @Override
            public void onTargetClick(TapTargetView target) {
                super.onTargetClick(target);
                fabMenu.open(true);
                AppSettings.getInstance().setMenuTutorialEnabled(false);
            }

            @Override
            public void onTargetDismissed(TapTargetView target, boolean userInitiated) {
            }

            @Override
            public void onOuterCircleClick(TapTargetView target) {
                super.onOuterCircleClick(target);
            }
        });
    }

    private void shareApp() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // Shares a plain-text Play Store link built from this app's package name, through a system
        // chooser.
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, getString(R.string.share_apps)));
    }


    private void sendFeedbackEmail() {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // A mailto: data URI with ACTION_SENDTO limits the handlers to email apps. Recipient,
        // subject and body go in as extras.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"developer@mail.example"});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(intent);
    }

    /**
     * The three click handlers only map a button to its tab index: settings 1, recorder 2, about
     * 3.
     */
    private void onSettingClick(View v) {
        selectTab(1);
    }

    private void onRecorderClick(View v) {
        selectTab(2);
    }

    private void onAboutClick(View v) {
        selectTab(3);
    }

    /**
     * Gives the selected tab's button size 0 and the _1 normal and label text colors, and gives
     * the other two size 1 with the plain normal and label text colors; all three share press_1
     * and rip_1. For example, tab 2 makes recorderFab size 0 and the others size 1. An index
     * outside 1 to 3 changes nothing.
     */
    private void applyFabStyle(int tab) {
        switch (tab) {
            case 1:
                settingFab.setButtonSize(0);
                recorderFab.setButtonSize(1);
                aboutFab.setButtonSize(1);

                settingFab.setColors(
                        ContextCompat.getColor(this, R.color.color_label_normal_1),
                        ContextCompat.getColor(this, R.color.color_label_press_1),
                        ContextCompat.getColor(this, R.color.color_label_rip_1)
                );
                settingFab.setLabelTextColor(ContextCompat.getColor(this, R.color.color_label_text_1));

                recorderFab.setColors(
                        ContextCompat.getColor(this, R.color.color_label_normal),
                        ContextCompat.getColor(this, R.color.color_label_press_1),
                        ContextCompat.getColor(this, R.color.color_label_rip_1)
                );
                recorderFab.setLabelTextColor(ContextCompat.getColor(this, R.color.color_label_text));
                aboutFab.setColors(
                        ContextCompat.getColor(this, R.color.color_label_normal),
                        ContextCompat.getColor(this, R.color.color_label_press_1),
                        ContextCompat.getColor(this, R.color.color_label_rip_1)
                );
                aboutFab.setLabelTextColor(ContextCompat.getColor(this, R.color.color_label_text));
                break;
            case 2:
                recorderFab.setButtonSize(0);
                settingFab.setButtonSize(1);
                aboutFab.setButtonSize(1);

                recorderFab.setColors(
                        ContextCompat.getColor(this, R.color.color_label_normal_1),
                        ContextCompat.getColor(this, R.color.color_label_press_1),
                        ContextCompat.getColor(this, R.color.color_label_rip_1)
                );
                recorderFab.setLabelTextColor(ContextCompat.getColor(this, R.color.color_label_text_1));

                settingFab.setColors(
                        ContextCompat.getColor(this, R.color.color_label_normal),
                        ContextCompat.getColor(this, R.color.color_label_press_1),
                        ContextCompat.getColor(this, R.color.color_label_rip_1)
                );
                settingFab.setLabelTextColor(ContextCompat.getColor(this, R.color.color_label_text));
                aboutFab.setColors(
                        ContextCompat.getColor(this, R.color.color_label_normal),
                        ContextCompat.getColor(this, R.color.color_label_press_1),
                        ContextCompat.getColor(this, R.color.color_label_rip_1)
                );
                aboutFab.setLabelTextColor(ContextCompat.getColor(this, R.color.color_label_text));
                break;
            case 3:
                aboutFab.setButtonSize(0);
                settingFab.setButtonSize(1);
                recorderFab.setButtonSize(1);


                aboutFab.setColors(
                        ContextCompat.getColor(this, R.color.color_label_normal_1),
                        ContextCompat.getColor(this, R.color.color_label_press_1),
                        ContextCompat.getColor(this, R.color.color_label_rip_1)
                );
                aboutFab.setLabelTextColor(ContextCompat.getColor(this, R.color.color_label_text_1));

                recorderFab.setColors(
                        ContextCompat.getColor(this, R.color.color_label_normal),
                        ContextCompat.getColor(this, R.color.color_label_press_1),
                        ContextCompat.getColor(this, R.color.color_label_rip_1)
                );
                recorderFab.setLabelTextColor(ContextCompat.getColor(this, R.color.color_label_text));

                settingFab.setColors(
                        ContextCompat.getColor(this, R.color.color_label_normal),
                        ContextCompat.getColor(this, R.color.color_label_press_1),
                        ContextCompat.getColor(this, R.color.color_label_rip_1)
                );
                settingFab.setLabelTextColor(ContextCompat.getColor(this, R.color.color_label_text));
                break;
        }
    }

    /**
     * Sets the same color roles again, this time by resource id. Unselected buttons get
     * colorPrimary as normal, normal_1 as pressed and tab_text_default as ripple, while the
     * selected one gets normal_1, press_1 and rip_1. selectTab calls this right after
     * applyFabStyle, so these are the last values written.
     */
    private void updateFabColors(int tab) {
        switch (tab) {
            case 1:
                settingFab.setColorNormalResId(R.color.color_label_normal_1);
                settingFab.setColorPressedResId(R.color.color_label_press_1);
                settingFab.setColorRippleResId(R.color.color_label_rip_1);

                recorderFab.setColorNormalResId(R.color.colorPrimary);
                recorderFab.setColorPressedResId(R.color.color_label_normal_1);
                recorderFab.setColorRippleResId(R.color.tab_text_default);

                aboutFab.setColorNormalResId(R.color.colorPrimary);
                aboutFab.setColorPressedResId(R.color.color_label_normal_1);
                aboutFab.setColorRippleResId(R.color.tab_text_default);
                break;
            case 2:
                settingFab.setColorNormalResId(R.color.colorPrimary);
                settingFab.setColorPressedResId(R.color.color_label_normal_1);
                settingFab.setColorRippleResId(R.color.tab_text_default);

                recorderFab.setColorNormalResId(R.color.color_label_normal_1);
                recorderFab.setColorPressedResId(R.color.color_label_press_1);
                recorderFab.setColorRippleResId(R.color.color_label_rip_1);

                aboutFab.setColorNormalResId(R.color.colorPrimary);
                aboutFab.setColorPressedResId(R.color.color_label_normal_1);
                aboutFab.setColorRippleResId(R.color.tab_text_default);
                break;
            case 3:
                settingFab.setColorNormalResId(R.color.colorPrimary);
                settingFab.setColorPressedResId(R.color.color_label_normal_1);
                settingFab.setColorRippleResId(R.color.tab_text_default);

                recorderFab.setColorNormalResId(R.color.colorPrimary);
                recorderFab.setColorPressedResId(R.color.color_label_normal_1);
                recorderFab.setColorRippleResId(R.color.tab_text_default);

                aboutFab.setColorNormalResId(R.color.color_label_normal_1);
                aboutFab.setColorPressedResId(R.color.color_label_press_1);
                aboutFab.setColorRippleResId(R.color.color_label_rip_1);

                break;
        }
    }

    private void selectTab(int index) {
        // Tapping the tab already shown does nothing, and the menu is not closed either.
        if (currentTab == index) return;
        applyFabStyle(index);

        updateFabColors(index);
        // The menu closes 50 ms later on the main thread, after the restyling above has already
        // run.
        new Handler().postDelayed(this::closeFabMenu, 50);

        switch (index) {
            case 1:
                showTitle(getString(R.string.action_setting));
                setToolbarElevated(false);
                homeView.showPage(HomeView.Page.SETTING);
                break;
            case 2:
                if (AppSettings.getInstance().isRecorderLocked()) {
                    // When the recorder is locked, the PIN screen starts on top with extra type 4.
                    // The code below still switches to the recorder page and sets currentTab, so
                    // that page sits under the lock screen.
                    Intent intent = new Intent(this, CustomPinActivity.class);
                    intent.putExtra("type", 4);
                    startActivity(intent);
                }
                showTitle(getString(R.string.label_bar_title_recorder));
                setToolbarElevated(false);
                homeView.showPage(HomeView.Page.RECORDER);
                break;

            case 3:
                showTitle(getString(R.string.action_about));
                // Only the about page raises the toolbar, to elevation 7; the settings and
                // recorder pages set it back to 0.
                setToolbarElevated(true);
                homeView.showPage(HomeView.Page.ABOUT);
                break;
        }

        // Updated last, so an index outside 1 to 3 still becomes currentTab even though nothing
        // else changed.
        currentTab = index;
    }

    private void setupFabListeners() {
        settingFab.setOnClickListener(this::onSettingClick);
        recorderFab.setOnClickListener(this::onRecorderClick);
        aboutFab.setOnClickListener(this::onAboutClick);
    }

    private void bindViews() {
        // All five ids come from activity_home, the layout BaseActivity inflates before calling
        // setupContent.
        homeView = (HomeView) findViewById(R.id.view_home);
        fabMenu = (FloatingActionMenu) findViewById(R.id.fab_menu);
        settingFab = (FloatingActionButton) findViewById(R.id.fab_setting);
        recorderFab = (FloatingActionButton) findViewById(R.id.fab_recorder);
        aboutFab = (FloatingActionButton) findViewById(R.id.fab_about);
    }

    /**
     * Builds the icon swap used when the menu toggles. The menu icon shrinks from scale 1.0 to 0.2
     * in 50 ms, then grows back to 1.0 in 150 ms, 200 ms in all, and the overshoot interpolator
     * with tension 2 applies to every animator in the set.
     */
    private void setupIconAnimation() {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator scaleOutX =
                ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 1.0f, 0.2f);
        ObjectAnimator scaleOutY =
                ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 1.0f, 0.2f);
        ObjectAnimator scaleInX =
                ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleX", 0.2f, 1.0f);
        ObjectAnimator scaleInY =
                ObjectAnimator.ofFloat(fabMenu.getMenuIconView(), "scaleY", 0.2f, 1.0f);

        scaleOutX.setDuration(50);
        scaleOutY.setDuration(50);
        scaleInX.setDuration(150);
        scaleInY.setDuration(150);

        scaleInX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The icon is swapped at the start of the grow phase, while it is smallest. It
                // becomes ic_add_white when isOpened() is true at that moment, and the settings
                // icon otherwise.
                fabMenu.getMenuIconView().setImageResource(fabMenu.isOpened() ? R.drawable.ic_add_white_24dp : R.drawable.ic_settings_white_24dp);
            }
        });

        set.play(scaleOutX).with(scaleOutY);
        // after(scaleOutX) starts both grow animators when the X shrink ends. Both shrinks last 50
        // ms, so the Y shrink ends at the same time.
        set.play(scaleInX).with(scaleInY).after(scaleOutX);
        set.setInterpolator(new OvershootInterpolator(2));

        fabMenu.setIconToggleAnimatorSet(set);
    }

    private void closeFabMenu() {
        fabMenu.close(true);
    }

    private void handleIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The default keeps a missing notify key from reaching the switch as null, which a
            // String switch would reject with a NullPointerException.
            switch (extras.getString("notify", "")) {
                case "timer":
                    break;

                case "gcoins":
                    break;
            }
        }
    }
}
