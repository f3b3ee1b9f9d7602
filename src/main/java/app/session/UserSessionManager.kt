/*
 * Checks the user's subscription on the shared IO scope. It skips the check while the user store
 * reports busy, fetches a UTC time and runs a local subscription check. A positive result saves
 * that time and looks up premium history by the user's email. A missing premium record clears the
 * user. Otherwise the subscription is synced, verified and acknowledged, and its expiry is
 * evaluated against the same time.
 */
package app.session

import android.support.di.Inject
import android.util.Log
import scope.ShareIOScope
import injection.Scope
import app.dto.PremiumDto
import app.ads2.PremiumFirestoreRepository
import app.ads2.SubscriptionChecker
import app.ads2.TimeRepository
import app.ads2.UserTimeStore
import dev.qt.hdl.calltimer.views.service.FloatingFaceBubbleService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Inject(share = Scope.Singleton)
class UserSessionManager(
    private val shareIOScope: ShareIOScope,
    private val timeUTCRepo: TimeRepository,
    private val userRepo: UserTimeStore,
    private val subscriptionRepo: SubscriptionChecker,
    private val firestoreRepo: PremiumFirestoreRepository,
) {

    fun checkSubscription() = shareIOScope.launch {
        if (userRepo.isBusy()) return@launch
        withContext(Dispatchers.IO) {
            val dataTime = timeUTCRepo.fetchFirstTimeUtc()
            subscriptionRepo.checkLocalSubscription(dataTime) { result ->
                if (result.first) {
                    Log.e(FloatingFaceBubbleService::class.java.name, "checkExpired")
                    // A positive result without a DTO stops here, before the time is saved.
                    val dto = result.second ?: return@checkLocalSubscription
                    userRepo.saveDateTime(dataTime)
                    firestoreRepo.fetchHistories(dto.user?.email!!) { premium ->
                        if (premium == null) {
                            userRepo.clearUser()
                        } else {
                            saveSubscription(premium, dataTime)
                        }
                    }
                }
            }
        }
    }

    /**
     * This runs as its own coroutine, so the job returned by checkSubscription does not wait for
     * it.
     */
    private fun saveSubscription(user: PremiumDto, dataTime: String) = shareIOScope.launch {
        subscriptionRepo.syncSubscription()
        val info = subscriptionRepo.verifyAndAcknowledge(user)
        subscriptionRepo.evaluateExpiry(dataTime, info.expiryTimeMillis) { result ->
            if (result.second) {
                userRepo.clearUser()
            }
        }
    }
}
