package dev.qt.hdl.calltimer.views.main

import android.os.Looper
import androidx.fragment.app.Fragment
import app.about.AboutFragment
import app.ads.AppInstructionPrefs
import app.settings.SettingsFragment
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.views.welcome.WelcomeAct
import di.Injector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartScreensTest {
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20) }

    private fun splashOpens(): String? {
        val splash = Robolectric.buildActivity(SplashScreenAct::class.java).setup().get()
        idle()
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

        assertEquals(MainAct::class.java.name, splashOpens())
    }

    @Test
    fun tabsSwitchAndThePremiumButtonOpensItsScreen() {
        Injector.get(AppInstructionPrefs::class.java, null).premiumButton = true
        val main = Robolectric.buildActivity(MainAct::class.java).setup().get()
        idle()
        fun shown(): Fragment? = main.supportFragmentManager.fragments.firstOrNull { it.isVisible }
        assertTrue(shown() is SettingsFragment)
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.mnAbout
        idle()
        assertTrue(shown() is AboutFragment)
        main.findViewById<com.google.android.material.bottomnavigation.BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.mnSettings
        idle()
        assertTrue(shown() is SettingsFragment)

        main.findViewById<android.view.View>(R.id.fabPremium).performClick()
        assertEquals(MainNavigationAct::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
    }
}
