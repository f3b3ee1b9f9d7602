package app.about

import android.app.Activity
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dev.qt.hdl.calltimer.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class AboutPageBuilderTest {
    @Test
    fun showsThePageWithLinksThatOpenTheirIntents() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        activity.setContentView(R.layout.fragment_about)

        AboutPageBuilder.create(activity).applyDarkTheme().show()

        val page = activity.findViewById<ViewGroup>(R.id.about)
        assertNotNull(page.findText("Call Timer"))
        assertNotNull(page.findText("Alex Sample"))
        page.findText("E-mail")!!.performClick()
        val started = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, started.action)
        assertEquals("mailto:dev@mail.example", started.dataString)
    }

    private fun View.findText(text: String): View? = when {
        this is TextView && this.text.toString() == text -> this
        this is ViewGroup -> (0 until childCount).firstNotNullOfOrNull { getChildAt(it).findText(text) }
        else -> null
    }
}
