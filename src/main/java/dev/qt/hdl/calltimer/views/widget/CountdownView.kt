/*
 * Shows a countdown as six flip digits laid out HH:MM:SS and ends the call when it reaches zero.
 * The digit and colon views are built at construction and again by reset(), and are sized from the
 * stored clock size and the screen width. setTimeLeft() splits the seconds left into digits, sets
 * them and posts the view itself as a Runnable one second later. Each run() flips the ones of
 * seconds, flips higher digits on exact multiples of their unit, drives beep, vibration and the
 * saved time, then reposts itself. stop(), getTimeCurrent() and reset() set isStopped, so the
 * pending tick ends the loop.
 */
package dev.qt.hdl.calltimer.views.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.Log
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.xenione.digit.TabDigit
import app.compat.endCall
import app.compat.findLifecycleOwner
import app.compat.getScreenWidth
import dev.qt.hdl.calltimer.helpers.media.AppMediaPlayer
import dev.qt.hdl.calltimer.helpers.media.Vibrator
import di.Injector
import app.ads.SettingLocalSource

class CountdownView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr), Runnable {

    private val appCache: SettingLocalSource by Injector.injectLazy(SettingLocalSource::class.java)
    private val vibrator: Vibrator by Injector.injectLazy(Vibrator::class.java)
    private val mediaPlayer: AppMediaPlayer by Injector.injectLazy(AppMediaPlayer::class.java)
    private val TAG = CountdownView::class.java.simpleName

    // Only the flag for the highest non-zero unit is set by setTimeLeft(). run() reads these flags
    // to pick which digits may flip.
    private var hasTensOfHours: Boolean = false
    private var hasHoursOnes: Boolean = false
    private var hasTensOfMinutes: Boolean = false
    private var hasMinutesOnes: Boolean = false
    private var hasTensOfSeconds: Boolean = false
    private var hasSecondsOnes: Boolean = false

    // Seconds still to count. run() decrements it once per tick after flipping the digits, and
    // never takes it below zero.
    private var remainingSeconds: Long = 0
    // When true, run() returns without reposting, which stops the one-second loop.
    private var isStopped: Boolean = true
    // Reference point for setTimeLeft(). Time passed since construction or the last reset() is
    // subtracted from the value it is given.
    private var startTime: Long = System.currentTimeMillis()
    private var elapsedSeconds: Long = 0
    private var isTicking: Boolean = true
    // Counts the ticks that had time left. The beep in run() keys off multiples of 30.
    private var tickCount: Long = 0
    // Set after ensureDotsHeight() has sized the colons once. reset() clears it so rebuilt colons
    // get sized again.
    private var dotsSized: Boolean = false

    private var onEndCallListener: OnEndCallListener? = null

    interface OnEndCallListener { fun onEndCall() }

    // Digits in display order: hours tens, hours ones, minutes tens, minutes ones, seconds tens,
    // seconds ones. addDigitViews() relies on this order.
    private var digits: MutableList<TabDigit>? = null
    private var dots: MutableList<TextView>? = null

    private var secondsTens: TabDigit? = null
    private var secondsOnes: TabDigit? = null
    private var minutesTens: TabDigit? = null
    private var minutesOnes: TabDigit? = null
    private var hoursTens: TabDigit? = null
    private var hoursOnes: TabDigit? = null

    init {
        init(context)
    }

    // A getter, not a stored view: each read creates a new colon and appends it to dots, so each
    // use in addDigitViews() gets its own view. Height starts at 0 until ensureDotsHeight().
    private val viewDots: TextView
        get() {
            val view = TextView(context).apply {
                setBackgroundColor(Color.BLACK)
                setTextColor(Color.WHITE)
                gravity = Gravity.CENTER
                setPadding(20, 0, 20, 12)
                text = ":"
                setHeight(0)
            }
            dots?.add(view)
            return view
        }

    private fun setSizeDots(size: Int) {
        dots?.forEach { it.textSize = size.toFloat() }
    }

    @SuppressLint("ResourceAsColor")
    fun addDigitViews() {
        digits?.let { list ->
            for (i in list.indices) {
                // The text size 30 set here is replaced by updateTextSizes(), which init() and
                // rebuildViews() call right after createDigits().
                val digit = list[i].apply {
                    setBackgroundColor(Color.BLACK)
                    setTextColor(Color.WHITE)
                    setTextSize(30)
                    setPadding(50)
                }
                addView(digit)
                // Index 1 is the ones of hours and index 3 the ones of minutes, so colons fall
                // between HH, MM and SS.
                if (i == 1 || i == 3) addView(viewDots)
            }
        }
    }

    @SuppressLint("DiscouragedApi")
    fun init(ctx: Context) {
        digits = mutableListOf()
        dots = mutableListOf()
        orientation = HORIZONTAL

        // createDigits() must come first: updateTextSizes() and setChars use safe calls and would
        // silently skip digits that do not exist yet.
        createDigits()
        updateTextSizes()

        // Initialize each digit with its respective character set.
        secondsTens?.setChars(TENS_DIGITS)
        secondsOnes?.setChars(ONES_DIGITS)
        minutesTens?.setChars(TENS_DIGITS)
        minutesOnes?.setChars(ONES_DIGITS)
        // Hours tens take the 0–9 set, unlike minute and second tens, so hours can show up to 99.
        hoursTens?.setChars(ONES_DIGITS)
        hoursOnes?.setChars(ONES_DIGITS)
    }

    fun createDigits() {
        secondsTens = TabDigit(context)
        secondsOnes = TabDigit(context)
        minutesTens = TabDigit(context)
        minutesOnes = TabDigit(context)
        hoursTens = TabDigit(context)
        hoursOnes = TabDigit(context)
        digits?.add(hoursTens!!)
        digits?.add(hoursOnes!!)
        digits?.add(minutesTens!!)
        digits?.add(minutesOnes!!)
        digits?.add(secondsTens!!)
        digits?.add(secondsOnes!!)
        addDigitViews()
    }

    fun stop() {
        isStopped = true
        // Setting isStopped lets the already posted tick return without reposting. The player and
        // vibrator are stopped in a try, and an IllegalStateException is only printed.
        secondsTens?.sync()
        secondsOnes?.sync()
        minutesTens?.sync()
        minutesOnes?.sync()
        hoursTens?.sync()
        hoursOnes?.sync()
        try {
            mediaPlayer.stopPlayer()
            vibrator.stopVibration()
        } catch (e: IllegalStateException) {
            e.printStackTrace()
        }
    }

    fun rebuildViews() {
        // New lists are needed because createDigits() appends to digits and viewDots appends to
        // dots. Reusing the old lists would add the removed views back next to the new ones.
        removeAllViewsInLayout()
        digits = mutableListOf()
        dots = mutableListOf()
        createDigits()
        updateTextSizes()
        secondsTens?.setChars(TENS_DIGITS)
        secondsOnes?.setChars(ONES_DIGITS)
        minutesTens?.setChars(TENS_DIGITS)
        minutesOnes?.setChars(ONES_DIGITS)
        hoursTens?.setChars(ONES_DIGITS)
        hoursOnes?.setChars(ONES_DIGITS)
    }

    // Not a plain getter: it also halts the countdown like stop(), minus the media cleanup, and
    // returns the seconds left at that moment.
    fun getTimeCurrent(): Long {
        isStopped = true
        secondsTens?.sync()
        secondsOnes?.sync()
        minutesTens?.sync()
        minutesOnes?.sync()
        hoursTens?.sync()
        hoursOnes?.sync()
        return remainingSeconds
    }

    fun reset() {
        dotsSized = false
        isStopped = true
        isTicking = false
        remainingSeconds = 0
        startTime = System.currentTimeMillis()
        // startTime restarts here, so the next setTimeLeft() subtracts only the time since this
        // reset.
        rebuildViews()
    }

    fun setTimeLeft(timeLeftSeconds: Long) {
        isStopped = false
        isTicking = true
        remainingSeconds = timeLeftSeconds
        // The time already passed since startTime (construction or the last reset) is subtracted,
        // so a late call still shows the true time left; one later than the whole time leaves 0.
        elapsedSeconds = (System.currentTimeMillis() - startTime) / 1000
        remainingSeconds = (remainingSeconds - elapsedSeconds).coerceAtLeast(0)

        // Split the remaining time into digits without changing remainingSeconds.
        var secondsLeft = remainingSeconds
        // Example: 3725 seconds gives 0 tens of hours, 1 hour (125 left), 0 tens of minutes, 2
        // minutes (5 left), 0 tens of seconds and 5 seconds, shown as 01:02:05.
        val numberOfTensOfHours = (secondsLeft / 3600L / 10L).toInt()
        secondsLeft -= numberOfTensOfHours * 3600L * 10L
        val numberOfHours = (secondsLeft / 3600L).toInt()
        secondsLeft -= numberOfHours * 3600L
        val numberOfTensOfMinutes = (secondsLeft / 60L / 10L).toInt()
        secondsLeft -= numberOfTensOfMinutes * 60L * 10
        val numberOfMinutes = (secondsLeft / 60L).toInt()
        secondsLeft -= numberOfMinutes * 60L
        val numberOfTensOfSeconds = (secondsLeft / 10L).toInt()
        secondsLeft -= numberOfTensOfSeconds * 10L
        val numberOfSeconds = secondsLeft.toInt()

        // Both char arrays run from high to low, so digit n sits at position 9 - n (or 5 - n for
        // tens). For example, 3 is at position 6 of ONES_DIGITS.
        hoursTens!!.setChar(9 - numberOfTensOfHours)
        hoursOnes!!.setChar(9 - numberOfHours)
        minutesTens!!.setChar(5 - numberOfTensOfMinutes)
        minutesOnes!!.setChar(9 - numberOfMinutes)
        secondsTens!!.setChar(5 - numberOfTensOfSeconds)
        secondsOnes!!.setChar(9 - numberOfSeconds)

        // Only the first true branch runs. For 01:02:05 just hasHoursOnes is set.
        when {
            numberOfTensOfHours > 0 -> hasTensOfHours = true
            numberOfHours > 0 -> hasHoursOnes = true
            numberOfTensOfMinutes > 0 -> hasTensOfMinutes = true
            numberOfMinutes > 0 -> hasMinutesOnes = true
            numberOfTensOfSeconds > 0 -> hasTensOfSeconds = true
            numberOfSeconds > 0 -> hasSecondsOnes = true
        }

        elapsedSeconds = 0
        // A tick still pending (after stop(), getTimeCurrent() or reset()) is dropped, so only the
        // tick loop started here runs.
        removeCallbacks(this)
        // The first tick comes one second later, on an animation frame of this view.
        if (isTicking) ViewCompat.postOnAnimationDelayed(this, this, 1000L)
    }

    // Uses the view's height at the first tick, so colons match the digit row.
    fun ensureDotsHeight() {
        val dotsList = dots
        if (dotsList != null && !dotsSized) {
            for (dot in dotsList) {
                dot.setHeight(this.height)
            }
            dotsSized = true
        }
    }

    fun updateTextSizes() {
        val clockSize = appCache.clockSize
        val screenWidth = context.getScreenWidth()
        // These defaults stay when no branch overrides them. For example, clockSize 1 at width 800
        // keeps 50/18, and any clockSize other than 0, 1 or 2 gives 50/20.
        var textSize = 50
        var dotsSize = 18

        when (clockSize) {
            0 -> {
                if (screenWidth < 720) {
                    textSize = 23
                    dotsSize = 20
                } else if (screenWidth < 1080) {
                    textSize = 70
                    dotsSize = 25
                } else {
                    textSize = 100
                    dotsSize = 20
                }
            }
            1 -> {
                if (screenWidth < 720) {
                    textSize = 20
                    dotsSize = 15
                } else if (screenWidth >= 1080) {
                    textSize = 80
                }
            }
            2 -> {
                if (screenWidth < 720) {
                    textSize = 15
                    dotsSize = 15
                } else {
                    if (screenWidth < 1080) {
                        textSize = 40
                    }
                    dotsSize = 15
                }
            }
            else -> dotsSize = 20
        }

        secondsTens?.setTextSize(textSize)
        secondsOnes?.setTextSize(textSize)
        minutesTens?.setTextSize(textSize)
        minutesOnes?.setTextSize(textSize)
        hoursTens?.setTextSize(textSize)
        hoursOnes?.setTextSize(textSize)
        setSizeDots(dotsSize)
    }

    override fun run() {
        // Runs even when stopped, so colons get sized on the first tick after a reset.
        ensureDotsHeight()

        if (isStopped) return

        if (remainingSeconds > 0) {
            tickCount++
            val hasSound = appCache.hasBeep
            if (!appCache.hasOnScreen) {
                // The beep plays only when on-screen mode is off, and only on ticks 30, 60, 90 and
                // so on.
                if (hasSound && tickCount % 30 == 0L) {
                    mediaPlayer.playBeep(findLifecycleOwner())
                }
            }

            // The vibrator decides from the seconds left. The lambda passes it a way to play the
            // ringtone.
            vibrator.vibrateIfDue(findLifecycleOwner(), remainingSeconds) {
                mediaPlayer.playRingtone(findLifecycleOwner())
            }

            // The value saved is the one before this tick's decrement.
            appCache.updateEndCallByApp(true, remainingSeconds)
            secondsOnes!!.start()

            // Checks use the value before the decrement. For example, at 3720 with hasHoursOnes,
            // the tens of seconds and ones of minutes flip together with the ones of seconds,
            // turning 01:02:00 into 01:01:59.
            when {
                hasTensOfHours -> {
                    if (remainingSeconds % 10L == 0L) secondsTens?.start()
                    if (remainingSeconds % 60L == 0L) minutesOnes?.start()
                    if (remainingSeconds % 600L == 0L) minutesTens?.start()
                    if (remainingSeconds % 3600L == 0L) hoursOnes?.start()
                    if (remainingSeconds % 36000L == 0L) hoursTens?.start()
                }
                hasHoursOnes -> {
                    if (remainingSeconds % 10L == 0L) secondsTens?.start()
                    if (remainingSeconds % 60L == 0L) minutesOnes?.start()
                    if (remainingSeconds % 600L == 0L) minutesTens?.start()
                    if (remainingSeconds % 3600L == 0L) hoursOnes?.start()
                }
                hasTensOfMinutes -> {
                    if (remainingSeconds % 10L == 0L) secondsTens?.start()
                    if (remainingSeconds % 60L == 0L) minutesOnes?.start()
                    if (remainingSeconds % 600L == 0L) minutesTens?.start()
                }
                hasMinutesOnes -> {
                    if (remainingSeconds % 10L == 0L) secondsTens?.start()
                    if (remainingSeconds % 60L == 0L) minutesOnes?.start()
                }
                hasTensOfSeconds -> {
                    if (remainingSeconds % 10L == 0L) secondsTens?.start()
                }
            }
            remainingSeconds--
            Log.d(TAG, "run: " + remainingSeconds)
        } else {
            // Time is up: the call is ended once; the tick posted below finds the view stopped.
            isStopped = true
            // The listener is handed to context.endCall as its callback.
            context.endCall { onEndCallListener?.onEndCall() }
        }

        // Reposts on both paths. After time is up, the next run sees isStopped and the loop ends
        // there.
        ViewCompat.postOnAnimationDelayed(this, this, 1000L)
    }

    // Passing null clears the listener.
    fun setOnEndCallListener(listener: OnEndCallListener?) {
        onEndCallListener = listener
    }

    companion object {
        /**
         * Listed from high to low, so a digit's position is its maximum minus its value.
         */
        private val TENS_DIGITS = charArrayOf('5', '4', '3', '2', '1', '0')
        private val ONES_DIGITS = charArrayOf('9', '8', '7', '6', '5', '4', '3', '2', '1', '0')
    }
}
