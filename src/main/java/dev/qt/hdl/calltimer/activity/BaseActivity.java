/*
 * Shared skeleton for the app's screens. onCreate either sends the user to SplashActivity when the
 * saved state came from another process, or applies the subclass's theme, layout, toolbar and
 * content through the abstract hooks, in that order. initToolbar caches the title view and toolbar
 * buttons that showTitle and the subclasses' onClick rely on. onCreate compares against the
 * process id written in onSaveInstanceState, and onResume reports the visible activity to
 * CallTimerApplication.
 */
package dev.qt.hdl.calltimer.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import dev.qt.hdl.calltimer.CallTimerApplication;
import dev.qt.hdl.calltimer.R;

public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {
    String logTag = BaseActivity.class.getSimpleName();

    protected TextView titleView;

    protected Toolbar toolbar;

    protected ImageButton feedbackButton;

    protected ImageButton shareButton;

    protected abstract int getLayoutId();

    protected abstract void setupContent();

    protected abstract int getThemeId();

    protected abstract boolean isToolbarElevated();

    /**
     * Looks up the title and buttons only when the layout has a toolbar; otherwise titleView stays
     * null and showTitle does nothing. Clicks on the two buttons go to onClick, which subclasses
     * override.
     */
    protected void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            titleView = (TextView) findViewById(R.id.tv_bar_title);
            feedbackButton = (ImageButton) findViewById(R.id.btn_send_feed_back);
            shareButton = (ImageButton) findViewById(R.id.btn_share);
            setSupportActionBar(toolbar);
            ActionBar actionBar = getSupportActionBar();

            if (null != actionBar) {
                actionBar.setDisplayShowTitleEnabled(false);
            }

            if (null != feedbackButton) feedbackButton.setOnClickListener(this);
            if (null != shareButton) shareButton.setOnClickListener(this);
        }
    }

    public void showTitle(String title) {
        if (null != titleView) {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(title);
        }
    }

    public void setToolbarElevated(boolean value) {
        ActionBar actionBar = getSupportActionBar();
        assert actionBar != null;
        // Elevation is 7 when raised and 0 otherwise. Callers need a support action bar, which
        // initToolbar sets only when the layout has a toolbar.
        actionBar.setElevation(value ? 7 * 1.0f : 0.0f);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The process was recreated since the state was saved: restart from the splash screen
        if (savedInstanceState != null && savedInstanceState.getInt("appId") != android.os.Process.myPid()) {
            Log.d(logTag, "save PID: " + savedInstanceState.getInt("appId") + " - my PID: " + android.os.Process.myPid());

            // Clearing the task drops this activity and every other one in it, so the splash
            // screen starts a fresh stack. finish() then ends this instance without building its
            // UI.
            Intent intent = new Intent(this, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            // The theme is set before setContentView so the inflated layout uses it.
            setTheme( getThemeId());
            try {
                setContentView(getLayoutId());
                initToolbar();
                setupContent();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                finish();
            }

            // Subclasses that report an elevated toolbar also get the up arrow.
            if (isToolbarElevated() && getSupportActionBar() != null) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (CallTimerApplication.getInstance() != null) CallTimerApplication.getInstance().setActivity(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Log.d(logTag, "onSaveInstanceState");
        super.onSaveInstanceState(outState);
        outState.putInt("appId", android.os.Process.myPid());
    }
}
