/*
 * Runs a countdown in a foreground service, shows it in an ongoing notification, and ends the call
 * when it reaches zero. onStartCommand reads the "time" extra into remainingMillis and
 * currentMillis, builds notification 333 with a custom layout whose clock button broadcasts to
 * NotificationClockReceiver, then starts a CountDownTimer. Each tick saves the remaining time to
 * settings, rewrites the timer text, may beep every 30 ticks, lets the vibrator decide whether a
 * warning is due, and reports the second count. onFinish ends the call and shutdown removes the
 * notification and kills the process, while onDestroy cancels the timer and silences sound and
 * vibration.
 */
package dev.qt.hdl.calltimer.views.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.graphics.Color
import android.os.Build
import android.os.CountDownTimer
import android.os.Process
import android.util.Log
import android.widget.RemoteViews
import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat
import app.ads.SettingLocalSource
import app.compat.endCall
import app.compat.raiseVolume
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.base.BaseService
import dev.qt.hdl.calltimer.helpers.media.AppMediaPlayer
import dev.qt.hdl.calltimer.helpers.media.Vibrator
import dev.qt.hdl.calltimer.views.main.MainAct
import dev.qt.hdl.calltimer.views.receiver.NotificationClockReceiver
import di.Injector
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

@Suppress("MemberVisibilityCanBePrivate")
class NotificationClockService : BaseService() {

    private lateinit var builder: NotificationCompat.Builder
    private var notificationManager: NotificationManager? = null
    private var remoteViews: RemoteViews? = null
    private lateinit var clockIntent: Intent
    private val tag = NotificationClockService::class.java.simpleName
    lateinit var channel: NotificationChannel
    private var timer: CountDownTimer? = null
    /**
     * Counts onTick calls on this service instance; a beep is allowed only when it is a multiple
     * of 30.
     */
    private var tickCount = 0L

    private var remainingMillis: Long = 0L
    private var currentMillis: Long = 0

    /**
     * Seconds above thresholdSeconds, set by readTimeExtra; for example, 90 counted seconds give
     * 30.
     */
    private var extraSeconds: Long = 0
    private val thresholdSeconds: Long = 60
    /**
     * Each delegate resolves its object on first access, so no Vibrator, settings or player is
     * created until a method here uses it.
     */
    private val vibratorDelegate: Lazy<Vibrator> = Injector.inject(this, Vibrator::class.java)
    private val settingsDelegate: Lazy<SettingLocalSource> = Injector.inject(this, SettingLocalSource::class.java)
    private val mediaPlayerDelegate: Lazy<AppMediaPlayer> = Injector.inject(this, AppMediaPlayer::class.java)

    private val vibrator: Vibrator by vibratorDelegate

    private val settings by settingsDelegate

    private val mediaPlayer by mediaPlayerDelegate

    /**
     * Takes 1000 ms off the requested time before handing it on.
     */
    fun startClock(context: Context, time: Long) {
        startServiceWithTime(context, NotificationClockService::class.java, time - 1000)
    }

    fun stopClock(context: Context) {
        stopServiceIfRunning(context, NotificationClockService::class.java)
    }

    override fun onDestroy() {
        super.onDestroy()
        timer?.cancel()
        // A warning ringtone still playing or a vibration stops with the clock.
        mediaPlayer.stopPlayer()
        vibrator.stopVibration()
    }

    /**
     * The order matters: readTimeExtra sets remainingMillis, which showNotification formats and
     * startCountDownTimer counts down from. START_NOT_STICKY keeps the system from recreating the
     * service after it is killed.
     */
    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        Log.i(tag, "onStartCommand")
        readTimeExtra(intent)
        showNotification()
        startCountDownTimer()
        return START_NOT_STICKY
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    fun createPendingIntent(intent: Intent): PendingIntent {
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        // From Android S a mutability flag is required, so FLAG_IMMUTABLE is used; below that,
        // FLAG_UPDATE_CURRENT replaces the extras of an existing intent with request code 0.
        val flag = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_UPDATE_CURRENT
        }
        return PendingIntent.getActivity(this, 0, intent, flag)
    }

    fun readTimeExtra(intent: Intent) {
        try {
            // A missing extra gives 0, so the countdown starts at -1000. For 60000 ms this gives
            // 59000, and secondCounting is 59 + 1 = 60, not above the threshold, so extraSeconds
            // keeps its earlier value.
            val millisUntilFinished = (intent.getLongExtra("time", 0)) - 1000
            remainingMillis = millisUntilFinished
            currentMillis = millisUntilFinished
            val secondCounting = (millisUntilFinished / 1000) + 1
            Log.d(tag, "getTime: second counting: $secondCounting")
            if (secondCounting > thresholdSeconds) {
                extraSeconds = secondCounting - thresholdSeconds
            }
        } catch (nullPointException: NullPointerException) {
            Log.e(tag, "getTime: time null: ", nullPointException)
        }
    }

    /**
     * Splits the milliseconds into hours, minutes left after whole hours, and seconds left after
     * whole minutes. For 3725000 ms that is 1 h, 62 - 60 = 2 min and 3725 - 3720 = 5 s, giving
     * "01:02:05".
     */
    private fun formatTime(milliSeconds: Long): String {
        return java.lang.String.format(
            "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(milliSeconds), TimeUnit.MILLISECONDS.toMinutes(milliSeconds) - TimeUnit.HOURS.toMinutes(
                TimeUnit.MILLISECONDS.toHours(milliSeconds)
            ),
            TimeUnit.MILLISECONDS.toSeconds(milliSeconds) - TimeUnit.MINUTES.toSeconds(
                TimeUnit.MILLISECONDS.toMinutes(milliSeconds)
            )
        )
    }

    /**
     * The builder keeps the same RemoteViews passed to setContent, so changing its text and
     * rebuilding under id 333 replaces the shown notification. Needs showNotification to have run
     * first, because builder is lateinit.
     */
    private fun updateNotification(time: String) {
        Log.d(tag, "updateNotification: $currentMillis")
        remoteViews?.setTextViewText(R.id.tvTimer, time)
        notificationManager?.notify(333, builder.build())
    }

    /**
     * STOP_FOREGROUND_DETACH leaves the notification posted, and cancel(333) then removes it.
     * killProcess ends the whole app process, not just this service.
     */
    fun shutdown() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            stopForeground(STOP_FOREGROUND_DETACH)
        } else {
            stopForeground(true)
        }
        stopSelf()
        notificationManager?.cancel(333)
        val pid = Process.myPid()
        Process.killProcess(pid)
    }

    @SuppressLint("WrongConstant")
    fun showNotification() {
        notificationManager = (getSystemService(NOTIFICATION_SERVICE)) as NotificationManager
        val notificationIntent = Intent(this, MainAct::class.java)
        notificationIntent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
        notificationIntent.putExtra("notify", "timer")
        val pendingIntent = createPendingIntent(notificationIntent)
        remoteViews = RemoteViews(packageName, R.layout.notification_clock_time)
        remoteViews?.setImageViewResource(R.id.image, R.drawable.icon_timer_notify_black)
        remoteViews?.setTextViewText(R.id.title, getString(R.string.all_time_remaining))
        remoteViews?.setTextViewText(R.id.tvTimer, formatTime(remainingMillis))

        // An explicit broadcast to NotificationClockReceiver with request code 333. Below S the
        // flags stay 0.
        clockIntent = Intent("button_clock")
        clockIntent.setClass(applicationContext, NotificationClockReceiver::class.java)
        var flags = 0
        flags = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) flags or PendingIntent.FLAG_IMMUTABLE else flags
        val pendingClockIntent = PendingIntent.getBroadcast(this, 333, clockIntent, flags)
        remoteViews?.setOnClickPendingIntent(R.id.ibClock, pendingClockIntent)
        val tickerText = getString(R.string.notification_ticker)
        // The channel id must match the channel created below on Android O and later, or the
        // notification is not shown there.
        builder = NotificationCompat
            .Builder(this, "channel_03")
            .setSmallIcon(R.drawable.icon_timer_notify_white)
            .setColor(ContextCompat.getColor(applicationContext, R.color.white))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .setContent(remoteViews)
            .setSound(null)
            .setVibrate(null)
            .setTicker(tickerText)
            .setOngoing(true)
            .setAutoCancel(false)

        // These later setters override the icon and colour set in the chain above on the matching
        // versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setSmallIcon(R.drawable.icon_timer_notify_black)
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            builder.setColor(ContextCompat.getColor(applicationContext, R.color.colorAccent))
        }
        // On O and later the channel must exist before startForeground. On R and later the service
        // also declares the phone-call foreground type. Below O the notification is only posted
        // and the service is not made foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel = NotificationChannel(
                "channel_03",
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            channel.enableLights(true)
            channel.lightColor = Color.BLUE
            channel.enableVibration(false)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            channel.setSound(null, null)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            notificationManager?.createNotificationChannel(channel)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                startForeground(
                    333, builder.build(),
                    ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL
                )
            } else {
                startForeground(333, builder.build())
            }
        } else {
            notificationManager?.notify(333, builder.build())
        }
    }

    fun startCountDownTimer() {
        Log.d(tag, "startCountDownTimer: $remainingMillis")
        // A countdown of an earlier start command stops first. Ticks every 1000 ms from
        // `remainingMillis` down.
        timer?.cancel()
        timer = object : CountDownTimer(remainingMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                currentMillis = millisUntilFinished
                // The write runs off the main thread and reads currentMillis when it runs, so it
                // may store a later tick's value.
                GlobalScope.launch(Dispatchers.IO) {
                    settings.timeCurrentCountdown = currentMillis
                }
                // Rounds up to whole seconds: 58999 ms gives 58 + 1 = 59, so the last tick reports
                // 1, not 0.
                val secondCountingDown = (millisUntilFinished / 1000) + 1
                Log.d(tag, "onTick: $secondCountingDown")
                updateNotification(formatTime(millisUntilFinished))

                tickCount++
                val hasEnableBeep = settings.hasBeep
                val hasEnablePopup = settings.hasOnScreen

                // Beeps only when the on-screen popup is off and beeping is on. At 1000 ms per
                // tick, that is about once every 30 s.
                if (!hasEnablePopup && hasEnableBeep && tickCount % 30 == 0L) {
                    try {
                        mediaPlayer.playBeep(this@NotificationClockService)
                    } catch (exception: Exception) {
                        Log.e(tag, "onTick: ", exception)
                    }
                }

                // The Vibrator decides from the second count whether a warning is due. The
                // callback it is given raises the volume and plays the ringtone.
                vibrator.vibrateIfDue(
                    this@NotificationClockService,
                    secondCountingDown,
                    {
                        this@NotificationClockService.raiseVolume()
                        mediaPlayer.playRingtone(this@NotificationClockService)
                    }
                )
                settings.updateEndCallByApp(true, secondCountingDown)
            }

            //将倒计时结束的全部逻辑关联
            override fun onFinish() {
                // The call is ended before shutdown because shutdown kills the process, and
                // nothing after it runs.
                this@NotificationClockService.endCall()
                shutdown()
            }
        }.start()

    }

}
