/*
 * Forwards user reads and writes to the user session and adds two steps of its own. saveUser
 * builds a UserDto whose last-check date comes from a UTC string passed through formatIsoDate.
 * getLiveUser maps each user the session emits into a view through the factory.
 */
package app.ads2

import android.support.di.Inject

import app.ads.UserSession
import app.compat.formatIsoDate
import app.dto.PremiumDto
import app.dto.SubscriptionInfoDto
import app.dto.UserDto
import app.feature.UserViewFactory

import googlesignin.GoogleUser

import androidx.lifecycle.map

import injection.Scope

@Inject(share = Scope.Fragment)
class UserTimeStore(
    private val userLocalSource: UserSession,
    private val userFactory: UserViewFactory
) {
    fun clearAll() = userLocalSource.clearUser()
    fun publishUser() = userLocalSource.publishUser()
    fun getUser() = userLocalSource.getUserOrNull()
    /**
     * The mapping runs again for every user the session's LiveData emits, so observers only ever
     * see view objects.
     */
    fun getLiveUser() = userLocalSource.getUserLiveData().map { userFactory.createUserView(it) }
    fun hasUserData() = userLocalSource.needsSubscription()
    fun hasUser() = getUser() != null
    fun isPending(): Boolean = userLocalSource.isUserTester()
    /**
     * This is true for an expired user or a tester, while isPending is true for a tester alone.
     */
    fun isBusy(): Boolean = userLocalSource.isUserExpired() || userLocalSource.isUserTester()


    /**
     * The local flag is stored as isTester, and the subscription info defaults to null when the
     * caller omits it.
     */
    fun saveUser(premium: PremiumDto?, googleUser: GoogleUser?, subscriptionInfo: SubscriptionInfoDto? = null, currentDateTimeUTC: String, local: Boolean = false) {
        val expired = currentDateTimeUTC.formatIsoDate()
        val user = UserDto(
            isTester = local,
            user = googleUser,
            bill = premium,
            subscription = subscriptionInfo,
            lastDateCheck = expired
        )
        userLocalSource.saveUser(user)
    }

    fun clearUser() = userLocalSource.upgradeToPremium()
    /**
     * The raw string goes through the same date formatting as lastDateCheck in saveUser before it
     * is stored as the expiry date.
     */
    fun saveDateTime(datetime: String) = userLocalSource.setExpiryDate(datetime.formatIsoDate())
    fun setLocalFlag(core: Boolean) = userLocalSource.setTester(core)
}
