/*
 * Shows a bare spinner as a dialog the user cannot cancel, and closes it when its lifecycle owner
 * is destroyed.
 */
package dev.qt.hdl.calltimer.views.dialog.loading

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ProgressBar
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * A spinner over the screen while work runs; it goes away with its owner.
 */
class LoadingDialog(context: Context, owner: LifecycleOwner) : Dialog(context) {

    /**
     * The transparent background leaves only the spinner visible, and dismissing on ON_DESTROY
     * keeps the dialog from outliving its owner.
     */
    init {
        setCancelable(false)
        setContentView(ProgressBar(context))
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        owner.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) dismiss()
        })
    }

    /**
     * Repeated calls with the same flag do nothing, because show and dismiss run only when
     * isShowing changes.
     */
    fun setLoading(loading: Boolean) {
        if (loading) {
            if (!isShowing) show()
        } else if (isShowing) {
            dismiss()
        }
    }
}
