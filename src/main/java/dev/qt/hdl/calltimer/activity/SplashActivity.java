/*
 * Holds app start until permissions allow it, then fades in the progress bar and opens the next
 * screen. On API 23 and up it first needs overlay permission from DisplayUtils and then the
 * permissions checked by PermissionRequester; on older versions it goes straight to the animation.
 * Returning from the overlay-permission screen starts a timed poll that waits for the grant. Each
 * successful path calls delayStartAnimation, which waits 500 ms, fades, waits another 500 ms, then
 * opens MainActivity or WelcomeActivity and finishes the splash.
 */
package dev.qt.hdl.calltimer.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.utils.AppSettings;
import dev.qt.hdl.calltimer.util.DisplayUtils;
import dev.qt.hdl.calltimer.util.PermissionRequester;

public class SplashActivity extends BaseActivity {

    private ProgressBar progressBar;
    private ProgressDialog progressDialog;

    /**
     * A grant continues to the animation, and a denial closes the splash.
     */
    private PermissionRequester permissionRequester = new PermissionRequester(this) {
        @Override
        public void onPermissionGranted() {
            delayStartAnimation();
        }

        @Override
        public void onPermissionDenied() {
            finish();
        }
    };

    private void delayStartAnimation() {
        new Handler().postDelayed(this::startFadeAnimation, 500);
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.message_request_system_alert_window));
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(true);
    }

    private void showProgressDialog() {
        if (progressDialog != null && !progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    private void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The start goes ahead only when both the overlay permission and the requester's permissions
     * are present; otherwise this method starts nothing.
     */
    private void checkOverlayPermission() {
        if (DisplayUtils.hasOverlayPermission(this)) {
            if (permissionRequester.hasPermission()) {
                delayStartAnimation();
            }
        }
    }

    private void startFadeAnimation() {
        Animation aniFade = AnimationUtils.loadAnimation(this, R.anim.alpha);
        aniFade.reset();
        progressBar.clearAnimation();
        progressBar.startAnimation(aniFade);
        progressBar.setVisibility(View.VISIBLE);
        new Handler().postDelayed(this::openNextScreen, 500);
    }

    private void openNextScreen() {
        // WelcomeActivity sets the welcome-shown flag when it finishes, so after the first run the
        // splash goes straight to MainActivity.
        Intent intent = AppSettings.getInstance().isWelcomeShown() ? new Intent(this, MainActivity.class) : (new Intent(this, WelcomeActivity.class));
        startActivity(intent);
        // Finishing the splash takes it off the back stack, so Back from the next screen does not
        // return here.
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void setupContent() {
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        initProgressDialog();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            checkOverlayPermission();
        } else {
            delayStartAnimation();
        }
    }

    @Override
    protected int getThemeId() {
        return R.style.Theme_FullScreen;
    }

    @Override
    protected boolean isToolbarElevated() {
        return false;
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to permissionRequester first, and the overlay request code is then
        // checked on its own.
        permissionRequester.handleActivityResult(requestCode, resultCode, data);

        if (requestCode == DisplayUtils.REQUEST_OVERLAY_PERMISSION) {
            showProgressDialog();

            // Polls once per second for up to 15000 ms, about 15 ticks. The first tick that sees
            // the grant cancels the timer, hides the dialog and continues. At the end, a granted
            // overlay continues, and otherwise checkOverlayPermission runs again.
            new CountDownTimer(15000, 1000) {
                public void onTick(long millisUntilFinished) {
                    if (Settings.canDrawOverlays(SplashActivity.this)) {
                        cancel();
                        hideProgressDialog();

                        if (permissionRequester.hasPermission()) {
                            delayStartAnimation();
                        }
                    }
                }

                public void onFinish() {
                    hideProgressDialog();

                    if (Settings.canDrawOverlays(SplashActivity.this)) {
                        if (permissionRequester.hasPermission()) {
                            delayStartAnimation();
                        }
                    } else {
                        checkOverlayPermission();
                    }
                }
            }.start();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        permissionRequester.handlePermissionsResult(requestCode, permissions, grantResults);
    }
}
