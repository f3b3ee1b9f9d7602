/*
 * Exposes two one-shot events as read-only LiveData; onPermissionsGranted fires exactly one of
 * them, chosen by shouldShowWelcome, so the splash navigates once per call.
 */
package viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import app.ads.AppInstructionPrefs
import livedata.SingleLiveEvent
import livedata.setNull

/** Where the splash goes: the welcome until it has been seen, else the main screen. */
class SplashViewModel(private val instructions: AppInstructionPrefs) : ViewModel() {
    private val welcome = SingleLiveEvent<Any>()
    private val main = SingleLiveEvent<Any>()
    val welcomeEvent: LiveData<Any> = welcome
    val mainEvent: LiveData<Any> = main

    fun onPermissionsGranted() {
        if (instructions.shouldShowWelcome()) welcome.setNull() else main.setNull()
    }
}
