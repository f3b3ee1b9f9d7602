/*
 * Covers the current call timers. PhoneStateReceiver picks and stops the timer services; the round
 * and flip bubbles count down, warn and end the call; NotificationClockService carries the
 * countdown in a notification. Broadcasts are delivered by hand and services are built with
 * Robolectric. Time moves only when tick idles the main looper, so tick(n) is n one-second
 * countdown steps. Sounds, vibration, windows and notifications are read from their shadows.
 * running sets the ActivityManager list that the stop path reads, and awaitSaved waits in real
 * time for values stored on the IO dispatcher.
 */
package dev.qt.hdl.calltimer.views.receiver

import android.Manifest
import android.app.ActivityManager
import android.app.Application
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.net.ConnectivityManager
import android.os.Looper
import android.os.Process
import android.os.Vibrator
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.ProgressBar
import app.ads.SettingLocalSource
import app.dto.ContactDto
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.views.service.NotificationClockService
import dev.qt.hdl.calltimer.views.service.TimerHorizontalService
import dev.qt.hdl.calltimer.views.service.TimerRoundService
import dev.qt.hdl.calltimer.views.widget.CountdownView
import di.Injector
import java.time.Duration
import kotlin.math.abs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowProcess
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowTelephonyManager
import org.robolectric.shadows.ShadowWindowManagerImpl

@RunWith(RobolectricTestRunner::class)
class CallTimersTest {
    private lateinit var app: Application
    private lateinit var settings: SettingLocalSource
    private val players = mutableListOf<MediaPlayer>()

    @Before
    fun setUp() {
        app = RuntimeEnvironment.getApplication()
        settings = Injector.get(SettingLocalSource::class.java, null)
        ShadowSettings.setCanDrawOverlays(true)
        // Offline: no subscription check and no post-call ad.
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
        // The raw sounds play as 1 s clips; each player made is kept to be looked at.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
    }

    /** The phone moves to [state]: the telephony listeners hear it and PHONE_STATE reaches a new receiver. */
    private fun callState(state: Int) {
        val telephony = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(telephony).setCallState(state)
        PhoneStateReceiver().onReceive(app, Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The call-state listeners registered now (the shadow keeps them in a private list). */
    private fun listeners(): List<*> = ShadowTelephonyManager::class.java.getDeclaredField("telephonyCallbackRegistrations")
        .apply { isAccessible = true }.get(shadowOf(app.getSystemService(TelephonyManager::class.java))) as List<*>

    /**
     * Every view added to the window manager, bubbles and input boxes alike; an empty list means
     * every window was removed.
     */
    private fun windows(): List<View> = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views

    /**
     * Drains the started-service queue, so each call returns only services started since the
     * previous call.
     */
    private fun startedServices(): List<ComponentName> =
        generateSequence { shadowOf(app).nextStartedService }.map { it.component!! }.toList()

    /** The clock saves the time left on the IO dispatcher at each tick. */
    private fun awaitSaved(millis: Long) {
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 5 ms for up to 5 s. On timeout it returns without failing, so a value that
        // was never saved shows up only in a later assertion.
        while (settings.timeCurrentCountdown != millis && System.currentTimeMillis() < deadline) Thread.sleep(5)
    }

    private fun tick(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /** What ActivityManager reports as running, as the system would while these services are up. */
    private fun running(vararg services: Class<*>) {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setServices(services.map { ActivityManager.RunningServiceInfo().apply { service = ComponentName(app, it) } })
    }

    @Test
    fun answeredIncomingCallStartsTheChosenTimerOnce() {
        settings.hasIncomingCall = true
        settings.clockType = 2
        callState(TelephonyManager.CALL_STATE_RINGING)
        callState(TelephonyManager.CALL_STATE_OFFHOOK)
        // clockType 2 selects TimerHorizontalService. The two broadcasts, ringing then offhook,
        // must start it only once.
        assertEquals(listOf(ComponentName(app, TimerHorizontalService::class.java)), startedServices())
        // The listener of the second broadcast took the place of the first one's.
        assertEquals(1, listeners().size)
    }

    @Test
    fun answeredIncomingCallWithTheSettingOffStartsNoTimer() {
        // With incoming off, a call that rang before going offhook starts no timer, even though
        // outgoing is on.
        settings.hasIncomingCall = false
        settings.hasOutgoingCall = true
        callState(TelephonyManager.CALL_STATE_RINGING)
        callState(TelephonyManager.CALL_STATE_OFFHOOK)
        assertEquals(emptyList<ComponentName>(), startedServices())
    }

    @Test
    fun withoutTheOverlayPermissionTheUserIsNotifiedInstead() {
        ShadowSettings.setCanDrawOverlays(false)
        settings.hasOutgoingCall = true
        // Outgoing is on and the call goes straight to offhook. Without the overlay permission no
        // service starts; instead a single notification with msg_over_other_apps is posted.
        callState(TelephonyManager.CALL_STATE_OFFHOOK)
        assertEquals(emptyList<ComponentName>(), startedServices())
        val manager = app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        assertEquals(app.getString(R.string.msg_over_other_apps), shadowOf(shadowOf(manager).allNotifications.single()).contentText)
    }

    @Test
    fun roundCountdownWarnsAtTheConfiguredSecondAndEndsTheCallAtZero() {
        // The warning comes at 5 s left, with 2 s of vibration and notify type 1. From 12 s, six
        // ticks leave 6 s and nothing vibrates; the seventh tick reaches 5 s and vibrates for 2000
        // ms.
        settings.notifyTimeBeforeEndCall = 5
        settings.notifyTimeVibrate = 2
        settings.notifyTypeBeforeEndCall = 1
        val service = Robolectric.buildService(TimerRoundService::class.java, Intent().putExtra("time", 12_000L))
            .create().startCommand(0, 1).get()

        tick(6) // 6 s left
        assertFalse(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        tick(1) // 5 s left: the warning
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        assertEquals(2000L, shadowOf(app.getSystemService(Vibrator::class.java)).milliseconds)
        // No ringtone chosen: the warning sound loops.
        val warning = players.single()
        assertTrue(warning.isLooping && warning.isPlaying)

        tick(6) // zero: the call is ended; where that is refused, the timer stops itself
        // At zero, both the service's own stop and a kill of this process must have happened.
        assertTrue(shadowOf(service).isStoppedBySelf)
        assertTrue(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun withVibrationOffTheWarningOnlySounds() {
        settings.hasNotifyVibrate = false
        settings.notifyTimeBeforeEndCall = 5
        settings.notifyTypeBeforeEndCall = 1
        Robolectric.buildService(TimerRoundService::class.java, Intent().putExtra("time", 12_000L)).create().startCommand(0, 1)
        // From 12 s, seven ticks reach the 5 s warning: the sound plays and the vibrator stays
        // off.
        tick(7) // 5 s left: the warning
        assertTrue(players.single().isPlaying)
        assertFalse(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
    }

    @Test
    fun aWarningRingtoneOnABeepTickReleasesTheBeep() {
        settings.hasBeep = true
        settings.hasOnScreen = false
        settings.notifyTimeBeforeEndCall = 5
        settings.notifyTypeBeforeEndCall = 1
        settings.setRingtoneUri("content://media/internal/audio/media/7")
        Robolectric.buildService(TimerRoundService::class.java, Intent().putExtra("time", 34_000L)).create().startCommand(0, 1)
        tick(29) // the 30th tick beeps, and 5 s are left: the ringtone
        // 34 s minus 29 ticks leaves 5 s, the warning second. players holds the beep first and the
        // ringtone second; the beep's player must be released to END while the ringtone plays.
        val (beep, ringtone) = players
        assertTrue(ringtone.isPlaying)
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(beep).state)
    }

    @Test
    fun withTheScreenOffTheRoundTimerBeepsEveryThirtySeconds() {
        settings.hasBeep = true
        Robolectric.buildService(TimerRoundService::class.java, Intent().putExtra("time", 100_000L)).create().startCommand(0, 1)
        app.sendBroadcast(Intent(Intent.ACTION_SCREEN_OFF)) // to the bubble's ScreenReceiver
        tick(28) // 29 ticks
        // A beep comes only on every 30th tick: none after 29 ticks, one after 30, still one after
        // 59 and two after 60.
        assertEquals(0, players.size)
        tick(1)
        assertEquals(1, players.size)
        tick(29)
        assertEquals(1, players.size)
        tick(1)
        assertEquals(2, players.size)
    }

    @Test
    fun withTheScreenOffTheNotificationClockBeepsEveryThirtySeconds() {
        settings.hasBeep = true
        settings.hasOnScreen = false
        Robolectric.buildService(NotificationClockService::class.java, Intent().putExtra("time", 101_000L)).create().startCommand(0, 1)
        // From 101 s, no beep has been created at 20 s, and exactly one has been created by 35 s.
        tick(20)
        assertEquals(0, players.size)
        tick(15) // the 30th tick beeped
        assertEquals(1, players.size)
    }

    @Test
    fun aSecondStartOfTheNotificationClockReplacesItsCountdown() {
        val clock = Robolectric.buildService(NotificationClockService::class.java, Intent().putExtra("time", 3_000L)).create().startCommand(0, 1).get()
        // The second start, at 101 s, must replace the 3 s countdown. Five seconds later neither a
        // self-stop nor a process kill has happened.
        clock.onStartCommand(Intent().putExtra("time", 101_000L), 0, 2)
        tick(5) // past the end of the first countdown
        assertFalse(shadowOf(clock).isStoppedBySelf)
        assertFalse(ShadowProcess.wasKilled(Process.myPid()))
    }

    @Test
    fun flipClockEndsTheCallOnceAtZero() {
        val service = Robolectric.buildService(TimerHorizontalService::class.java, Intent().putExtra("time", 3_000L))
            .create().startCommand(0, 1).get()
        // From 3 s, two ticks do not yet reach zero.
        tick(2)
        assertFalse(shadowOf(service).isStoppedBySelf)
        tick(3) // zero: the call is ended; where that is refused, the timer stops itself
        assertTrue(shadowOf(service).isStoppedBySelf)
        var again = 0
        // A listener set after zero must not be called during the next 3 s, so the end of the call
        // fires only once.
        service.bubbleView!!.findViewById<CountdownView>(R.id.clock).setOnEndCallListener(object : CountdownView.OnEndCallListener {
            override fun onEndCall() { again++ }
        })
        tick(3)
        assertEquals(0, again)
    }

    @Test
    fun addingTimeToTheFlipClockCountsOnFromTheNewTotalOnceASecond() {
        val service = Robolectric.buildService(TimerHorizontalService::class.java, Intent().putExtra("time", 60_000L))
            .create().startCommand(0, 1).get()
        tick(10)
        service.addTime(2)
        val total = service.remainingMillis // the new total, in seconds
        tick(10)
        val left = service.bubbleView!!.findViewById<CountdownView>(R.id.clock).getTimeCurrent()
        // Ten ticks after adding time, the clock may lag one step behind, so both total minus 10
        // and total minus 9 pass.
        assertTrue("$left s left of $total", left in total - 10..total - 9)
    }

    @Test
    fun addingTimeFromTheBubbleMenuRestartsTheCountdownFromTheNewTotal() {
        val controller = Robolectric.buildService(TimerRoundService::class.java, Intent().putExtra("time", 60_000L))
            .create().startCommand(0, 1)
        val service = controller.get()
        tick(10) // 50 s left
        val bubble = service.bubbleView!!
        val before = service.remainingMillis
        bubble.findViewById<View>(R.id.btnAddTime).performClick()
        // The second tap while the input is open must not add another input window; single() below
        // fails if it did.
        bubble.findViewById<View>(R.id.btnAddTime).performClick() // again while the input is shown
        val input = windows().map { it.findViewById<EditText?>(R.id.edtInput) }.single { it != null }!!
        input.setText(" ")
        input.rootView.findViewById<View>(R.id.btnOk).performClick()
        assertEquals("!", input.error.toString()) // blank: only marked
        input.setText("2")
        input.rootView.findViewById<View>(R.id.btnOk).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // About 50 s + 2 min: the bar is full at the new total, the countdown starts a second below it.
        assertEquals(((before + 120_000) / 1000).toInt(), bubble.findViewById<ProgressBar>(R.id.progress_bar_circle).max)
        // For example, if before is 50 000 ms, the bar's max must be 170 and remainingMillis must
        // be within 100 ms of 169 000.
        assertTrue(abs(before + 119_000 - service.remainingMillis) < 100)

        // The input opened again goes with the bubble.
        bubble.findViewById<View>(R.id.btnAddTime).performClick()
        // Destroying the service must remove every window it added, including the input that was
        // reopened.
        controller.destroy()
        assertEquals(emptyList<View>(), windows())
    }

    @Test
    fun movingToTheNotificationAndBackKeepsTheRemainingTime() {
        settings.clockType = 2
        val bubble = Robolectric.buildService(TimerHorizontalService::class.java, Intent().putExtra("time", 100_000L))
            .create().startCommand(0, 1).get()
        tick(10) // 90 s left
        // With 90 s left, the flip clock's notification button hands the time to
        // NotificationClockService, which runs in the foreground under notification id 333.
        bubble.bubbleView!!.findViewById<View>(R.id.btnPushNotification).performClick()

        val toClock = shadowOf(app).nextStartedService
        assertEquals(ComponentName(app, NotificationClockService::class.java), toClock.component)
        val clock = Robolectric.buildService(NotificationClockService::class.java, toClock).create().startCommand(0, 1).get()
        assertEquals(333, shadowOf(clock).lastForegroundNotificationId)
        // The clock goes on from where the bubble was (about 90 s left, its flips run a little late).
        val clockStart = toClock.getLongExtra("time", 0) - 1000
        assertTrue("clock from $clockStart ms", clockStart in 90_000L..91_000L)
        // Each tick is awaited until the clock has saved its new time left, first clockStart minus
        // 1000 and then clockStart minus 2000.
        for (left in clockStart - 1000 downTo clockStart - 2_000 step 1000) { // 2 s, one second at a time
            tick(1)
            awaitSaved(left)
        }

        running(NotificationClockService::class.java)
        // The clock button hands the countdown back to TimerHorizontalService (clockType 2) and
        // stops the clock. For example, a time extra of 91 000 gives a clockStart of 90 000 and a
        // returned time of 86 000.
        NotificationClockReceiver().onReceive(app, Intent("button_clock"))
        val back = shadowOf(app).nextStartedService
        assertEquals(ComponentName(app, TimerHorizontalService::class.java), back.component)
        // Each hand-over takes a second off for its start.
        assertEquals(clockStart - 2_000 - 2000, back.getLongExtra("time", 0))
        assertEquals(ComponentName(app, NotificationClockService::class.java), shadowOf(app).nextStoppedService.component)
    }

    @Test
    fun endOfAnOutgoingCallEndedByTheAppStopsTheTimersAndRedials() {
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE)
        settings.hasOutgoingCall = true
        settings.hasAutoReCall = true
        settings.clockType = 0
        settings.notifyTimeBeforeEndCall = 10
        // The saved contact's number is the one that must be redialled, and redialling needs
        // CALL_PHONE.
        settings.saveContact(ContactDto("Ann", "5550100"))
        callState(TelephonyManager.CALL_STATE_OFFHOOK)
        assertEquals(listOf(ComponentName(app, TimerRoundService::class.java)), startedServices())
        // The countdown passed its warning second, so the call counts as ended by the app.
        settings.updateEndCallByApp(true, 10)
        // The flag is stored asynchronously, so it is polled in real time for up to 5 s before the
        // call goes idle.
        val deadline = System.currentTimeMillis() + 5000
        while (!settings.isEndCallByApp && System.currentTimeMillis() < deadline) Thread.sleep(10)

        running(TimerRoundService::class.java, NotificationClockService::class.java)
        callState(TelephonyManager.CALL_STATE_IDLE)

        // Both services reported as running must be stopped, and exactly one ACTION_CALL to
        // tel:5550100 must be started, with no second activity.
        val stopped = generateSequence { shadowOf(app).nextStoppedService }.map { it.component!!.className }.toSet()
        assertEquals(setOf(TimerRoundService::class.java.name, NotificationClockService::class.java.name), stopped)
        val redial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_CALL, redial.action)
        assertEquals("tel:5550100", redial.dataString)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aBubbleTheSystemDestroysComesBackWithItsTimeLeftAndOneTheUserCancelledDoesNot() {
        settings.clockType = 0
        // Restart broadcasts are the ones addressed to RestartServiceReceiver. The lambda reads
        // the current broadcast list on every call.
        val restarts = { shadowOf(app).broadcastIntents.filter { it.component == ComponentName(app, RestartServiceReceiver::class.java) } }
        val bySystem = Robolectric.buildService(TimerRoundService::class.java, Intent().putExtra("time", 60_000L)).create().startCommand(0, 1)
        tick(10) // 50 s left
        bySystem.destroy()
        val restart = restarts().single()
        RestartServiceReceiver().onReceive(app, restart)
        val back = shadowOf(app).nextStartedService
        assertEquals(ComponentName(app, TimerRoundService::class.java), back.component)
        // From 60 s, ten ticks leave 50 s. The restart may come back up to 2 s lower, so anything
        // from 48 000 to 50 000 ms passes.
        assertTrue("restarted at ${back.getLongExtra("time", 0)} ms", back.getLongExtra("time", 0) in 48_000L..50_000L)

        val cancelled = Robolectric.buildService(TimerRoundService::class.java, Intent().putExtra("time", 60_000L)).create().startCommand(0, 1)
        // Cancelling from the bubble before the destroy must add no restart broadcast, so the
        // count stays at the first one.
        cancelled.get().bubbleView!!.findViewById<View>(R.id.btnCancel).performClick()
        cancelled.destroy()
        assertEquals(1, restarts().size)
    }

    /**
     * At 360dp on xhdpi, a 2x density, the screen is 720 px wide. Each clock size from 0 to 2 must
     * build a bubble no wider than that when measured with no limit.
     */
    @Test @Config(qualifiers = "w360dp-h640dp-xhdpi")
    fun flipClockFitsA720PixelScreenAtEverySize() = (0..2).forEach { size ->
        settings.clockSize = size
        val bubble = Robolectric.buildService(TimerHorizontalService::class.java, Intent().putExtra("time", 754_000L))
            .create().startCommand(0, 1).get().bubbleView!!
        // The logo, the six digits and the box all get their width: the whole bubble fits.
        bubble.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        assertTrue("size $size: ${bubble.measuredWidth} px", bubble.measuredWidth <= 720)
    }
}
