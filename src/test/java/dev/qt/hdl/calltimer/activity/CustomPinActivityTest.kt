/*
 * Drives the PIN screen by tapping its digit keys as text views. Type 0 sets a PIN and finishes.
 * Type 4 asks for the PIN and finishes with RESULT_OK only on a match. tapText searches the
 * window's view tree depth first for a TextView with exactly the given text and clicks the first
 * hit; the !! fails the test when no such view exists. A PIN set by one activity is read by the
 * next one through the shared LockManager instance.
 */
package dev.qt.hdl.calltimer.activity

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import dev.qt.hdl.lockwithpin.managers.LockManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** A tap on the view of [root] that shows [text]. */
private fun tapText(root: View, text: String) {
    // Depth first: a matching TextView is returned at once; otherwise each child of a ViewGroup is
    // searched in order and the first non-null result wins.
    fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
    else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
    find(root)!!.performClick()
}

@RunWith(RobolectricTestRunner::class)
class CustomPinActivityTest {
    private fun lockScreen(type: Int): Activity {
        val app = RuntimeEnvironment.getApplication()
        return Robolectric.buildActivity(CustomPinActivity::class.java, Intent(app, CustomPinActivity::class.java).putExtra("type", type)).setup().get()
    }

    private fun Activity.enter(pin: String) = pin.forEach { tapText(window.decorView, it.toString()) }

    @Test
    fun aPinIsSetThenOnlyThatPinUnlocks() {
        val set = lockScreen(0)
        set.enter("2468")
        assertTrue(set.isFinishing)

        val unlock = lockScreen(4)
        unlock.enter("1357")
        assertFalse(unlock.isFinishing)
        unlock.enter("2468")
        assertTrue(unlock.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).resultCode)
    }

    @Test
    fun forgettingThePinKeepsItAndTheLock() {
        lockScreen(0).enter("2468")
        val unlock = lockScreen(4)
        tapText(unlock.window.decorView, "Forgot?")
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Confirming the forgot dialog must leave the stored PIN unchanged and keep the screen
        // open until the right PIN is typed.
        assertEquals("2468", LockManager.getInstance().appLock.pinCode)
        assertFalse(unlock.isFinishing)
        unlock.enter("2468")
        assertTrue(unlock.isFinishing)
    }
}
