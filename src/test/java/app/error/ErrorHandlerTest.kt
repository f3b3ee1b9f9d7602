/*
 * Tests reportError on a host screen whose only view is an EditText with id txtContent.
 * ViewErrorException sets that field's error and focus. StringResException and MessageException
 * show an alert dialog with their text. ExpiredException fires the activity's state LiveData and
 * shows no dialog.
 */
package app.error

import android.os.Bundle
import android.os.Looper
import android.widget.EditText
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.base.BaseActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

/** A screen with one text field. */
class ErrorHostActivity : BaseActivity(0) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This id must match the viewId the view-error test sets.
        setContentView(EditText(this).apply { id = R.id.txtContent })
    }
}

@RunWith(RobolectricTestRunner::class)
class ErrorHandlerTest {
    private lateinit var activity: ErrorHostActivity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(ErrorHostActivity::class.java).setup().get()
    }

    private fun report(error: Throwable) {
        activity.reportError(activity, error)
        // Idling runs any posted dialog or state work before the assertions.
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun shownMessage(): String =
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).message.toString()

    @Test
    fun viewErrorMarksTheFieldAndFocusesIt() {
        report(ViewErrorException().apply { viewId = R.id.txtContent; stringRes = R.string.error })

        val field = activity.findViewById<EditText>(R.id.txtContent)
        assertEquals(activity.getString(R.string.error), field.error.toString())
        assertTrue(field.hasFocus())
        // A null latest alert dialog means no alert dialog was shown during the test.
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun stringResErrorShowsItsText() {
        report(StringResException().apply { messageRes = R.string.msg_logout })

        assertEquals(activity.getString(R.string.msg_logout), shownMessage())
    }

    @Test
    fun expiredFiresTheStateWithNoDialog() {
        var fired = false
        // The observer is registered before the report, so the fired state reaches it.
        activity.observeLiveData(activity.stateProvider.state()) { fired = true }

        report(ExpiredException())

        assertTrue(fired)
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun anyOtherErrorShowsItsMessage() {
        report(MessageException("Card declined"))

        assertEquals("Card declined", shownMessage())
    }
}
