/*
 * On each broadcast, reads the stored countdown from SettingLocalSource and takes 1000 off it. It
 * passes the result to the round or horizontal timer service, depending on the stored clock type,
 * and then stops the notification clock.
 */
package dev.qt.hdl.calltimer.views.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import app.ads.SettingLocalSource
import di.Injector
import dev.qt.hdl.calltimer.views.service.NotificationClockService
import dev.qt.hdl.calltimer.views.service.TimerHorizontalService
import dev.qt.hdl.calltimer.views.service.TimerRoundService

class NotificationClockReceiver : BroadcastReceiver() {
    private val TAG = NotificationClockReceiver::class.java.simpleName
    private val timer by Injector.inject<SettingLocalSource>(SettingLocalSource::class.java)
    /**
     * Holds the countdown only for the current broadcast; onReceive overwrites it from storage
     * before using it.
     */
    private var lastTime: Long = 0L

    override fun onReceive(context: Context, intent: Intent) {
        lastTime = timer.timeCurrentCountdown
        Log.d(TAG, "onReceive - Time: $lastTime")
        // Example: a stored 30000 becomes 29000 for the service update; the reduced value is not
        // written back to storage here.
        lastTime -= 1000

        // Clock type 0 updates the round timer. Any other type restarts the horizontal timer with
        // the reduced time.
        if (timer.resolveClockType() == 0) {
            TimerRoundService().updateTimerService(context, lastTime)
        } else {
            TimerHorizontalService().updateTimerService(context, lastTime)
        }
        // The notification clock is stopped on both branches, after the timer service has the
        // reduced time.
        NotificationClockService().stopClock(context)
    }
}
