/*
 * Writes through the older AppSettings setters and reads through SettingLocalSource, and the other
 * way round, to pin each mapping. Font size small is clockSize 2, and clockSize 0 reads as large.
 * Style clock is clockType 2, and type 0 reads as round. Vibrate mode 2 sets notify type one, and
 * type 0 reads as mode 1. Marking the welcome as shown turns off shouldShowWelcome.
 */
package dev.qt.hdl.calltimer.utils

import app.ads.AppInstructionPrefs
import app.ads.SettingLocalSource
import di.Injector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The older screens and the current ones read and write one store, each in its own encoding. */
@RunWith(RobolectricTestRunner::class)
class AppSettingsTest {
    private val settings = Injector.get(SettingLocalSource::class.java, null)
    private val old = AppSettings.getInstance()

    @Test
    fun olderAccessorsConvertTheCurrentEncodings() {
        old.setFontSize("small")
        assertEquals(2, settings.clockSize)
        settings.clockSize = 0
        assertEquals("large", old.bubbleSize)

        old.setCountingDownStyle("clock")
        assertEquals(2, settings.clockType)
        settings.clockType = 0
        assertEquals("round", old.timerStyle)

        old.setVibrateMode(2)
        assertTrue(settings.getNotifyTypeBeforeEndCallOne())
        settings.notifyTypeBeforeEndCall = 0
        assertEquals(1, old.vibrateMode)

        old.setWelcomeShown(true)
        assertFalse(Injector.get(AppInstructionPrefs::class.java, null).shouldShowWelcome())
    }
}
