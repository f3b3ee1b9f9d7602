package dev.qt.hdl.calltimer.views.service

import android.content.Context
import android.content.Intent
import android.util.Log
import android.widget.ImageView
import android.widget.LinearLayout
import app.compat.dpToPx
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.views.widget.CountdownView

/**
 * A floating bubble countdown. Its size follows the clock-size setting and its length comes from
 * the intent or the settings.
 */
class TimerHorizontalService : FloatingFaceBubbleService() {

    private var countdownView: CountdownView? = null
    private var logoView: ImageView? = null

    fun setTimerValues(intent: Intent?) {
        val timeLimit = intent?.getLongExtra("time", 0) ?: 0L
        // Whole seconds are stored here. For example, 90000 becomes 90.
        startTimeMillis = timeLimit / 1000
        Log.d(tag, "setTimerValues - Time: $startTimeMillis")

        // A missing extra or one under 1000 ms falls back to the saved limit. For example, 2 min
        // 30 s gives 150. If the settings throw IllegalArgumentException, the value stays at or
        // below zero.
        if (startTimeMillis <= 0) {
            try {
                startTimeMillis = (settings.timeMinuteLimit * 60 +
                        settings.timeSecondLimit).toLong()
            } catch (_: IllegalArgumentException) {
            }
        }
    }

    fun applyLayout() {
        // Only sizes 1 and 2 change the layout; any other value keeps the inflated sizes.
        when (settings.clockSize) {
            1 -> {
                val logoParams = LinearLayout.LayoutParams(
                    this@TimerHorizontalService.dpToPx(25), this@TimerHorizontalService.dpToPx(25)
                )
                val clockParams = LinearLayout.LayoutParams(
                    this@TimerHorizontalService.dpToPx(37), this@TimerHorizontalService.dpToPx(32)
                ).also {
                    it.setMargins(this@TimerHorizontalService.dpToPx(3), 0, 0, 0)
                }
                // This margin is in raw pixels, unlike the dp-converted sizes.
                logoParams.leftMargin = 10
                logoView?.layoutParams = logoParams
                autoRecallCheckBox?.textSize = 10f
            }

            2 -> {
                val logoParams = LinearLayout.LayoutParams(
                    this@TimerHorizontalService.dpToPx(20), this@TimerHorizontalService.dpToPx(20)
                )
                val clockParams = LinearLayout.LayoutParams(
                    this@TimerHorizontalService.dpToPx(30), this@TimerHorizontalService.dpToPx(25)
                ).also {
                    it.setMargins(this@TimerHorizontalService.dpToPx(2), 0, 0, 0)
                }
                logoParams.leftMargin = 10
                logoView?.layoutParams = logoParams
                autoRecallCheckBox?.textSize = 9f
            }
        }
    }

    fun launch(context: Context) {
        startService(context, TimerHorizontalService::class.java)
    }



    override fun initViews() {
        super.initViews()

        // Apply dynamic layout sizes based on user settings.
        applyLayout()

        // Initialize the countdown timer's values from the service intent.
        setTimerValues(serviceIntent)
        // Must follow `setTimerValues` so the view starts from the resolved seconds.
        countdownView?.setTimeLeft(startTimeMillis)

        // Set up the listener for when the countdown ends.
        countdownView?.setOnEndCallListener(object : CountdownView.OnEndCallListener {
            override fun onEndCall() {
                handleCountdownEnd()
            }
        })
    }


    /**
     * `minutes` are whole minutes and timeCurrent is in seconds. For example, 45 + 2 * 60 = 165. The view is
     * reset and restarted from the new value.
     */
    override fun addTime(minutes: Int) {
        countdownView ?: return
        val newTime = countdownView!!.getTimeCurrent() + minutes * 60
        remainingMillis = newTime
        countdownView?.reset()
        countdownView?.setTimeLeft(remainingMillis)
    }

    fun updateTimerService(context: Context, time: Long) {
        startServiceWithTime(context, TimerHorizontalService::class.java, time - 1000)
    }

    fun stopTimerService(context: Context) {
        stopServiceIfRunning(context, TimerHorizontalService::class.java)
    }

    override fun findViews() {
        super.findViews()
        // Both lookups give null when `bubbleView` is null, and the later null-safe calls then do
        // nothing.
        logoView = bubbleView?.findViewById<ImageView>(R.id.img_logo)
        countdownView = bubbleView?.findViewById<CountdownView>(R.id.clock)
    }


    override val bubbleLayoutId: Int
        get() = R.layout.popup_incoming_call_2

    /**
     * Converts the remaining seconds to ms plus 2000. For example, 30 gives 32000. With no view it
     * returns 0.
     */
    override val timerDurationMillis: Long
        get() {
            val c = countdownView
                ?: return 0L// Chuyển đổi giây sang mili giây
            val currentTimeInSeconds = c.getTimeCurrent()
            return (currentTimeInSeconds * 1000) + 2000
        }

    override fun onDestroy() {
        // The view is stopped before it is read, so the saved value cannot move during the read.
        // Without a view, the base cleanup below still runs.
        countdownView?.let {
            it.stop()
            remainingMillis = (it.getTimeCurrent() * 1000) + 2000
        }
        super.onDestroy()
    }

    /** The end-call fallback of the clock (ending the call failed): the timer stops, as the round one does. */
    private fun handleCountdownEnd() {
        stopAndKillService()
    }

}
