/*
 * Holds the app's settings for call timers, the clock display, notifications, and the chosen
 * contact and ringtone, each read and written through preference delegates. The ringtone, incoming
 * and outgoing call flags, and the contact also feed LiveData. Update methods write the preference
 * first and then post the new value on the shared IO scope, while refresh methods repost the
 * stored value. The init block seeds these four LiveData from storage once, so observers see
 * persisted values after a restart.
 */
package app.ads

import android.content.Context
import android.os.Build
import android.support.di.Inject
import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import injection.Scope
import app.dto.ContactDto
import kotlinx.coroutines.launch
import livedata.setValueCompat
import preference.Preferences
import scope.ShareIOScope
import java.util.Random

@Inject(share = Scope.Singleton)
class SettingLocalSource(context: Context, private val shareIOScope: ShareIOScope) {
    private val settings = Preferences(context)
    private val _ringtoneLiveData = MutableLiveData<String>()
    private val timerIncomingLiveData = MutableLiveData<Boolean?>()
    private val _outgoingCallLiveData = MutableLiveData<Boolean?>()
    private val _contactLiveData = MutableLiveData<ContactDto?>()

    /**
     * Defaults apply until a key is first written; the default clock type 1 is turned into 0 or 2
     * by resolveClockType.
     */
    var clockType by settings.intPref(CLOCK_TYPE, 1)
    var clockSize by settings.intPref(CLOCK_SIZE, 1)
    var hasIncomingCall by settings.booleanPref(TIMER_INCOMING_CALL, false)
    var hasOutgoingCall by settings.booleanPref(TIMER_OUTGOING_CALL, false)
    var timeCurrentCountdown by settings.longPref(TIME_CURRENT_COUNTDOWN, 0L)
    var timeMinuteLimit by settings.intPref(TIME_LIMIT_MINUTE, 15)
    var timeSecondLimit by settings.intPref(TIME_LIMIT_SECOND, 0)
    var hasNotifyVibrate by settings.booleanPref(NOTIFY_VIBRATE, true)
    var notifyTimeVibrate by settings.intPref(NOTIFY_TIME_VIBRATE, 5)
    var notifyTimeBeforeEndCall by settings.intPref(NOTIFY_TIME_BEFORE_END_CALL, 10)
    var notifyTypeBeforeEndCall by settings.intPref(NOTIFY_TYPE_BEFORE_END_CALL, 1)
    var hasBeep by settings.booleanPref(BEEP_CALLING, false)
    /**
     * Stored as JSON under the ContactDto class name as its key, so renaming that class orphans
     * the saved contact.
     */
    private var contactDial: ContactDto? by ContactDelegate(settings, ContactDto::class.java.name)
    var hasAutoReCall by settings.booleanPref(AUTO_RECALL, false)
    /**
     * The setter is private, so only updateEndCallByApp changes this flag.
     */
    var hasEndCallByApp by settings.booleanPref(CONFIRM_AUTO_RECALL, false)
        private set
    var lastCallState by settings.intPref(LAST_CALL_STATE, 0)
    var isIncomingState by settings.booleanPref(INCOMING_CALL_STATE, false)
    var hasOnScreen by settings.booleanPref(APP_SCREEN_STATE, true)
    var hasOffBubbleService by settings.booleanPref(OFF_BUBBLE_SERVICE, false)
    private var currentRingtone by settings.stringPref(CURRENT_RINGTONE, "")

    /**
     * Seeding runs in a coroutine on the shared IO scope, so observers attached during
     * construction may see no value until it finishes.
     */
    init {
        shareIOScope.launch {
            _ringtoneLiveData.setValueCompat(currentRingtone)
            timerIncomingLiveData.setValueCompat(isIncomingCall)
            _outgoingCallLiveData.setValueCompat(isOutgoingCall)
            _contactLiveData.setValueCompat(contactDial)
        }
    }

    fun getContact() = contactDial

    fun saveContact(contact: ContactDto?) {
        // Only phone numbers are compared. A contact with the same number but different other
        // fields is not saved, and null versus a contact whose number is null also returns early.
        if (contact?.phoneNumber == contactDial?.phoneNumber) {
            return
        }
        Log.e(TAG, "Save ${contact?.phoneNumber}")
        // The delegate updates its cache and the preference before the LiveData post is launched.
        contactDial = contact
        shareIOScope.launch {
            _contactLiveData.setValueCompat(contact)
        }
    }

    fun refreshContact() {
        shareIOScope.launch {
            // Reads through the delegate cache, so once a contact is cached, a value written to
            // that preference key by other code is not picked up.
            _contactLiveData.setValueCompat(getContact())
        }
    }

    fun getRingtoneUri(): String = currentRingtone

    val incomingCallLiveData: LiveData<Boolean?>
        get() = timerIncomingLiveData

    /**
     * Unlike setRingtoneUri, this calls setValueCompat directly on the calling thread instead of
     * launching on the IO scope.
     */
    fun publishRingtone() {
        _ringtoneLiveData.setValueCompat(currentRingtone)
    }

    val outgoingCallLiveData: LiveData<Boolean?>
        get() = _outgoingCallLiveData

    val contactLiveData: LiveData<ContactDto?>
        get() = _contactLiveData

    // Clock type 1 resolves to type 0 or 2 at random.
    fun resolveClockType(): Int {
        val clock = clockType
        return if (clock == 1) {
            // A new Random is drawn on each call, so repeated calls can return different types for
            // the same stored setting.
            if (Random().nextBoolean()) 0 else 2
        } else clock
    }

    fun getNotifyTypeBeforeEndCallOne(): Boolean {
        return notifyTypeBeforeEndCall == 1
    }

    fun setRingtoneUri(uriString: String) {
        currentRingtone = uriString
        shareIOScope.launch {
            _ringtoneLiveData.setValueCompat(uriString)
        }
    }

    fun refreshCallState() {
        shareIOScope.launch {
            timerIncomingLiveData.setValueCompat(isIncomingCall)
            _outgoingCallLiveData.setValueCompat(isOutgoingCall)
        }
    }

    /**
     * These are read-only aliases of the stored flags; writes go through the update methods so the
     * LiveData stays in step.
     */
    val isIncomingCall: Boolean
        get() = hasIncomingCall

    val isOutgoingCall: Boolean
        get() = hasOutgoingCall

    fun updateIncomingCall(value: Boolean) {
        hasIncomingCall = value
        shareIOScope.launch {
            timerIncomingLiveData.setValueCompat(value)
        }
    }

    fun updateOutgoingCall(value: Boolean) {
        hasOutgoingCall = value
        shareIOScope.launch {
            _outgoingCallLiveData.setValueCompat(value)
        }
    }

    /**
     * Typed as mutable, so callers can set this LiveData without changing the stored ringtone.
     */
    val ringtoneLiveData: MutableLiveData<String>
        get() = _ringtoneLiveData

    val isEndCallByApp: Boolean
        get() = hasEndCallByApp

    fun updateEndCallByApp(end: Boolean, seconds: Long = 0) {

        // With end true, the flag is set only when seconds equals notifyTimeBeforeEndCall capped
        // at 10. It is cleared when seconds is 1 on Android P or later, and any other value leaves
        // it unchanged. With the default of 10, seconds 10 sets it. With a setting of 30, the cap
        // still makes 10 the trigger. With a setting of 1, seconds 1 matches the first branch and
        // sets it. With end false, it is always cleared.
        if (end) {
            if (seconds == notifyTimeBeforeEndCall.coerceAtMost(10).toLong()) {
                shareIOScope.launch {
                    // The write happens inside a launched coroutine, so reading isEndCallByApp
                    // right after this call may still return the old value.
                    hasEndCallByApp = true
                }
                Log.e(SettingLocalSource::class.java.name, "setEndCallByMyApp:$end")
            } else if (seconds == 1L && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                shareIOScope.launch {
                    hasEndCallByApp = false
                }
                Log.e(SettingLocalSource::class.java.name, "setEndCallByMyApp:false")
            }
        } else {
            shareIOScope.launch {
                hasEndCallByApp = false
            }
            Log.e(SettingLocalSource::class.java.name, "setEndCallByMyApp:$end")
        }
    }

    /**
     * These are the preference key names on disk; renaming one leaves the value saved under the
     * old key unread.
     */
    companion object {
        private const val TAG = "SettingLocalSource"
        private const val TIMER_INCOMING_CALL = "timer:incoming:call"
        private const val TIMER_OUTGOING_CALL = "timer:outgoing:call"
        private const val TIME_CURRENT_COUNTDOWN = "time:current:countdown"
        private const val TIME_LIMIT_MINUTE = "time:limit:minute"
        private const val TIME_LIMIT_SECOND = "time:limit:second"
        private const val CLOCK_TYPE = "clock:type"
        private const val CLOCK_SIZE = "clock:size"
        private const val NOTIFY_VIBRATE = "notify:vibrate"
        private const val NOTIFY_TIME_VIBRATE = "notify:vibrate:time"
        private const val NOTIFY_TIME_BEFORE_END_CALL = "notify:time:before:end:call"
        private const val NOTIFY_TYPE_BEFORE_END_CALL = "notify:before:end:call"
        private const val BEEP_CALLING = "beep:calling"
        private const val AUTO_RECALL = "auto:recall"
        private const val CONFIRM_AUTO_RECALL = "confirm:auto:recall"
        private const val LAST_CALL_STATE = "last:call:state"
        private const val INCOMING_CALL_STATE = "incoming:call:state"
        private const val APP_SCREEN_STATE = "app:screen:state"
        private const val OFF_BUBBLE_SERVICE = "off:bubble:service"
        private const val CURRENT_RINGTONE = "current:ringtone"
    }
}
