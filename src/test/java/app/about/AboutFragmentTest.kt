package app.about

import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import app.ads.UserSession
import app.dto.UserDto
import app.topbar.MessageTopBarState
import app.topbar.TopBarAdapter
import app.topbar.TopBarAdapterImpl
import app.topbar.TopBarProvider
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.base.BaseActivity
import di.Injector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

class AboutHostActivity : BaseActivity(0), TopBarProvider {
    override lateinit var topBar: TopBarAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(FrameLayout(this).apply { id = R.id.fragmentContainer })
        topBar = TopBarAdapterImpl(this, FrameLayout(this))
        topBar.setState(MessageTopBarState(R.string.top_bar_settings, {}, {}))
        supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, AboutFragment()).commitNow()
    }
}

@RunWith(RobolectricTestRunner::class)
class AboutFragmentTest {
    private fun openTab(): AboutHostActivity {
        val activity = Robolectric.buildActivity(AboutHostActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun showsThePageWithLinksThatOpenTheirIntents() {
        val activity = openTab()

        val page = activity.findViewById<ViewGroup>(R.id.about)
        assertNotNull(page.findText("Call Timer"))
        assertNotNull(page.findText("Alex Sample"))
        page.findText("E-mail")!!.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, started.action)
        assertEquals("mailto:dev@mail.example", started.dataString)
    }

    @Test
    fun showsTheAdOnlyWithoutPremium() {
        assertEquals(View.VISIBLE, openTab().findViewById<View>(R.id.viewAds).visibility)

        Injector.get(UserSession::class.java, null).saveUser(UserDto(isExpired = false))
        assertEquals(View.GONE, openTab().findViewById<View>(R.id.viewAds).visibility)
    }

    private fun View.findText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findText(text) }
        else -> null
    }
}
