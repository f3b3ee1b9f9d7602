/*
 * Sends phone-state broadcasts to PhoneStateBroadcastReceiver as the system would, and checks the
 * older timer and recording services it starts and stops. callState sets the shadow call state
 * with a fixed number, delivers the broadcast and drains the main looper. The started services are
 * then built by hand, so their windows, sounds and stored records can be read. running sets the
 * ActivityManager's running-service list before a call goes idle, so the stops can be observed.
 * Every MediaPlayer created is kept in players, in creation order.
 */
package dev.qt.hdl.calltimer.broadcastReceiver

import android.app.ActivityManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import app.ads.SettingLocalSource
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.services.record.RecordCallService
import dev.qt.hdl.calltimer.services.timer.FloatingFaceBubbleStyleRoundService
import dev.qt.hdl.calltimer.services.timer.NotificationClockService
import dev.qt.hdl.calltimer.utils.AppSettings
import di.Injector
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowTelephonyManager
import org.robolectric.shadows.ShadowWindowManagerImpl

/** The older call handlers, called as the system would call a phone-state receiver. */
@RunWith(RobolectricTestRunner::class)
class OldCallHandlersTest {
    private val app = RuntimeEnvironment.getApplication()
    private val settings = Injector.get(SettingLocalSource::class.java, null)
    private val players = mutableListOf<MediaPlayer>()

    @Before
    fun sounds() {
        // Every media source plays as a 1000 ms clip with no preparation delay, so a beep
        // completes within a second of looper time.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(1000, 0) }
        ShadowMediaPlayer.setCreateListener { player, _ -> players += player }
    }

    private fun callState(state: Int) {
        val telephony = app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        shadowOf(telephony).setCallState(state, "0555")
        PhoneStateBroadcastReceiver().onReceive(app, Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED))
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The phone-state listeners registered now (the shadow keeps them in a private map). */
    private fun listeners(): Map<*, *> = ShadowTelephonyManager::class.java.getDeclaredField("phoneStateRegistrations")
        .apply { isAccessible = true }.get(shadowOf(app.getSystemService(TelephonyManager::class.java))) as Map<*, *>

    private fun tick(seconds: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds))

    /**
     * Drains the application's queue of started services. Each nextStartedService call removes one
     * intent, so a later call returns only services started since.
     */
    private fun startedServices(): List<Intent> = generateSequence { shadowOf(app).nextStartedService }.toList()

    private fun running(vararg services: ComponentName) {
        val am = app.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        shadowOf(am).setServices(services.map { ActivityManager.RunningServiceInfo().apply { service = it } })
    }

    @Test
    fun anAnsweredCallRunsTheOldBubbleFromTheLimitAndRecordsTheCall() {
        // A 2:00 limit on the round clock (type 0): the bubble's first shown value is 00:01:59,
        // one second below the limit, and 30 s of looper time later it reads 00:01:30.
        settings.hasIncomingCall = true
        settings.clockType = 0
        settings.timeMinuteLimit = 2
        settings.timeSecondLimit = 0
        AppSettings.getInstance().setRecordCallEnabled(true)

        callState(TelephonyManager.CALL_STATE_RINGING)
        callState(TelephonyManager.CALL_STATE_OFFHOOK)
        // Keyed by class name, so getValue fails unless the answered call started both the bubble
        // and the recorder.
        val started = startedServices().associateBy { it.component!!.className }
        val bubbleIntent = started.getValue(FloatingFaceBubbleStyleRoundService::class.java.name)
        val recordIntent = started.getValue(RecordCallService::class.java.name)

        Robolectric.buildService(FloatingFaceBubbleStyleRoundService::class.java, bubbleIntent).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idle()
        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
        val time = windows.firstNotNullOf { it.findViewById<TextView>(R.id.tv_time) }
        assertEquals("00:01:59", time.text.toString())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30))
        assertEquals("00:01:30", time.text.toString())

        val recorder = Robolectric.buildService(RecordCallService::class.java, recordIntent).create().startCommand(0, 1)
        // The recorder is reported as running before the call goes idle, so its stop can be seen.
        // The record is read only after destroy.
        running(recordIntent.component!!)
        callState(TelephonyManager.CALL_STATE_IDLE)
        assertEquals(RecordCallService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        recorder.destroy()

        val record = AppSettings.getInstance().callRecords.records.single()
        assertEquals("0555", record.phoneNumber)
        assertEquals("1", record.type)
        assertEquals(File(AppSettings.getInstance().saveFilePath), File(record.filePath).parentFile)
        assertTrue(record.filePath.endsWith(".m4a"))
    }

    @Test
    fun afterAMissedCallTheNextOldBubbleEndedByTheSystemIsRestartedWithItsTimeLeft() {
        settings.hasIncomingCall = true
        settings.clockType = 0
        callState(TelephonyManager.CALL_STATE_RINGING)
        // The call rings and then goes idle, which is a missed call. The next answered call must
        // still start exactly one bubble.
        callState(TelephonyManager.CALL_STATE_IDLE)
        callState(TelephonyManager.CALL_STATE_RINGING)
        callState(TelephonyManager.CALL_STATE_OFFHOOK)

        val bubble = Robolectric.buildService(FloatingFaceBubbleStyleRoundService::class.java, startedServices().single()).create().startCommand(0, 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        // The bubble is destroyed with no cancel, as the system would end it. It must then
        // broadcast to RestartServiceReceiver with a positive time left.
        bubble.destroy()
        val restart = shadowOf(app).broadcastIntents.single { it.component?.className == RestartServiceReceiver::class.java.name }
        assertTrue(restart.getLongExtra("time", 0) > 0)
        callState(TelephonyManager.CALL_STATE_IDLE)
    }

    @Test
    fun withTheRandomStyleEachCallsEndStopsTheTimerItStarted() {
        settings.hasIncomingCall = true
        settings.clockType = 1
        // Twelve calls with the random style (type 1): each answered call starts a single timer
        // service, and going idle must stop that same service, whichever style was picked.
        repeat(12) {
            callState(TelephonyManager.CALL_STATE_RINGING)
            callState(TelephonyManager.CALL_STATE_OFFHOOK)
            val timer = startedServices().single().component!!
            running(timer)
            callState(TelephonyManager.CALL_STATE_IDLE)
            assertEquals(timer, shadowOf(app).nextStoppedService.component)
            // The running list is emptied, so the next round's stop can match only the timer
            // started in that round.
            running()
        }
        // Each broadcast's listener took the place of the one before.
        assertEquals(1, listeners().size)
    }

    @Test
    fun withTheScreenOffTheOldBubbleAndItsNotificationClockTickEveryThirtySeconds() {
        settings.hasBeep = true
        settings.hasOnScreen = false
        // A 100 s countdown with the beep on and the on-screen clock off. The first player created
        // is the bubble's tick sound: it stays prepared at 20 s and has completed after the 30th
        // tick.
        Robolectric.buildService(FloatingFaceBubbleStyleRoundService::class.java, Intent().putExtra("time", 100_000L)).create().startCommand(0, 1)
        val bubbleTick = players.first()
        tick(20)
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(bubbleTick).state)
        tick(15) // the 30th tick played it
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(bubbleTick).state)

        val windows = Shadow.extract<ShadowWindowManagerImpl>(app.getSystemService(WindowManager::class.java)).views
        // The push-notify button moves the countdown into NotificationClockService. That service's
        // tick sound is players[2], the third player created.
        windows.firstNotNullOf { it.findViewById<View>(R.id.imgPushNotify) }.performClick()
        val toClock = shadowOf(app).nextStartedService
        assertEquals(NotificationClockService::class.java.name, toClock.component!!.className)
        Robolectric.buildService(NotificationClockService::class.java, toClock).create().startCommand(0, 1)
        val clockTick = players[2]
        tick(20)
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(clockTick).state)
        tick(15)
        assertEquals(ShadowMediaPlayer.State.PLAYBACK_COMPLETED, shadowOf(clockTick).state)
    }
}
