/*
 * Builds and shows a two-button alert dialog in one call. Nothing is kept, so each call makes a
 * new dialog.
 */
package dev.qt.hdl.calltimer.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A question with a positive and a negative button; the title may be null.
 */
public class ConfirmDialog {
    private final Context context;

    public ConfirmDialog(Context context) {
        this.context = context;
    }

    public void show(String title, String message, String positive, String negative,
                     DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        // Shown at once with the builder's defaults. A tap on either button runs its listener, if
        // any, and dismisses the dialog; a null title leaves no title shown.
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, onPositive)
                .setNegativeButton(negative, onNegative)
                .show();
    }

    public void showConfirm(String title, String message, String positive, String negative,
                            DialogInterface.OnClickListener onPositive, DialogInterface.OnClickListener onNegative) {
        // Same as show, argument for argument.
        show(title, message, positive, negative, onPositive, onNegative);
    }
}
