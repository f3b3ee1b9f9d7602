/*
 * Loads the welcome items into the repository's LiveData when it is created. It turns the welcome
 * screen off on request. After the flag is stored, dismissInstruction fires a one-time event so
 * the screen can react once.
 */
package app.welcome

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import coroutine.launchSafely
import dispatch.DispatcherOwner
import dispatch.DispatcherProvider
import livedata.SingleLiveEvent
import livedata.setNull
import app.view.MenuItem as WelcomeItem

class WelcomeViewModel(
    private val welcomeRepo: WelcomeRepository,
) : ViewModel(), DispatcherOwner by DispatcherProvider() {

    /**
     * This is the repository's own LiveData, not a copy.
     */
    val welcomes: MutableLiveData<List<WelcomeItem>> = welcomeRepo.welcomes
    val pendingActions: SingleLiveEvent<Any> = SingleLiveEvent()

    init {
        launchSafely(activeState) {
            welcomeRepo.loadWelcomes()
        }
    }

    fun dismissInstruction() {
        launchSafely(activeState, errorHandler) {
            welcomeRepo.setShowWelcome(false)
            // Runs only after setShowWelcome returns, so observers see the event after the flag is
            // written.
            pendingActions.setNull()
        }
    }
}
