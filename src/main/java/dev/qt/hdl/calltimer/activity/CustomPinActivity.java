/*
 * Lock screen that LockManager shows for the app lock. It keeps AppLockActivity's PIN handling and
 * length, leaves the failure and success hooks empty, and replaces the forgot-PIN prompt with a
 * confirmation dialog.
 */
package dev.qt.hdl.calltimer.activity;

import android.content.DialogInterface;
import android.content.res.Resources;

import dev.qt.hdl.calltimer.R;
import dev.qt.hdl.calltimer.dialog.ConfirmDialog;
import dev.qt.hdl.lockwithpin.managers.AppLockActivity;

public class CustomPinActivity extends AppLockActivity {
    @Override
    public void onPinFailure(int attempts) {
    }

    @Override
    public void onPinSuccess(int type) {
    }

    @Override
    public int getPinLength() {
        return super.getPinLength();
    }

    @Override
    public void showForgotDialog() {
        Resources rs = getResources();
        // Title and message come from resources. The OK button goes to keepPin and Cancel to
        // dismissDialog, and both only close the dialog.
        new ConfirmDialog(this).showConfirm(
                rs.getString(R.string.activity_dialog_title),
                rs.getString(R.string.activity_dialog_content),
                getString(R.string.ok),
                getString(R.string.cancel),
                (d, v) -> this.keepPin(d, v),
                (d, v) -> dismissDialog(d, v));
    }

    // No identity can be checked here: the PIN stays and the lock screen stays open
    private void keepPin(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
