/*
 * Starts the older screens under Robolectric with the intents the program uses, then checks what
 * they start and what they store. Stored values are read back through AppSettings or through the
 * SettingLocalSource from Injector, so screen actions are checked against the same store. Work
 * that finishes on background threads is awaited by idleUntil, which alternates draining the main
 * looper with short real sleeps. Dialog fields are found by walking the dialog's view tree.
 */
package dev.qt.hdl.calltimer.activity

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import app.ads.SettingLocalSource
import app.ui.warning.AutoEndCallWarningDialog
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.fragment.home.RecorderFragment
import dev.qt.hdl.calltimer.fragment.recorder.RecorderAllFragment
import dev.qt.hdl.calltimer.model.CallRecordList
import dev.qt.hdl.calltimer.utils.AppSettings
import dev.qt.hdl.calltimer.utils.AppUtils
import dev.qt.hdl.calltimer.views.main.MainAct
import di.Injector
import java.io.File
import java.time.Duration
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
import org.robolectric.shadows.ShadowSettings

/** The older screens, started by their own intents as the program leaves them. */
@RunWith(RobolectricTestRunner::class)
class OldScreensTest {
    private val app = RuntimeEnvironment.getApplication()

    /** The main looper runs until [done], while background tasks finish. */
    private fun idleUntil(done: () -> Boolean) {
        // The 5 s wall-clock limit ends the loop even if done never turns true, and the test's own
        // assertions then report what was not reached. With done = { true } the loop idles exactly
        // once and sleeps 10 ms.
        val deadline = System.currentTimeMillis() + 5000
        do {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        } while (!done() && System.currentTimeMillis() < deadline)
    }

    private fun startHome(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java)).setup().get()

    /**
     * page is a view id. A page counts as shown only when its visibility is exactly VISIBLE, so
     * INVISIBLE and GONE both read as hidden.
     */
    private fun shown(activity: MainActivity, page: Int) = activity.findViewById<View>(page).visibility == View.VISIBLE

    @Test
    fun theOldSplashLeadsThroughTheWelcomeToTheHomeAndItsThreePages() {
        // The overlay and phone permissions are granted first. Idling two seconds of looper time
        // lets any start the splash posted run before nextStartedActivity is read.
        ShadowSettings.setCanDrawOverlays(true)
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
        val splash = Robolectric.buildActivity(SplashActivity::class.java, Intent(app, SplashActivity::class.java)).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        val toWelcome = shadowOf(splash).nextStartedActivity
        assertEquals(WelcomeActivity::class.java.name, toWelcome.component!!.className)

        val welcome = Robolectric.buildActivity(WelcomeActivity::class.java, toWelcome).setup().get()
        // Skipping must both start MainActivity and store the welcome as shown.
        welcome.findViewById<View>(R.id.intro_btn_skip).performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
        assertTrue(AppSettings.getInstance().isWelcomeShown)

        val home = startHome()
        assertTrue(shown(home, R.id.layout_setting))
        home.findViewById<View>(R.id.fab_about).performClick()
        assertTrue(shown(home, R.id.layout_about) && !shown(home, R.id.layout_setting))
        // With asking for the PIN turned on, opening the recorder page also starts
        // CustomPinActivity with type 4, the type that asks for an existing PIN.
        AppSettings.getInstance().setAskPassEnabled(true)
        home.findViewById<View>(R.id.fab_recorder).performClick()
        assertTrue(shown(home, R.id.layout_recorder) && !shown(home, R.id.layout_about))
        val pin = shadowOf(home).nextStartedActivity
        assertEquals(CustomPinActivity::class.java.name, pin.component!!.className)
        assertEquals(4, pin.getIntExtra("type", 0))
        home.findViewById<View>(R.id.fab_setting).performClick()
        assertTrue(shown(home, R.id.layout_setting) && !shown(home, R.id.layout_recorder))
    }

    @Test
    fun theOldTimerPageStoresWhatTheCurrentTimersRead() {
        val home = startHome()
        idleUntil { true }
        home.findViewById<View>(R.id.layout_minute).performClick()
        idleUntil { ShadowDialog.getLatestDialog() != null }
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // Typing 7 and confirming must store 7 minutes. The small radio button then stores clock
        // size 2, which is how small is encoded now.
        editText(dialog).setText("7")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        home.findViewById<View>(R.id.rdb_small).performClick()

        val settings = Injector.get(SettingLocalSource::class.java, null)
        assertEquals(7, settings.timeMinuteLimit)
        assertEquals(2, settings.clockSize)

        home.findViewById<View>(R.id.layout_minute).performClick()
        // The first dialog stays ShadowDialog's latest until the new one is shown, so the wait
        // compares by identity.
        idleUntil { ShadowDialog.getLatestDialog() !== dialog }
        val empty = ShadowDialog.getLatestDialog() as AlertDialog
        // An empty entry is confirmed; the stored limit and the shown minute text must both stay
        // at 7.
        editText(empty).setText("")
        empty.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        assertEquals(7, settings.timeMinuteLimit)
        assertEquals("7", home.findViewById<TextView>(R.id.tv_minute).text.toString())
    }

    @Test
    fun theOldWarningStaysAwayAfterOkWithItsBoxUnticked() {
        startHome()
        idleUntil { true }
        val warning = ShadowDialog.getShownDialogs().filterIsInstance<AutoEndCallWarningDialog>().single()
        warning.findViewById<CheckBox>(R.id.checkBox).isChecked = false
        warning.findViewById<View>(R.id.btnOk).performClick()
        // Resetting ShadowDialog clears the list of shown dialogs, so only the second start's
        // dialogs are counted. After OK with the box unticked, the warning must not appear again.
        ShadowDialog.reset()
        startHome()
        idleUntil { true }
        assertTrue(ShadowDialog.getShownDialogs().none { it is AutoEndCallWarningDialog })
    }

    @Test
    fun theOldHomeTakesOtherExtrasAndItsRecorderPageShowsTheStoredSwitches() {
        AppSettings.getInstance().setAskPassEnabled(true)
        // Built with a type extra of 1, the home screen must still start. Its recorder page must
        // show ask-pass on and call detection off, as stored.
        val home = Robolectric.buildActivity(MainActivity::class.java, Intent(app, MainActivity::class.java).putExtra("type", 1)).setup().get()
        idleUntil { true }
        assertEquals(app.getString(R.string.on), home.findViewById<TextView>(R.id.tv_ask_pass_status).text.toString())
        assertEquals(app.getString(R.string.off), home.findViewById<TextView>(R.id.tv_detect_status).text.toString())
    }

    @Test
    fun askingForThePinIsStoredOnlyOnceAPinWasSet() {
        val home = startHome()
        idleUntil { true }
        val ask = home.findViewById<SwitchCompat>(R.id.tgb_ask_pass)
        // The cancelled result comes first: the stored flag and the switch must both stay off.
        // Only RESULT_OK turns both on.
        for (result in listOf(Activity.RESULT_CANCELED, Activity.RESULT_OK)) {
            ask.performClick()
            // Each tap starts CustomPinActivity for a result, and receiveResult hands that result
            // back as the system would.
            val pin = shadowOf(home).nextStartedActivityForResult.intent
            assertEquals(CustomPinActivity::class.java.name, pin.component!!.className)
            shadowOf(home).receiveResult(pin, result, null)
            assertEquals(result == Activity.RESULT_OK, AppSettings.getInstance().isAskPassEnabled)
            assertEquals(result == Activity.RESULT_OK, ask.isChecked)
        }
    }

    @Test
    fun theSecondWelcomeCopyFollowsThePagesAndFinishesOnTheLast() {
        // This copy lives in the views.activity package. Two taps on next reach the third page,
        // where next is gone, finish is visible and the third indicator uses indicator_selected.
        val welcome = Robolectric.buildActivity(dev.qt.hdl.calltimer.views.activity.WelcomeActivity::class.java).setup().get()
        val next = welcome.findViewById<View>(R.id.intro_btn_next)
        next.performClick()
        next.performClick()
        val dot = welcome.findViewById<View>(R.id.intro_indicator_2).background
        assertEquals(R.drawable.indicator_selected, shadowOf(dot).createdFromResId)
        assertEquals(View.GONE, next.visibility)
        welcome.findViewById<View>(R.id.intro_btn_finish).apply { assertEquals(View.VISIBLE, visibility) }.performClick()
        assertEquals(MainAct::class.java.name, shadowOf(welcome).nextStartedActivity.component!!.className)
    }

    /**
     * Returns the first EditText in the dialog's window, found by a depth-first walk; the !! fails
     * the test if the dialog has none.
     */
    private fun editText(dialog: AlertDialog): EditText {
        fun find(v: View): EditText? = v as? EditText
            ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        return find(dialog.window!!.decorView)!!
    }

    @Test
    fun theRecordingsListShowsTheRecordsOnDiskAndDeletesOne() {
        // Two m4a files are written into the record folder and each is registered as a call
        // record, so every row in the list has a file on disk.
        AppUtils.initRecordDirectory()
        val folder = File(AppSettings.getInstance().saveFilePath)
        val files = listOf("0111", "0222").map { File(folder, "$it.m4a").apply { writeText("audio") } }
        files.forEach { AppSettings.getInstance().addCallRecord(CallRecordList.CallRecord(it.name, "1", it.path, 0)) }

        val home = startHome()
        home.findViewById<View>(R.id.fab_recorder).performClick()
        // The recorder page keeps its tabs in a child fragment manager. The test waits until
        // RecorderAllFragment is attached and its list has bound the first row before clicking.
        val pages = home.supportFragmentManager.findFragmentByTag(RecorderFragment::class.java.name)!!.childFragmentManager
        idleUntil { pages.fragments.any { it is RecorderAllFragment } }
        val list = pages.fragments.filterIsInstance<RecorderAllFragment>().single().requireView().findViewById<RecyclerView>(R.id.recycler_view)
        idleUntil { list.adapter?.itemCount == 2 && list.findViewHolderForAdapterPosition(0) != null }
        assertEquals(2, list.adapter!!.itemCount)

        // Deleting the first row and confirming must remove one adapter item, one stored record
        // and exactly one of the two files; which file goes is not checked.
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.tv_delete).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals(1, AppSettings.getInstance().callRecords.records.size)
        assertEquals(1, files.count { it.exists() })
    }

    @Test
    fun aNumberTypedInIsAddedToTheRecordFilterList() {
        val intent = Intent(app, RecordListActivity::class.java).putExtra("type", "record_only_list")
        val activity = Robolectric.buildActivity(RecordListActivity::class.java, intent).setup().get()
        shadowOf(activity).clickMenuItem(R.id.menu_item_add)
        val options = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        // Position 1 is the add menu's second option, which opens the name and number input.
        options.listView.performItemClick(null, 1, 1)
        idleUntil { ShadowDialog.getLatestDialog() !== options }
        val input = ShadowDialog.getLatestDialog() as AlertDialog
        input.findViewById<EditText>(R.id.edt_name).setText("Office")
        input.findViewById<EditText>(R.id.edt_number).setText("0123456789")
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        idleUntil { true }

        assertEquals(1, activity.findViewById<RecyclerView>(R.id.recycler_view).adapter!!.itemCount)
        assertEquals("0123456789", AppSettings.getInstance().getRecordFilter("record_only_list").entries.single().number)
        assertFalse(activity.findViewById<View>(R.id.layout_is_empty).visibility == View.VISIBLE)
    }
}
