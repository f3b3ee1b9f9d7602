/*
 * Robolectric tests that launch MainAct, switch the bottom navigation to the About tab and inspect
 * the result: the page's texts and its e-mail link intent, whether the ad view shows depending on
 * the saved premium user, and the page's dark colours against the Settings tab's. openAboutTab
 * idles the looper between steps, and findText walks view trees depth first to find views by their
 * exact text.
 */
package app.about

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.graphics.ColorUtils
import app.ads.AppInstructionPrefs
import app.ads.UserSession
import app.dto.UserDto
import com.google.android.material.bottomnavigation.BottomNavigationView
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.views.main.MainAct
import di.Injector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AboutFragmentTest {
    // The Settings tab opens first; its 100 ms posts run before the tab is left.
    private fun idle() = repeat(10) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); Thread.sleep(20) }

    @Before
    fun premiumHintSeen() {
        // Sets the premiumButton flag before each activity starts, so every test begins from the
        // same instruction state.
        Injector.get(AppInstructionPrefs::class.java, null).premiumButton = true
    }

    private fun openAboutTab(): MainAct {
        val main = Robolectric.buildActivity(MainAct::class.java).setup().get()
        idle()
        // Setting selectedItemId goes through the same selection listener a tap would, so the
        // About fragment replaces Settings.
        main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.mnAbout
        idle()
        return main
    }

    @Test
    fun showsThePageWithLinksThatOpenTheirIntents() {
        val main = openAboutTab()
        // Drains activities started during setup, so the next one read is the one the e-mail click
        // starts.
        while (shadowOf(main).nextStartedActivity != null) Unit

        assertNotNull(main.findViewById<View>(R.id.topBar).findText("About"))
        val page = main.findViewById<ViewGroup>(R.id.about)
        assertNotNull(page.findText("Call Timer"))
        assertNotNull(page.findText("Alex Sample"))
        page.findText("E-mail")!!.performClick()
        val started = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, started.action)
        assertEquals("mailto:dev@mail.example", started.dataString)
    }

    @Test
    fun showsTheAdOnlyWithoutPremium() {
        assertEquals(View.VISIBLE, openAboutTab().findViewById<View>(R.id.viewAds).visibility)

        // Saving an unexpired user before the second launch is what turns the premium path on; the
        // first launch ran without one.
        Injector.get(UserSession::class.java, null).saveUser(UserDto(isExpired = false))
        assertEquals(View.GONE, openAboutTab().findViewById<View>(R.id.viewAds).visibility)
    }

    @Test
    fun onlyThePageTurnsDarkTheAdAndTheSettingsTabStayReadable() {
        val main = openAboutTab()
        // Luminance below 0.5 counts as dark, e.g. pure black is 0 and pure white is 1.
        fun dark(color: Int) = ColorUtils.calculateLuminance(color) < 0.5
        val page = main.findViewById<ViewGroup>(R.id.about).getChildAt(0)
        assertTrue(dark((page.background as ColorDrawable).color))
        assertTrue(dark((main.findViewById<View>(R.id.viewAds).findText("Test ad") as TextView).currentTextColor))

        // Switching tabs on the same activity, after the About page was drawn, checks that the
        // Settings label still has a dark text colour.
        main.findViewById<BottomNavigationView>(R.id.bottomNav).selectedItemId = R.id.mnSettings
        idle()
        assertTrue(dark((main.findViewById<View>(R.id.fragmentContainer).findText("Timer on incoming calls") as TextView).currentTextColor))
    }

    /**
     * Depth-first: returns this view on an exact text match, otherwise the first match among the
     * children in order, or null.
     */
    private fun View.findText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findText(text) }
        else -> null
    }
}
