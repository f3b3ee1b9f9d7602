/*
 * Runs the current start screens under Robolectric. The splash chooses between the welcome and the
 * main screen; the main screen switches its tabs, shows the warning about ending calls and asks
 * for the phone-state permission. idle drains the main looper ten times with short real sleeps, so
 * work finished off the main thread can post back. Settings are set and read through the shared
 * instances from Injector.
 */
package dev.qt.hdl.calltimer.views.main

import android.Manifest
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Looper
import android.widget.TextView
import androidx.fragment.app.Fragment
import app.about.AboutFragment
import app.ads.AppInstructionPrefs
import app.ads.SettingLocalSource
import app.settings.SettingsFragment
import app.ui.warning.AutoEndCallWarningDialog
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.views.welcome.WelcomeAct
import di.Injector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class StartScreensTest {
    /**
     * Ten rounds of idling plus a 20 ms sleep, about 200 ms of real time, with no condition
     * checked.
     */
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    private fun splashOpens(): String? {
        val splash = Robolectric.buildActivity(SplashScreenAct::class.java).setup().get()
        idle()
        // Null when the splash started nothing, so the assertion reports null rather than
        // throwing.
        return shadowOf(splash).nextStartedActivity?.component?.className
    }

    @Test
    fun firstStartShowsTheWelcomeThenTheMainScreen() {
        assertEquals(WelcomeAct::class.java.name, splashOpens())

        val welcome = Robolectric.buildActivity(WelcomeAct::class.java).setup().get()
        idle()
        welcome.findViewById<android.view.View>(R.id.btnNext).performClick()
        idle()
        welcome.findViewById<android.view.View>(R.id.btnFinish).performClick()
        idle()
        assertEquals(MainAct::class.java.name, shadowOf(welcome).nextStartedActivity?.component?.className)
        // Not kept under Main: Back from Main leaves the app.
        assertTrue(welcome.packageManager.getActivityInfo(welcome.componentName, 0).flags and ActivityInfo.FLAG_NO_HISTORY != 0)

        // Once the welcome is finished, the same splash must go straight to MainAct.
        assertEquals(MainAct::class.java.name, splashOpens())
    }

    @Test
    fun tabsSwitchAndThePremiumButtonOpensItsScreen() {
        Injector.get(AppInstructionPrefs::class.java, null).premiumButton = true
        val main = Robolectric.buildActivity(MainAct::class.java).setup().get()
        idle()
        assertNull(main.supportActionBar) // its own top bar only
        // The first fragment that reports isVisible counts as the shown tab.
        fun shown(): Fragment? = main.supportFragmentManager.fragments.firstOrNull { it.isVisible }
        assertTrue(shown() is SettingsFragment)
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.mnAbout
        idle()
        assertTrue(shown() is AboutFragment)
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.mnSettings
        idle()
        assertTrue(shown() is SettingsFragment)

        // premiumButton was set before the activity was built, so the premium button is there to
        // open MainNavigationAct.
        main.findViewById<android.view.View>(R.id.fabPremium).performClick()
        assertEquals(MainNavigationAct::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
    }

    @Test
    fun mainWarnsThatThisAndroidDoesNotLetCallsBeEnded() {
        Robolectric.buildActivity(MainAct::class.java).setup()
        idle()
        // single() fails unless this start showed exactly one warning dialog. Its text must name
        // the running Android release followed by a period, and the text is also the assertion
        // message.
        val text = ShadowDialog.getShownDialogs().filterIsInstance<AutoEndCallWarningDialog>().single().findViewById<TextView>(R.id.txtContent).text.toString()
        assertTrue(text, text.contains("on Android ${Build.VERSION.RELEASE}."))
    }

    @Test
    fun anInterruptedPhoneStateRequestLeavesTheTimersOff() {
        ShadowSettings.setCanDrawOverlays(true)
        val main = Robolectric.buildActivity(MainAct::class.java).setup().get()
        idle()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0])
        // Empty permission and result arrays are what an interrupted request delivers. Neither the
        // incoming nor the outgoing timer may be left on.
        main.onRequestPermissionsResult(request.requestCode, arrayOf(), intArrayOf())
        idle()
        val settings = Injector.get(SettingLocalSource::class.java, null)
        assertFalse(settings.hasIncomingCall || settings.hasOutgoingCall)
    }
}
