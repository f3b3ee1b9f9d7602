/*
 * Shows a long toast with the boot_complete string for every broadcast this receiver gets; it
 * reads nothing from the intent, so any action it is registered for has the same effect.
 */
package dev.qt.hdl.calltimer.views.receiver

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast
import dev.qt.hdl.calltimer.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class BootCompleteBroadcastReceiver : BroadcastReceiver() {
    @SuppressLint("UnsafeProtectedBroadcastReceiver")
    override fun onReceive(context: Context, intent: Intent) {
        // The toast is posted from a coroutine on the main dispatcher, so it shows after onReceive
        // has returned.
        GlobalScope.launch(Dispatchers.Main) {
            Toast.makeText(context, R.string.boot_complete, Toast.LENGTH_LONG).show()
        }
    }
}
