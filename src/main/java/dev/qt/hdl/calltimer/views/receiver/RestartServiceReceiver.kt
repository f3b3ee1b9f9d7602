/*
 * Resumes a timer service from the time carried in the broadcast's "time" extra. The round or
 * horizontal service is chosen from the clock type that SettingLocalSource resolves. Nothing is
 * stored or stopped here.
 */
package dev.qt.hdl.calltimer.views.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.ads.SettingLocalSource
import di.Injector
import dev.qt.hdl.calltimer.views.service.TimerHorizontalService
import dev.qt.hdl.calltimer.views.service.TimerRoundService

/**
 * Restart Service
 */
class RestartServiceReceiver : BroadcastReceiver() {
    private val timer by Injector.inject<SettingLocalSource>(SettingLocalSource::class.java)

    companion object {
        private val TAG = RestartServiceReceiver::class.java.simpleName
    }

    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "onReceive")
        // If the extra is missing, lastTime is 0L, and 0L is passed to the service unchanged.
        val lastTime = intent.getLongExtra("time", 0L)

        // The clock type is read fresh on each broadcast, so a setting changed since the timer
        // started decides which service gets the time.
        val typeClock = timer.resolveClockType()

        // Type 0 resumes the round timer from lastTime. Every other type restarts the horizontal
        // timer with lastTime.
        if (typeClock == 0) {
            TimerRoundService().updateTimerService(context, lastTime)
        } else {
            TimerHorizontalService().updateTimerService(context, lastTime)
        }
    }
}
