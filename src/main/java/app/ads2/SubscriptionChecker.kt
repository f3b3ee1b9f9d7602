/*
 * Works out subscription state for the current user from times, stored session data and two remote
 * APIs. evaluateExpiry compares an expiry instant with the current UTC time and reports a pair of
 * flags: expiring soon, and expired. checkLocalSubscription decides from the locally stored user
 * whether a check is due today. verifyAndAcknowledge asks the subscription API about a purchase
 * and acknowledges it when it is not yet acknowledged. syncSubscription refreshes an access token
 * and stores it in the user session.
 */
package app.ads2

import android.content.Context
import android.support.di.Inject
import android.util.Log
import app.ads.UserSession
import app.api.AuthenticateApi
import app.api.SubscriptionApi
import app.compat.decodeBase64Repeated
import app.compat.formatIsoDate
import app.compat.formatIsoUtc
import app.compat.parseIsoUtcCalendar
import injection.Scope
import app.dto.PremiumDto
import app.dto.SubscriptionInfoDto
import app.dto.UserDto
import app.net.retrofit.HeaderMap
import dev.qt.hdl.calltimer.datasource.local.AuthenticateNative

@Inject(share = Scope.FragmentOrActivity)
class SubscriptionChecker(
    private val context: Context,
    private val authenticateApi: AuthenticateApi,
    private val subscriptionApi: SubscriptionApi,
    private val authenticateNative: AuthenticateNative,
    private val userLocalSource: UserSession,
) {

    /**
     * When either input is missing the flags stay at their defaults, not expiring soon and
     * expired, so unknown data counts as expired.
     */
    fun evaluateExpiry(
        currentDateTimeUTC: String?,
        expiryTimeMillis: Long?,
        listener: (tp: Pair<Boolean, Boolean>) -> Unit
    ): Unit {
        var isExpiringSoon = false
        var isExpired = true
        if (!currentDateTimeUTC.isNullOrEmpty() && expiryTimeMillis != null) {
            val currentCal = currentDateTimeUTC.parseIsoUtcCalendar()
            val timeRemaining =
                expiryTimeMillis.formatIsoUtc().parseIsoUtcCalendar().timeInMillis - currentCal.timeInMillis
            Log.e("TimeRemaining", timeRemaining.toString())
            // The threshold is 72 hours, or 259,200,000 ms. With 48 hours left (172,800,000 ms)
            // the result is (true, false). Zero or negative time remaining gives (true, true),
            // because an expired subscription is also below the threshold.
            isExpiringSoon = timeRemaining < 1000 * 60 * 60 * 72L
            isExpired = timeRemaining <= 0
        }
        listener.invoke(isExpiringSoon to isExpired)
    }

    /**
     * The returned info is the verification result; it is not fetched again after the acknowledge
     * call.
     */
    suspend fun verifyAndAcknowledge(premium: PremiumDto): SubscriptionInfoDto {
        val packageName = context.packageName
        val verifySubscriptionCall =
            subscriptionApi.verifySubscription(
                packageName,
                premium.billType,
                premium.tokenPurchase,
            )
        val info = verifySubscriptionCall.await()
        if (!info.acknowledge()) {
            val acknowledgeCall = subscriptionApi.acknowledgeSubscription(
                packageName,
                premium.billType,
                premium.tokenPurchase,
            )
            acknowledgeCall.await()
        }
        return info
    }

    /**
     * The flag is true only when a stored user exists, is not expired, and its lastDateCheck
     * differs from the formatted current date, so a user already checked on that date gets false.
     * The UserDto is passed along either way, and is null when none is stored.
     */
    fun checkLocalSubscription(
        dateCurrent: String,
        listener: (Pair<Boolean, UserDto?>) -> Unit
    ) {
        val userDto = userLocalSource.getUserOrNull()
        listener.invoke((userDto != null && !userDto.isExpired && dateCurrent.formatIsoDate() != userDto.lastDateCheck) to userDto)
    }

    /**
     * Header names are decoded ten rounds and most values three rounds. The first header takes its
     * value from k4 with ten rounds, the same source that names the fourth header.
     */
    suspend fun syncSubscription() {
        // Header names and values come from native code in repeatedly encoded form
        val apiCall = authenticateApi.refreshToken(
            HeaderMap()
                .addHeader(
                    authenticateNative.k1().decodeBase64Repeated(10),
                    authenticateNative.k4().decodeBase64Repeated(10)
                )
                .addHeader(
                    authenticateNative.k2().decodeBase64Repeated(10),
                    authenticateNative.v2().decodeBase64Repeated(3)
                )
                .addHeader(
                    authenticateNative.k3().decodeBase64Repeated(10),
                    authenticateNative.v3().decodeBase64Repeated(3)
                )
                .addHeader(
                    authenticateNative.k4().decodeBase64Repeated(10),
                    authenticateNative.v4().decodeBase64Repeated(3)
                )
                .build()
        )
        // Only the access token from the response is persisted, and only after the call completes.
        val refreshTokenDto = apiCall.await()
        userLocalSource.saveTokenSubscription(accessToken = refreshTokenDto.accessToken)
    }

}
