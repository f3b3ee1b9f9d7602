/*
 * Keeps the signed-in user and a subscription token in preferences and mirrors the user into a
 * LiveData for observers. The user is stored through PreferenceDelegate, which keeps an in-memory
 * copy. Every user write goes through saveUser, which persists first and then posts the stored
 * value on shareIOScope. The query methods read the delegate directly and never touch the
 * LiveData.
 */
package app.ads

import android.content.Context
import android.support.di.Inject
import androidx.lifecycle.MutableLiveData
import app.dto.UserDto
import injection.Scope
import kotlin.reflect.KProperty
import kotlinx.coroutines.launch
import livedata.setValueCompat
import scope.ShareIOScope
import preference.Preferences

@Inject(share = Scope.Singleton)
class UserSession(
    context: Context,
    private val shareIOScope: ShareIOScope,
) {
    private val preferences = Preferences(context)
    private val userDelegate =
        PreferenceDelegate(preferences, UserDto::class.java.name)
    private var user: UserDto? by userDelegate
    private val tokenDelegate = preferences.stringPref("token:subscription", "")
    private var tokenSubscription: String by tokenDelegate

    /**
     * Holds no value until the coroutine launched in init posts the stored user.
     */
    private val userLiveData: MutableLiveData<UserDto?> = MutableLiveData()
    init {
        shareIOScope.launch {
            userLiveData.setValueCompat(user)
        }
    }

    // Phương thức để phát ra giá trị user mới cho các Observer
    fun publishUser() {
        shareIOScope.launch {
            userLiveData.setValueCompat(user)
        }
    }

    fun getSubscriptionToken(): String = tokenSubscription

    fun getUserOrNull(): UserDto? = user

    fun getUserLiveData(): MutableLiveData<UserDto?> = userLiveData

    /**
     * With no stored user a subscription is needed. A tester never needs one, even when expired.
     * Otherwise the result follows isExpired, so a non-tester with isExpired false gets false.
     */
    fun needsSubscription(): Boolean {
        val currentUser = getUserOrNull() ?: return true
        if (currentUser.isTester) return false
        return currentUser.isExpired
    }

    fun isUserExpired(): Boolean {
        return user?.isExpired == true
    }

    fun isUserTester(): Boolean {
        return user?.isTester == true
    }

    /**
     * The user and the token are both cleared at once.
     */
    fun clearUser() {
        saveUser(null)
        tokenSubscription = ""
    }

    /**
     * Stored at once: the subscription check sends it right after (SubscriptionChecker).
     */
    fun saveTokenSubscription(accessToken: String) {
        tokenSubscription = accessToken
    }

    fun saveUser(newUser: UserDto?) {
        user = newUser
        // Sau khi lưu user, phát ra một giá trị mới cho các Observer
        shareIOScope.launch {
            // The lambda reads user again rather than newUser, so if another save lands before it
            // runs, the later value is the one posted.
            userLiveData.setValueCompat(user)
        }
    }

    fun upgradeToPremium() {
        saveUser(user?.copy(isExpired = true))
    }

    /**
     * With no stored user the copy is null, so this saves null and the user stays cleared.
     * setTester and upgradeToPremium behave the same way.
     */
    fun setExpiryDate(datetime: String) {
        saveUser(user?.copy(lastDateCheck = datetime))
    }

    fun setTester(tester: Boolean) {
        saveUser(user?.copy(isTester = tester))
    }

    class PreferenceDelegate(
        private val preferences: Preferences,
        private val key: String,
    ) : Preferences.Property<UserDto?> {

        /**
         * Null means both "not loaded yet" and "stored null", so while no user is saved each read
         * goes back to preferences.
         */
        private var cachedValue: UserDto? = null

        override fun getValue(thisRef: Any, property: KProperty<*>): UserDto? {
            if (cachedValue == null) {
                val json = preferences.preferences.getString(key, "")
                cachedValue = preferences.json.fromJson(json, UserDto::class.java)
            }
            return cachedValue
        }

        override fun setValue(thisRef: Any, property: KProperty<*>, value: UserDto?) {
            // The cache is set before the asynchronous apply, so reads in this process see the new
            // user at once.
            cachedValue = value
            preferences.preferences.edit().putString(key, preferences.json.toJson(value)).apply()
        }
    }
}
