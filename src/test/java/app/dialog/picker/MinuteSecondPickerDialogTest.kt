/*
 * Checks that MinuteSecondPickerDialog, shown with 2 minutes 30 seconds on a fresh
 * AppCompatActivity, closes on Cancel without calling its result callback.
 */
package app.dialog.picker

import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import dev.qt.hdl.calltimer.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MinuteSecondPickerDialogTest {

    private fun showPicker(onResult: (Pair<Int, Int>) -> Unit): MinuteSecondPickerDialog {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The isShowing check below relies on showWithValues showing the dialog at once.
        return MinuteSecondPickerDialog(activity).apply { showWithValues(2, 30, onResult) }
    }

    @Test
    fun cancelClosesWithNoResult() {
        var result: Pair<Int, Int>? = null
        val dialog = showPicker { result = it }
        assertTrue(dialog.isShowing)

        dialog.findViewById<android.view.View>(R.id.btnCancel).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // result stays null only if onResult was never called.
        assertNull(result)
        assertFalse(dialog.isShowing)
    }
}
