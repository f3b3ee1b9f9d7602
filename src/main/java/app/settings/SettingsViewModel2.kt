/*
 * Backs a settings screen by exposing observable state from the injected repositories and turning
 * each user action into a repository call, mostly inside launchSafely with activeState and
 * errorHandler. The init block loads clock types, refreshes settings and contact data and resets
 * the ringtone once, when the view model is created. Results that arrive later go back to the
 * screen through SingleLiveEvent fields: the ringtone Uri, a newly loaded native ad, and the two
 * access requests raised when a call timer is switched on without access. showAdsBanner takes a
 * previously loaded ad as a parameter and reports a new one through adResultEvent.
 */
package app.settings

import android.content.Context
import android.net.Uri
import androidx.lifecycle.ViewModel
import app.ads2.AdsConsentStore
import app.ads2.AdsLoader
import app.ads2.RecallRepository
import app.ads2.RingtoneSettings
import app.ads2.UserTimeStore
import app.compat.setVisibilityWithAction
import dispatch.DispatcherOwner
import dispatch.DispatcherProvider
import dev.qt.hdl.calltimer.base.BaseActivity
import app.util.NetworkUtil
import layoutbinding.SettingsViewBinding
import livedata.SingleLiveEvent
import livedata.setNull
import livedata.setValueCompat
import coroutine.launchSafely
import app.ads.AdLoadResult

/**
 * fetchAllClockTypeRepo is not kept as a property; only its items are read, and loadItems is
 * called from init.
 */
class SettingsViewModel2(
    fetchAllClockTypeRepo: ClockTypesViewModel,
    private val settingRepo: SettingsViewModel,
    private val ringtoneRepo: RingtoneSettings,
    private val userRepository: UserTimeStore,
    private val adsRepo: AdsLoader,
    private val contactRepo: RecallRepository,
    private val adsConsentRepo: AdsConsentStore
) : ViewModel(), DispatcherOwner by DispatcherProvider() {

    /**
     * Each of these is read once at construction, so it holds whatever object the repository
     * returned at that moment.
     */
    val clockTypes = fetchAllClockTypeRepo.items
    val userSettings = settingRepo.settingsState
    val incomingCallState = settingRepo.observeIncomingCall()
    val outgoingCallState = settingRepo.observeOutgoingCall()
    /**
     * Fires once per fetchRingtone call, and null is an allowed value.
     */
    val uriEvent = SingleLiveEvent<Uri?>()
    val ringtoneName = ringtoneRepo.getRingtoneTitle()
    val adResultEvent = SingleLiveEvent<AdLoadResult?>()
    /**
     * Typed Any because only the firing matters; the toggles fire it with setNull.
     */
    val incomingAccessRequestEvent = SingleLiveEvent<Any>()
    val outgoingAccessRequestEvent = SingleLiveEvent<Any>()
    val contactInfo = contactRepo.observeContactItems()
    val adsConsentState = adsConsentRepo.observeAdsEnabled()

    init {
        // The four loads run one after another in a single block, so each starts after the
        // previous one returns.
        launchSafely(activeState, errorHandler) {
            fetchAllClockTypeRepo.loadItems()
            settingRepo.refreshSettings()
            ringtoneRepo.resetRingtone()
            contactRepo.refreshSettings()
        }
    }

    fun fetchRingtone() {
        launchSafely(activeState, errorHandler) {
            // The Uri is published as an event rather than returned, so callers receive it later
            // through uriEvent.
            uriEvent.setValueCompat(ringtoneRepo.getRingtoneUri())
        }
    }

    /**
     * A null uri is passed unchanged to setRingtone.
     */
    fun saveRingtone(uri: Uri?) {
        launchSafely(activeState, errorHandler) {
            ringtoneRepo.setRingtone(uri)
        }
    }

    fun setRecallHint(cxt: Context, hint: String?) {
        // Unlike most launches here, this one passes null instead of activeState; the Context goes
        // straight to the repository.
        launchSafely(null, errorHandler) {
            contactRepo.setRecallHint(cxt, hint)
        }
    }

    /**
     * The pair is forwarded as is, and setTimeLimit decides what its two Ints mean.
     */
    fun setTimeLimit(it: Pair<Int, Int>) {
        launchSafely(activeState, errorHandler) {
            settingRepo.setTimeLimit(it)
        }
    }

    fun setNotifyTime(time: Int) {
        launchSafely(activeState, errorHandler) { settingRepo.setNotifyTimeBeforeEndCall(time) }
    }

    fun setVibrateTime(time: Int) {
        launchSafely(activeState, errorHandler) { settingRepo.setNotifyTimeVibrate(time) }
    }

    fun showAdsBanner(act: BaseActivity, viewBinding: SettingsViewBinding, adResult: AdLoadResult?) {
        // This launch gets no activeState or errorHandler. When the network is unavailable nothing
        // happens at all, and the ad view keeps whatever visibility it already had.
        launchSafely {
            if (NetworkUtil.isNetworkAvailable(act)) {
                // Without user data, no ad is requested and the ad view is hidden instead.
                if (userRepository.hasUserData()) {
                    // The already loaded ad is only reused while no refresh is due
                    adsRepo.showNativeAd(
                        act = act,
                        rootView = viewBinding.viewAds,
                        adResult = adResult.takeIf { !adsRepo.shouldRefreshSettingsAds() },
                        type = AdsLoader.AdType.SETTINGS,
                        onNativeAd = { adResultEvent.setValueCompat(it) },
                        onFailed = { viewBinding.viewAds.setVisibilityWithAction(false) })
                } else {
                    viewBinding.viewAds.setVisibilityWithAction(false)
                }
            }
        }
    }


    fun setBeep(beep: Boolean) {
        launchSafely(activeState, errorHandler) {
            settingRepo.setHasBeep(beep)
        }
    }

    /**
     * Reads the current incoming state and picks one of three outcomes: switch off, request
     * access, or switch on.
     */
    fun toggleIncomingCall(appAct: BaseActivity) {
        launchSafely(activeState, errorHandler) {
            // When the incoming timer is already on, it is switched off without checking access.
            if (settingRepo.isIncomingCall()) {
                settingRepo.updateIncomingCall(false)
            } else if (!appAct.createNavigator().hasAccess(appAct)) {
                // Access is missing, so the screen has to ask for it first
                incomingAccessRequestEvent.setNull()
            } else {
                // Reached only when the timer is off and the navigator reports access.
                settingRepo.updateIncomingCall(true)
            }
        }
    }

    fun toggleOutgoingCall(appAct: BaseActivity) {
        launchSafely(activeState, errorHandler) {
            // The outgoing timer follows the same rule, with outgoingAccessRequestEvent as the request
            // signal.
            if (settingRepo.isOutgoingCall()) {
                settingRepo.updateOutgoingCall(false)
            } else if (!appAct.createNavigator().hasAccess(appAct)) {
                // Fired instead of enabling, so the outgoing timer stays off until a later call
                // finds access.
                outgoingAccessRequestEvent.setNull()
            } else {
                settingRepo.updateOutgoingCall(true)
            }
        }
    }

    fun setAutoRecall(autoRecall: Boolean) {
        // Called directly, without launchSafely, so it runs on the caller's thread and any
        // exception from setHasAutoReCall reaches the caller.
        settingRepo.setHasAutoReCall(autoRecall)
    }

    fun setNotifyVibrate(vibrate: Boolean) {
        launchSafely(activeState, errorHandler) {
            settingRepo.setHasNotifyVibrate(vibrate)
        }
    }

    fun setClockSize(clockSize: Int) {
        launchSafely(activeState, errorHandler) {
            settingRepo.setClockSize(clockSize)
        }
    }

    fun setClockType(clockType: Int) {
        launchSafely(activeState, errorHandler) {
            settingRepo.setClockType(clockType)
        }
    }

    fun setNotifyType(notifyType: Int) {
        launchSafely(activeState, errorHandler) {
            settingRepo.setNotifyTypeBeforeEndCall(notifyType)
        }
    }

    fun onContactPicked(act: BaseActivity, uri: Uri?) {
        launchSafely(activeState, errorHandler) {
            // A null uri ends the block without touching the contact repository.
            if (uri == null) return@launchSafely
            contactRepo.setContactFromUri(act, uri)
        }
    }

    /**
     * Runs synchronously on the caller's thread, with no launchSafely wrapper.
     */
    fun clearPermissions(appAct: BaseActivity) {
        // The timers are switched off after the reset, so they end up off regardless of what the
        // reset publishes for them.
        settingRepo.resetSettings()
        // Without access both access-dependent switches are turned off
        if (!appAct.createNavigator().hasAccess(appAct)) {
            // With access present neither update runs, so the timers keep whatever resetSettings
            // left them at.
            settingRepo.updateIncomingCall(false)
            settingRepo.updateOutgoingCall(false)
        }
    }

}
