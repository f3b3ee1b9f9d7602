/*
 * Walks the user to the overlay permission. showDialog shows a non-cancelable explanation whose
 * button opens the system page. On return, the result launcher reports whether the permission is
 * now held. The dialog field keeps only the last dialog shown, so reset runs before each new one.
 */
package dev.qt.hdl.calltimer.helpers.overlays

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult
import androidx.annotation.StringRes

/**
 * Asks for the permission to draw over other apps: an explanation dialog, then the system
 * settings page. Build it while the activity is created, before it starts.
 */
class OverlayHelper(private val activity: ComponentActivity, private val listener: OverlayListener) {

    interface OverlayListener {
        /** Back from the settings page with the permission still missing. */
        fun onOverlayResume()

        /** Back from the settings page with the permission granted: the overlay step is done. */
        fun onOverlayGranted()
    }

    private var dialog: AlertDialog? = null

    private val settingsLauncher = activity.registerForActivityResult(StartActivityForResult()) {
        // The result code is ignored and the permission is checked again, since the settings page
        // gives no answer of its own.
        if (hasPermission()) listener.onOverlayGranted() else listener.onOverlayResume()
    }

    /** Below API 23 the permission is granted at install. */
    fun hasPermission(): Boolean =
        Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity)

    fun showDialog(activity: Activity, @StringRes title: Int, @StringRes message: Int, @StringRes positive: Int) {
        reset()
        dialog = AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setCancelable(false)
            .setPositiveButton(positive) { _, _ -> openSettings(activity) }
            .show()
    }

    /** Closes an explanation dialog still on screen. */
    fun reset() {
        dialog?.dismiss()
        dialog = null
    }

    private fun openSettings(activity: Activity) {
        // The package URI opens the page for this app rather than the list of all apps.
        settingsLauncher.launch(
            Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:${activity.packageName}"))
        )
    }
}
