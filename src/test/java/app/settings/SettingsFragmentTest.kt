/*
 * Robolectric tests for SettingsFragment inside SettingsHostAct, a minimal host with a top bar and
 * a fragment container. The tests cover stored and re-shown switches, the permission request and
 * pause behaviour, the time-limit picker, the clock style pager and filling a phone number from
 * ContactsProvider. settle alternates real sleeps with looper time so that IO-scope writes and
 * their main-thread posts complete.
 */
package app.settings

import android.Manifest
import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.ContactsContract
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.NumberPicker
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.viewpager2.widget.ViewPager2
import app.ads.SettingLocalSource
import app.topbar.MessageTopBarState
import app.topbar.TopBarAdapter
import app.topbar.TopBarAdapterImpl
import app.topbar.TopBarProvider
import com.google.android.material.textfield.TextInputLayout
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.base.BaseActivity
import di.Injector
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
import java.time.Duration

/** Holds the Settings tab as MainAct does: a top bar with the settings title and the fragment. */
class SettingsHostAct : BaseActivity(0), TopBarProvider {
    /**
     * Assigned in onCreate before the fragment is added, so it is set when the fragment starts.
     */
    override lateinit var topBar: TopBarAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bar = FrameLayout(this)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(bar)
            addView(FrameLayout(context).apply { id = R.id.fragmentContainer })
        })
        topBar = TopBarAdapterImpl(this, bar)
        topBar.setState(MessageTopBarState(R.string.top_bar_settings, {}, {}))
        // Only on first creation: after recreation the fragment manager restores the fragment
        // itself, so adding it again would duplicate it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.fragmentContainer, SettingsFragment()).commitNow()
        }
    }
}

/** One contact, "Anna", with one phone number. */
class ContactsProvider : ContentProvider() {
    /**
     * Answers two queries: the contact URI returns id 7 and a display name, and any query whose
     * selection args are exactly ["7"] returns one phone data row; everything else gets null.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?): Cursor? =
        when {
            uri == CONTACT -> MatrixCursor(projection).apply { addRow(arrayOf<Any>(7L, "Anna")) }
            args?.toList() == listOf("7") -> MatrixCursor(projection).apply {
                addRow(arrayOf<Any>("Anna", "+1 555-0100", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE))
            }
            else -> null
        }

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0

    companion object {
        /**
         * Content URI for contact id 7, used both as the picker's result and to match queries.
         */
        val CONTACT: Uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "7")
    }
}

@RunWith(RobolectricTestRunner::class)
class SettingsFragmentTest {
    /**
     * A getter, not a stored value, so each read asks the injector again.
     */
    private val settings: SettingLocalSource
        get() = Injector.get(SettingLocalSource::class.java, null)

    /** The settings publish their values from the IO scope: let those posts reach the screen. */
    private fun settle() = repeat(5) {
        Thread.sleep(20)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150))
    }

    private fun open(): SettingsHostAct =
        Robolectric.buildActivity(SettingsHostAct::class.java).setup().get().also { settle() }

    private fun grant(vararg permissions: String) =
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*permissions)

    @Test
    fun incomingTimerSwitchIsStoredAndShownAgainOnANewScreen() {
        grant(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE)
        open().findViewById<View>(R.id.layoutIncomingCall).performClick()
        settle()
        assertTrue(settings.hasIncomingCall)

        // A second activity must take the switch state from SettingLocalSource, not from the first
        // screen.
        val again = open()
        assertTrue(again.findViewById<SwitchCompat>(R.id.swIncomingCall).isChecked)
        assertEquals("On", again.findViewById<TextView>(R.id.txtIncomingStatus).text.toString())
    }

    @Test
    fun withoutPhoneStateAccessATapAsksForItAndPausingSwitchesTheTimersOff() {
        // Outgoing is stored on first, so the later pause has a value to switch off.
        settings.updateOutgoingCall(true)
        val controller = Robolectric.buildActivity(SettingsHostAct::class.java).setup()
        settle()
        controller.get().findViewById<View>(R.id.layoutIncomingCall).performClick()
        settle()
        // READ_PHONE_STATE was not granted in this test, so the tap requests it and the stored
        // flag stays false.
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(controller.get()).lastRequestedPermission.requestedPermissions[0])
        assertFalse(settings.hasIncomingCall)

        // Pausing without phone-state access turns the stored outgoing flag off.
        controller.pause()
        settle()
        assertFalse(settings.hasOutgoingCall)
    }

    @Test
    fun timeLimitPickerResultIsStoredAndShown() {
        val screen = open()
        // 15 is the minute limit shown before any change.
        assertEquals("15", screen.findViewById<TextView>(R.id.txtMinute).text.toString())
        screen.findViewById<View>(R.id.btnSetTime).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<NumberPicker>(R.id.pickerMinute).value = 7
        dialog.findViewById<NumberPicker>(R.id.pickerSecond).value = 30
        dialog.findViewById<View>(R.id.btnOK).performClick()
        settle()

        assertEquals("7", screen.findViewById<TextView>(R.id.txtMinute).text.toString())
        assertEquals("30", screen.findViewById<TextView>(R.id.txtSecond).text.toString())
        assertEquals(7, settings.timeMinuteLimit)
        assertEquals(30, settings.timeSecondLimit)
    }

    @Test
    fun chosenClockStylePageIsStored() {
        val pager = open().findViewById<ViewPager2>(R.id.vpClockType)
        // There are three clock styles, and the middle one, index 1, is selected by default.
        assertEquals(3, pager.adapter!!.itemCount)
        assertEquals(1, pager.currentItem)

        pager.setCurrentItem(2, false)
        settle()
        assertEquals(2, settings.clockType)
    }

    @Test
    fun pickedContactFillsThePhoneNumber() {
        grant(Manifest.permission.READ_CONTACTS)
        // Registers ContactsProvider under the contacts authority, so contact lookups reach it.
        Robolectric.setupContentProvider(ContactsProvider::class.java, ContactsContract.AUTHORITY)
        val screen = open()
        // Switching re-call on first, then tapping the phone field's end icon, starts the contact
        // picker checked below.
        screen.findViewById<View>(R.id.swReCall).performClick()
        screen.findViewById<View>(com.google.android.material.R.id.text_input_end_icon).performClick()
        val request = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, request.intent.action)

        // The contact URI comes back as the picker's result, and ContactsProvider answers the
        // id-and-name query and the phone rows for id 7.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(ContactsProvider.CONTACT))
        settle()
        // The stored number drops the spaces and the dash: "+1 555-0100" becomes "+15550100".
        assertEquals("+15550100", screen.findViewById<TextView>(R.id.edtPhoneNumber).text.toString())
        assertEquals("Anna", screen.findViewById<TextInputLayout>(R.id.inputPhoneNumber).hint.toString())
        assertEquals("+15550100", settings.getContact()?.phoneNumber)
        assertTrue(settings.hasAutoReCall)
    }
}
