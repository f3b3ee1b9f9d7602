package dev.qt.hdl.calltimer.activity;

import android.content.DialogInterface;
import android.content.res.Resources;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.dialog.ConfirmDialog;
import dev.qt.hdl.lockwithpin.managers.AppLockActivity;
import dev.qt.hdl.lockwithpin.managers.LockManager;

public class CustomPinActivity extends AppLockActivity {
    @Override
    public void onPinFailure(int i) {
    }

    @Override
    public void onPinSuccess(int i) {
    }

    @Override
    public int getPinLength() {
        return super.getPinLength();
    }

    @Override
    public void showForgotDialog() {
        Resources rs = getResources();
        new ConfirmDialog(this).showConfirm(
                rs.getString(R.string.activity_dialog_title),
                rs.getString(R.string.activity_dialog_content),
                getString(R.string.ok),
                getString(R.string.cancel),
                (d, v) -> this.resetPin(d, v),
                (d, v) -> dismissDialog(d, v));
    }

    // Resets the passcode to "0000" and closes the lock screen
    private void resetPin(DialogInterface dialog, int which) {
        LockManager.getInstance().getAppLock().setPasscode("0000");
        finish();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
