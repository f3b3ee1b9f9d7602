/*
 * Backs the main screen by handing each UI action to an injected helper inside launchSafely, with
 * errorHandler taken from stateHolder. Settings, warning and consent changes also pass
 * activeState, while ads, instructions and the tester check pass null. Construction starts the
 * auto-end-call warning and republishes the stored user. The icon and warning LiveData are fetched
 * once and returned by every getter call.
 */
package ui.main

import android.util.Log
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.ads2.AdsConsentStore
import app.ads2.AdsLoader
import app.ads2.PremiumFirestoreRepository
import app.ads2.PremiumInstructionHelper
import app.ads2.UserTimeStore
import app.settings.SettingsViewModel
import dispatch.ActiveStateListener
import dispatch.DispatcherOwner
import dispatch.DispatcherProvider
import dispatch.ErrorHandler
import dev.qt.hdl.calltimer.base.BaseActivity
import dev.qt.hdl.calltimer.views.main.MainAct
import com.google.android.material.floatingactionbutton.FloatingActionButton
import app.consent.GoogleMobileAdsConsentManager as ConsentManager
import livedata.CountingBooleanLiveData
import coroutine.launchSafely

class MainViewModel(
    private val firestoreRepo: PremiumFirestoreRepository,
    private val adsRepository: AdsLoader,
    private val userRepository: UserTimeStore,
    private val warningAutoEndCall: WarningAutoEndCall,
    private val instructionRepository: PremiumInstructionHelper,
    private val settingRepo: SettingsViewModel,
    private val adsConsentRepo: AdsConsentStore,
    iconPremium: PremiumIconProvider,
) : ViewModel(), DispatcherOwner {
    /**
     * Single source of activeState and errorHandler; the overrides below forward to it on each
     * read.
     */
    private val stateHolder = DispatcherProvider()


    override val activeState: ActiveStateListener get() = stateHolder.activeState
    override val errorHandler: ErrorHandler get() = stateHolder.errorHandler

    /**
     * A counter separate from activeState; only loadAds passes it on, to the interstitial loader.
     */
    private val uiState: ActiveStateListener = CountingBooleanLiveData()
    private val warningState = warningAutoEndCall.warningLiveData()
    private val premiumIcon = iconPremium.getPremiumIcon()

    init {
        warningAutoEndCall.start()

        // Called without activeState or errorHandler arguments, unlike the other launches.
        launchSafely {
            userRepository.publishUser()
        }
    }

    fun checkTesterStatus() {
        launchSafely(null, errorHandler) {
            // Nothing happens unless the store reports a pending check. A missing user or email
            // also ends the launch without touching the flag.
            if (userRepository.isPending()) {
                val user = userRepository.getUser()?.user ?: return@launchSafely
                val email = user.email ?: return@launchSafely

                // Emails starting with qauser are looked up remotely, and the flag follows
                // premium.isTester() only when a record comes back, so a null result leaves it
                // unchanged. Every other email sets the flag to false.
                if (email.startsWith("qauser")) {
                    firestoreRepo.fetchHistories(email) { premium ->
                        Log.e("Check tester $email: ", premium.toString())
                        if (premium != null) {
                            userRepository.setLocalFlag(premium.isTester())
                        }
                    }
                }else{
                    userRepository.setLocalFlag(false)
                }
            }
        }
    }

    fun getPremiumIcon(): LiveData<Int> = premiumIcon

    fun getUiState(): ActiveStateListener = uiState

    fun getWarningState(): MutableLiveData<Any> = warningState

    fun loadAds(act: BaseActivity) {
        launchSafely(null, errorHandler) {
            adsRepository.showInterstitialAd(act, getUiState())
        }
    }

    fun enableCallTimers() {
        // Both call directions are enabled in one launch, so activeState covers the pair.
        launchSafely(activeState, errorHandler) {
            settingRepo.updateIncomingCall(true)
            settingRepo.updateOutgoingCall(true)
        }
    }

    fun setWarningEnabled(enabled: Boolean) {
        launchSafely(activeState, errorHandler) {
            warningAutoEndCall.set(enabled)
        }
    }

    fun setupPremiumFab(
        mainAct: MainAct,
        fabPremium: FloatingActionButton,
    ) {
        launchSafely(null, errorHandler) {
            instructionRepository.showInstructionIfNeeded(mainAct, fabPremium)
        }
    }

    fun applyAdsConsent(googleMobileAdsConsentManager: ConsentManager) {
        launchSafely(activeState, errorHandler) {
            adsConsentRepo.applyConsent(googleMobileAdsConsentManager)
        }
    }
}
