/*
 * Tracks whether the screen is on by writing hasOnScreen in SettingLocalSource on screen-off and
 * screen-on broadcasts. User-present is only logged, and every other action is ignored.
 */
package dev.qt.hdl.calltimer.views.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.ads.SettingLocalSource
import di.Injector

class ScreenReceiver : BroadcastReceiver() {
    private val TAG = ScreenReceiver::class.java.simpleName
    private val timer by Injector.inject<SettingLocalSource>(SettingLocalSource::class.java)

    override fun onReceive(context: Context?, intent: Intent) {
        // The !! throws if the broadcast has no action; an action that matches no branch has no
        // effect.
        when (intent.action!!) {
            Intent.ACTION_SCREEN_OFF -> {
                Log.d(TAG, "onReceive: OFF")
                timer.hasOnScreen =false
            }

            Intent.ACTION_SCREEN_ON -> {
                Log.d(TAG, "onReceive: ON")
                timer.hasOnScreen =true
            }

            Intent.ACTION_USER_PRESENT -> {
                Log.d(TAG, "onReceive: ACTION_USER_PRESENT")
            }
        }
    }

}
