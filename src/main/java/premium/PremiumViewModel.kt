/*
 * Coordinates the premium-subscription screen. It signs a Google user in, fetches a UTC time
 * string from TimeRepository into createAt, then loads that user's record from
 * PremiumFirestoreRepository and routes it through device checks and subscription verification.
 * Results reach the UI only through the SingleLiveEvent fields, while userState exposes whatever
 * UserTimeStore provides. The private fields user, createAt and selectedItem are shared state:
 * clearState resets them together, and syncUser, handlePurchase and checkSubscription read them,
 * so sign-in or reload must set user before fetchTimeAndSyncUser runs. Billing goes through a
 * caller-supplied BillingHelper, whose purchase callback feeds handlePurchase.
 */
package premium

import android.content.Intent
import android.util.Log
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData
import app.billing.BillingHelper
import com.android.billingclient.api.Purchase
import coroutine.launchSafely
import dev.qt.hdl.calltimer.R
import dispatch.ActiveStateListener
import dispatch.DispatcherOwner
import dispatch.DispatcherProvider
import app.dto.PremiumDto
import googlesignin.GoogleSignInHelper
import googlesignin.GoogleUser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import livedata.CountingBooleanLiveData
import livedata.SingleLiveEvent
import livedata.setValueCompat
import model.PaymentOption
import app.view.User
import app.form.PlanDto
import app.ads2.DeviceCheck
import app.ads2.PremiumFirestoreRepository
import app.ads2.SubscriptionChecker
import app.ads2.TimeRepository
import app.ads2.UserTimeStore

class PremiumViewModel(
        private val googleLogin: GoogleSignInHelper,
        private val timeUTCRepo: TimeRepository,
        private val firestoreRepo: PremiumFirestoreRepository,
        private val userRepo: UserTimeStore,
        private val deviceRepo: DeviceCheck,
        private val subscriptionRepo: SubscriptionChecker,
        private val premiumOptionRepo: ProductListStore,
) : ViewModel(), DispatcherOwner by DispatcherProvider() {
    /**
     * Set by startSignIn, reloadUser or checkExpired; handlePurchase dereferences it with !!, so
     * it must be non-null when a purchase completes.
     */
    private var user: GoogleUser? = null
    /**
     * The last item given to checkSubscription, which notifyItemSelected re-emits; it is null
     * after clearState.
     */
    private var selectedItem: PremiumDto? = null
    /**
     * The UTC time string from TimeRepository, reused as the creation time for bills and saved
     * users; it is empty after clearState.
     */
    private var createAt = ""

    val errorMessage = SingleLiveEvent<String>()
    val itemEvent = SingleLiveEvent<PremiumDto?>()
    val userState: LiveData<User?> = userRepo.getLiveUser()
    val deviceAvailableEvent = SingleLiveEvent<PremiumDto>()
    val deviceUnavailableEvent = SingleLiveEvent<PremiumDto>()
    val purchasedEvent = SingleLiveEvent<PremiumDto>()
    val nearExpiryEvent = SingleLiveEvent<Int>()
    val resultEvent = SingleLiveEvent<Any>()
    val congratulationEvent = SingleLiveEvent<Int>()
    val purchaseFailEvent = SingleLiveEvent<PlanDto>()
    val deleteSuccessEvent = SingleLiveEvent<Int>()
    val deleteFailureEvent = SingleLiveEvent<Int>()
    val deletedEvent = SingleLiveEvent<Int>()
    /**
     * This is the same LiveData instance the store exposes, so updateProducts in queryProducts is
     * what fills it.
     */
    val premiumOptions: MutableLiveData<List<PaymentOption>> = premiumOptionRepo.products
    /**
     * Only fetchTimeAndSyncUser passes this as its active-state listener; the other launches use
     * activeState or null.
     */
    val dispatcher: ActiveStateListener = CountingBooleanLiveData()

    init {
        // Passes null instead of activeState, so this initial work is tracked by neither
        // active-state listener.
        launchSafely(null, errorHandler) { userRepo.publishUser() }
    }

    fun checkExpired() {
        launchSafely(activeState, errorHandler) {
            // Without a stored user there is nothing to re-check, so the coroutine ends here.
            if (!userRepo.hasUser()) return@launchSafely
            // Despite its name, email holds the fetched UTC time string; it is saved as the
            // date-time and becomes createAt below.
            val email = timeUTCRepo.fetchFirstTimeUtc()
            subscriptionRepo.checkLocalSubscription(email) { result ->
                if (result.first) {
                    Log.e(PremiumFragment::class.java.name, "checkExpired")
                    // A positive result that carries no PremiumDto stops here without touching any
                    // saved state.
                    val dto = result.second ?: return@checkLocalSubscription
                    userRepo.saveDateTime(email)
                    // clearState runs before user and createAt are reassigned, so selectedItem is
                    // reset until checkSubscription sets it again.
                    clearState()
                    user = dto.user
                    createAt = email
                    checkSubscription(dto.bill!!)
                }
            }
        }
    }

    fun deleteAccount() {
        launchSafely(activeState, errorHandler) {
            // This is null when no user is stored, and it is passed to markDeleted unchanged.
            val email = userRepo.getUser()?.user?.email
            val time = timeUTCRepo.fetchFirstTimeUtc()
            firestoreRepo.markDeleted(email, time,
                    {
                        // Local data is cleared only in the success callback, so a failed remote
                        // mark leaves stored data intact.
                        userRepo.clearAll()
                        deleteSuccessEvent.setValueCompat(R.string.delete_account_success)
                    },
                    { deleteFailureEvent.setValueCompat(R.string.delete_account_failure) })
        }
    }

    private fun syncUser() {
        launchSafely(activeState, errorHandler) {
            val email = user?.email.orEmpty()
            firestoreRepo.fetchHistories(email) { premium ->
                if (premium == null) {
                    userRepo.clearAll()
                    itemEvent.setValueCompat(null)
                    return@fetchHistories
                }
                // Accounts that pass this check skip the device and subscription checks entirely;
                // this is the only path that passes true as saveUser's last argument.
                if (premium.isTester() && email.contains("jdoe")) {
                    // Tester accounts update the expiry directly and save the user
                    firestoreRepo.updateExpiry(email, createAt, premium.billTotal,
                            {
                                userRepo.saveUser(premium, user, null, createAt, true)
                            })
                    return@fetchHistories
                }
                // For accounts that are not deleted, the device check comes first, and
                // subscription verification follows only when its first flag is false.
                if (!premium.hasDeleted()) {
                    deviceRepo.checkDeviceAndNumber(premium.id, premium.deviceModel) { rs ->
                        if (rs.first) {
                            // When the first flag is set, the choice of event depends only on
                            // whether the local device appears in premium.devices; either event
                            // carries the full record.
                            val event = if (deviceRepo.containsLocalDevice(premium.devices)) {
                                // Device availability checking
                                deviceAvailableEvent
                            } else {
                                deviceUnavailableEvent
                            }
                            event.setValueCompat(premium)
                        } else {
                            // checkSubscription follows whether or not the second flag asked for
                            // the local device id to be registered.
                            if (rs.second) {
                                firestoreRepo.changeDeviceId(email, deviceRepo.getLocalDevice(), premium.devices)
                            }
                            // Verify Subscription Information
                            checkSubscription(premium)
                        }
                    }
                } else {
                    deletedEvent.setValueCompat(R.string.msg_account_has_deleted)
                }
            }
        }
    }

    /**
     * rsSelected pairs the chosen PremiumDto with the product id passed to selectItem; the same
     * pair travels to handlePurchase, so the bill records both.
     */
    fun launchPurchase(billingClient: BillingHelper, rsSelected: Pair<PremiumDto?, String>) {
        launchSafely(activeState, errorHandler) {
            // Listeners are attached before selectItem, so callbacks from this launch route back
            // into this ViewModel.
            billingClient.setErrorListener { errorHandler.handle(it) }
                    .setPurchaseListener {
                        handlePurchase(it, rsSelected)
                    }
                    .selectItem(rsSelected.second)
        }
    }

    fun queryProducts(billingClient: BillingHelper) {
        launchSafely(activeState, errorHandler) {
            billingClient.setErrorListener { errorHandler.handle(it) }
                    .setProductDetailsListener {
                        Log.e("productDetailsList: ", "$it")
                        premiumOptionRepo.updateProducts(it)
                    }
                    .selectItems(listOf("premium_monthly", "premium_yearly"))
        }
    }

    fun fetchTimeAndSyncUser() {
        // Because it uses dispatcher rather than activeState, observers of dispatcher track only
        // this time fetch and the sync it starts.
        launchSafely(dispatcher, errorHandler) {
            withContext(Dispatchers.IO) {
                createAt = timeUTCRepo.fetchFirstTimeUtc()
                // An empty time string counts as a failed call, so the UI receives the code 401
                // and no sync happens.
                if (createAt.isNotEmpty()) {
                    syncUser()
                } else {
                    // Call failure
                    errorMessage.setValueCompat("401")
                }
            }
        }
    }

    fun handlePurchase(purchase: Purchase, rsSelected: Pair<PremiumDto?, String>) {
        launchSafely(activeState, errorHandler) {
            // Builds the bill from the local device id, the purchase token and order id, the
            // selected product id and createAt; a missing orderId becomes an empty string.
            val plan = PlanDto()
            plan.id = (deviceRepo.getLocalDevice())
            plan.tokenPurchase = purchase.purchaseToken
            plan.orderId = purchase.orderId ?: ""
            plan.email = (user!!.email)
            plan.billType = (rsSelected.second)
            plan.createAt = (createAt)
            firestoreRepo.saveBill(plan, rsSelected.first) { result ->
                if (result.second) {
                    // On success the user is saved with the bought item and no subscription info,
                    // then re-synced, which reruns the device and subscription checks.
                    userRepo.saveUser(rsSelected.first, user, null, createAt, false)
                    syncUser()
                    // plan.renewal is never assigned in this method, so the chosen message follows
                    // PlanDto's own value.
                    val message = if (plan.renewal)
                        R.string.msg_premium_renewal_congratulation
                    else
                        R.string.msg_premium_congratulation
                    congratulationEvent.setValueCompat(message)
                } else {
                    purchaseFailEvent.setValueCompat(plan)
                }
            }
        }
    }

    fun startSignIn(fragment: PremiumFragment, rsLauncher: ActivityResultLauncher<Intent>) {
        launchSafely(null, errorHandler) {
            // Sign-in errors are rethrown here rather than handled locally.
            googleLogin.setOnError { throw it }
                .setOnSuccess {
                    // The order matters: state is cleared, the new user is stored, and only then
                    // does fetchTimeAndSyncUser start, because syncUser reads user; the Google
                    // session is signed out afterwards while the GoogleUser is kept.
                    clearState()
                    this@PremiumViewModel.user = it as GoogleUser
                    Log.e("Premium", "${this@PremiumViewModel.user}")
                    fetchTimeAndSyncUser()
                    if (googleLogin.isSignedIn()) {
                        googleLogin.signOut()
                    }
                }.start(fragment, rsLauncher)
        }
    }

    fun handleActivityResult(it: ActivityResult) {
        launchSafely(null, errorHandler) {
            googleLogin.handleResult(it)
        }
    }

    fun logout() {
        launchSafely(activeState, errorHandler) {
            userRepo.clearAll()
        }
    }

    fun reloadUser() {
        launchSafely(activeState, errorHandler) {
            clearState()
            // Restores the account from the stored user; if none exists, user stays null and the
            // sync sends an empty email.
            user = userRepo.getUser()?.user
            fetchTimeAndSyncUser()
        }
    }

    private fun clearState() {
        user = null
        createAt = ""
        selectedItem = null
    }

    fun notifyItemSelected() {
        launchSafely(activeState, errorHandler) {
            itemEvent.setValueCompat(selectedItem)
        }
    }

    private fun checkSubscription(item: PremiumDto) {
        launchSafely(activeState, errorHandler) {
            // Recorded before verification, so notifyItemSelected can re-emit this item whatever
            // the outcome.
            selectedItem = item
            // Syncing runs before verifyAndAcknowledge, and its result feeds evaluateExpiry.
            subscriptionRepo.syncSubscription()
            val info = subscriptionRepo.verifyAndAcknowledge(item)
            // When the second flag is set, the item goes to purchasedEvent and the stored user is
            // cleared. Otherwise the user is saved with the verification info, after a near-expiry
            // warning when the first flag is set and auto-renew is off.
            subscriptionRepo.evaluateExpiry(createAt, info.expiryTimeMillis) { result ->
                if (result.second) {
                    purchasedEvent.setValueCompat(item)
                    userRepo.clearUser()
                } else {
                    if (result.first) {
                        // Notify expiry date info
                        if (!info.autoRenewing) {
                            nearExpiryEvent.setValueCompat(R.string.msg_premium_nearly_expiry)
                        }
                    }
                    userRepo.saveUser(item, user, info, createAt, false)
                }
            }
        }
    }

    fun changeDevice(item: PremiumDto) {
        // Runs outside launchSafely, so activeState does not track it; success leads to the same
        // verification as syncUser, and failure sends 403 to the UI.
        firestoreRepo.changeDeviceIdWithCallback(user?.email.orEmpty(),
                deviceRepo.getLocalDevice(), item.devices) { ok ->
            if (ok) {
                checkSubscription(item)
            } else {
                errorMessage.setValueCompat("403")
            }
        }
    }
}
