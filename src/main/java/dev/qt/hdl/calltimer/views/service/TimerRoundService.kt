/*
 * Runs the round floating countdown bubble shown during a call. It sizes the circular progress
 * bar, background, logo, time text and auto-recall checkbox from the clock-size setting, then
 * counts down in one-second ticks. findViews fills the view fields, and initViews then applies the
 * layout, reads the starting time from the service intent and starts a RoundCountDownTimer. Each
 * tick writes the remaining time back into remainingMillis and updates the text and progress, with
 * beep, vibration and end-call marking. addTime restarts the timer from the larger remaining time,
 * and finishing ends the call before stopping the service.
 */
package dev.qt.hdl.calltimer.views.service

import android.content.Context
import android.os.CountDownTimer
import android.util.Log
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import app.compat.dpToPx
import app.compat.endCall
import app.compat.getDrawableCompat
import app.compat.getScreenWidth
import dev.qt.hdl.calltimer.R
import java.util.concurrent.TimeUnit

class TimerRoundService : FloatingFaceBubbleService() {

    /**
     * These view fields stay null until findViews fills them from bubbleView; applyLayout and
     * updateProgress use safe calls, so a view that was not found is simply skipped.
     */
    private var progressBar: ProgressBar? = null
    private var bgImage: ImageView? = null
    private var logoImage: ImageView? = null
    private var timeText: TextView? = null

    fun startTimerService(context: Context) {
        startService(context, TimerRoundService::class.java)
    }

    /**
     * Restarts the service with the duration minus one second, so 60,000 ms is sent as 59,000 ms,
     * the same one-second offset addTime uses when it restarts the timer.
     */
    fun updateTimerService(context: Context, duration: Long) {
        startServiceWithTime(context, TimerRoundService::class.java, duration - 1000)
    }

    fun stopTimerService(context: Context) {
        stopServiceIfRunning(context, TimerRoundService::class.java)
    }

    /**
     * Adds whole minutes to the remaining time, stops the running timer, resets the bar's maximum
     * to the new total and starts a fresh timer one second shorter. Example: with 45,000 ms left,
     * addTime(2) gives 165,000 ms, a bar max of 165 and a timer of 164,000 ms.
     */
    override fun addTime(minute: Int) {
        remainingMillis += minute * 60 * 1000
        cancelCountDown()
        updateProgress(remainingMillis)
        startCountDownTimer(remainingMillis - 1000)
    }

    /**
     * Splits milliseconds into hours, leftover minutes and leftover seconds, dropping parts of a
     * second; hours are not wrapped, so 3,725,900 ms gives 01:02:05.
     */
    private fun formatDuration(milliSeconds: Long): String {
        return String.format(
            "%02d:%02d:%02d",
            TimeUnit.MILLISECONDS.toHours(milliSeconds),
            TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(milliSeconds)),
            TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(milliSeconds))
        )
    }

    /**
     * Sets startTimeMillis and fills the bar by giving max and progress the same value in whole
     * seconds. A null time returns with nothing changed, while zero or a negative value takes the
     * settings branch, so 2 minutes and 30 seconds give 150,000 ms and a max of 150.
     */
    private fun updateProgress(totalTime: Long?) {
        if (totalTime == null) return
        startTimeMillis = totalTime
        if (startTimeMillis > 0) {
            progressBar?.max = startTimeMillis.toInt() / 1000
            progressBar?.progress = startTimeMillis.toInt() / 1000
        } else {
            // No time given: fall back to the configured minutes and seconds
            try {
                // An IllegalArgumentException raised in this block is caught and ignored, so the
                // service carries on with whatever values were already set.
                startTimeMillis = (settings.timeMinuteLimit * 60 * 1000 + settings.timeSecondLimit * 1000).toLong()
                progressBar?.max = startTimeMillis.toInt() / 1000
                progressBar?.progress = startTimeMillis.toInt() / 1000
            } catch (ignored: IllegalArgumentException) {

            }
        }
    }

    /**
     * Resizes the bubble's views for clock size 1 (larger dimensions) or 2 (smaller ones); any
     * other value leaves the sizes from the inflated layout untouched.
     */
    private fun applyLayout() {
        when (settings.clockSize) {
            1 -> {
                val circularParams = RelativeLayout.LayoutParams(
                    this.dpToPx(175),
                    this.dpToPx(175)
                ).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
                val imgBgParams = RelativeLayout.LayoutParams(
                    this.dpToPx(153),
                    this.dpToPx(153)
                ).apply { addRule(RelativeLayout.CENTER_IN_PARENT) }
                val imgLogoParams = RelativeLayout.LayoutParams(
                    this.dpToPx(25),
                    this.dpToPx(25)
                ).apply {
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                    // The logo and the time text are both centred horizontally and placed by top
                    // margin alone, so their vertical order comes only from these margins: 30 dp
                    // for the logo and 70 dp for the text.
                    setMargins(0, this@TimerRoundService.dpToPx(30), 0, 0)
                }
                val timerTextParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                    setMargins(0, this@TimerRoundService.dpToPx(70), 0, 0)
                }
                progressBar?.apply {
                    setBackgroundResource(R.drawable.drawable_circle_red_medium)
                    progressDrawable = this@TimerRoundService.getDrawableCompat(R.drawable.drawable_circle_def_medium)
                    layoutParams = circularParams
                }
                bgImage?.layoutParams = imgBgParams
                logoImage?.layoutParams = imgLogoParams
                timeText?.apply {
                    layoutParams = timerTextParams
                    textSize = 18f
                }
                // In this size the checkbox is only scaled; its layout params are not replaced.
                autoRecallCheckBox?.apply {
                    scaleX = 0.6f
                    scaleY = 0.6f
                }
            }
            2 -> {
                val circularParams = RelativeLayout.LayoutParams(
                    this.dpToPx(130),
                    this.dpToPx(130)
                ).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
                val imgBgParams = RelativeLayout.LayoutParams(
                    this.dpToPx(115),
                    this.dpToPx(115)
                ).apply { addRule(RelativeLayout.CENTER_IN_PARENT) }
                val imgLogoParams = RelativeLayout.LayoutParams(
                    this.dpToPx(15),
                    this.dpToPx(15)
                ).apply {
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                    setMargins(0, this@TimerRoundService.dpToPx(25), 0, 0)
                }
                val timerTextParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                    setMargins(0, this@TimerRoundService.dpToPx(65), 0, 0)
                }
                val autoRecallParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                    setMargins(0, 0, 0, this@TimerRoundService.dpToPx(10))
                    // Puts the checkbox under the time text only when the text view was found;
                    // otherwise it keeps just the centring rule and the bottom margin.
                    timeText?.let { addRule(RelativeLayout.BELOW, it.id) }
                }
                val checkboxParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.CENTER_HORIZONTAL)
                    setMargins(0, this@TimerRoundService.dpToPx(22), 0, 0)
                }
                progressBar?.apply {
                    setBackgroundResource(R.drawable.drawable_circle_red_small)
                    progressDrawable = this@TimerRoundService.getDrawableCompat(R.drawable.drawable_circle_def_small)
                    layoutParams = circularParams
                }
                bgImage?.layoutParams = imgBgParams
                logoImage?.layoutParams = imgLogoParams
                timeText?.apply {
                    layoutParams = timerTextParams
                    textSize = 13f
                }

                // Scale depends on the screen width in pixels
                when (getScreenWidth()) {
                    // Only exact widths match, so a screen 720 px or 1439 px wide falls through to
                    // the 0.39 branch.
                    1080 -> {
                        autoRecallCheckBox?.apply {
                            scaleX = 0.42f
                            scaleY = 0.42f
                        }
                    }
                    1440 -> {
                        autoRecallCheckBox?.apply {
                            scaleX = 0.5f
                            scaleY = 0.5f
                        }
                    }
                    else -> {
                        autoRecallCheckBox?.apply {
                            scaleX = 0.39f
                            scaleY = 0.39f
                        }
                    }
                }
                autoRecallCheckBox?.layoutParams = autoRecallParams
            }
        }
    }

    /**
     * Reports the live remaining time, which onTick and addTime keep current.
     */
    override val timerDurationMillis: Long
        get() = remainingMillis

    /**
     * Overwrites countDownTimer with the new timer, so a running timer has to be stopped first, as
     * addTime does through cancelCountDown before calling this.
     */
    private fun startCountDownTimer(startTimer: Long) {
        Log.d(tag, "startCountDownTimer: $startTimer")
        countDownTimer = RoundCountDownTimer(startTimer, this).apply {
            start()
        }
    }

    override val bubbleLayoutId: Int
        get() = R.layout.popup_incoming_call

    /**
     * updateProgress must run before startCountDownTimer because it sets startTimeMillis. A
     * missing time extra reads as 0 and falls back to the settings; if serviceIntent is null,
     * updateProgress returns early and the timer starts from the existing startTimeMillis.
     */
    override fun initViews() {
        super.initViews()
        applyLayout()
        updateProgress(serviceIntent?.getLongExtra("time", 0))
        startCountDownTimer(startTimeMillis)
    }

    /**
     * A lookup gives null when bubbleView is null or the id is absent, and the matching field then
     * stays null.
     */
    override fun findViews() {
        super.findViews()
        progressBar = bubbleView?.findViewById(R.id.progress_bar_circle)
        bgImage = bubbleView?.findViewById(R.id.img_bg)
        logoImage = bubbleView?.findViewById(R.id.img_logo)
        timeText = bubbleView?.findViewById(R.id.tv_time)
    }

    /**
     * Ticks once per second and reaches the service's state only through the service reference.
     */
    private class RoundCountDownTimer(
        millisInFuture: Long,
        private val service: TimerRoundService,
    ) : CountDownTimer(millisInFuture, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            service.apply {
                remainingMillis = millisUntilFinished
                // tickCount grows by one on every tick, so the modulo check below fires on every
                // 30th tick.
                tickCount += 1
                // Rounds up to the second being counted, so 4,300 ms gives 5 while the text below
                // truncates the same value to 00:00:04; an exact 5,000 ms would give 6.
                val timeInSecond = (millisUntilFinished / 1000) + 1
                Log.d(tag, "onTick: $timeInSecond")
                timeText?.text = formatDuration(millisUntilFinished)
                // Progress drops in whole seconds against the max set by updateProgress, so the
                // bar value falls toward zero as time runs out.
                progressBar!!.progress = (millisUntilFinished / 1000).toInt()
                val isRepeatTone = settings.hasBeep
                // Repeat the tone every 30 ticks
                if (!settings.hasOnScreen && isRepeatTone) {
                    if (tickCount % 30 == 0L) {
                        mediaPlayer.playBeep(service)
                    }
                }
                // At the warning second: vibrate, and start the ringtone when that warning type is set.
                vibrator.vibrateIfDue(service, timeInSecond) { mediaPlayer.playRingtone(service) }
                // Marks the call as ended by the app when this is the warning second.
                settings.updateEndCallByApp(true, timeInSecond)
            }
        }

        /**
         * Ends the call first, and only in endCall's callback stops the service.
         */
        override fun onFinish() {
            service.endCall { service.stopAndKillService() }
        }
    }
}
