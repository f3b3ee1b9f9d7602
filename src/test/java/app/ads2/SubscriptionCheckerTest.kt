/*
 * Tests SubscriptionChecker and UserSessionManager against local Google and time servers opened
 * for each test and closed after it. judge seeds a subscription, then runs the steps in the app's
 * order: sync, verify and acknowledge, network time, expiry. The other tests cover header logging,
 * an unknown token and a background re-check with the Google server down.
 */
package app.ads2

import android.os.Looper
import app.dto.PremiumDto
import app.error.ApiException
import app.form.PlanDto
import app.net.retrofit.HeaderMap
import app.session.UserSessionManager
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import di.Injector
import googlesignin.GoogleUser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import standin.server.GoogleServicesStandIn
import standin.server.TimeServicesStandIn

@RunWith(RobolectricTestRunner::class)
class SubscriptionCheckerTest {
    private val hour = 60 * 60 * 1000L
    /**
     * Port 0 makes each server bind a free port; useStandInServers reads it back to build the base
     * URLs.
     */
    private val google = GoogleServicesStandIn.start(0)
    private val time = TimeServicesStandIn.start(0)
    private val premium = PremiumDto(billType = "premium_monthly", tokenPurchase = "token-1")

    @Before
    fun setUp() = useStandInServers(google, time)

    @After
    fun tearDown() {
        google.close()
        time.close()
    }

    /** As the premium screen and the daily re-check do: token, verification, network time, expiry. */
    private fun judge(expiresIn: Long): Pair<Boolean, Boolean> = runBlocking {
        val now = System.currentTimeMillis()
        // Seeds token-1 as started 30 days before now and ending expiresIn after now.
        google.setSubscription("token-1", now - 30 * 24 * hour, now + expiresIn, false, "GPA.1234")
        val checker = Injector.get(SubscriptionChecker::class.java, null)
        checker.syncSubscription()
        val info = checker.verifyAndAcknowledge(premium)
        val current = Injector.get(TimeRepository::class.java, null).fetchFirstTimeUtc()
        var result: Pair<Boolean, Boolean>? = null
        // The result is read straight after the call, so evaluateExpiry must call back
        // synchronously; by the assertions the pair reads as near expiry, then expired.
        checker.evaluateExpiry(current, info.expiryTimeMillis) { result = it }
        result!!
    }

    @Test
    fun subscriptionEndingWithin72HoursIsNearExpiryAndAcknowledgedAndAnEndedOneExpired() {
        // 48 hours left is inside the 72-hour window: near expiry but not expired; one hour past
        // the end gives both true.
        assertEquals(true to false, judge(48 * hour))
        assertTrue(google.isAcknowledged("token-1"))
        assertEquals(true to true, judge(-hour))
    }

    @Test
    fun headerValuesStayOutOfTheLog() {
        HeaderMap().addHeader("Authorization", "Bearer token-1")
        // Adding an Authorization header must leave its token text out of every captured log
        // message.
        assertFalse(ShadowLog.getLogs().any { "token-1" in it.msg })
    }

    @Test
    fun purchaseTokenThePlayApiDoesNotKnowIsNotSubscribed() {
        val checker = Injector.get(SubscriptionChecker::class.java, null)
        // No setSubscription here, so the Google server has no record of token-1 and
        // verifyAndAcknowledge throws ApiException.
        assertThrows(ApiException::class.java) { runBlocking { checker.verifyAndAcknowledge(premium) } }
    }

    @Test
    fun backgroundReCheckWithTheServerDownLeavesTheProcessRunningAndTheUserPremium() {
        val uncaught = mutableListOf<Throwable>()
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        // Collects uncaught exceptions from any thread instead of letting them end the run; the
        // finally block restores the previous handler.
        Thread.setDefaultUncaughtExceptionHandler { _, e -> uncaught += e }
        try {
            val context = RuntimeEnvironment.getApplication()
            val account = Auth.GoogleSignInApi.getSignInResultFromIntent(GoogleSignInAccount.signIn(context, "dee@example.com", null))!!.signInAccount
            Injector.get(PremiumFirestoreRepository::class.java, null)
                .saveBill(PlanDto(tokenPurchase = "token-1", orderId = "GPA.1", email = "dee@example.com", billType = "premium_monthly"), null) {}
            val users = Injector.get(UserTimeStore::class.java, null)
            users.saveUser(premium, GoogleUser(account), null, "2020-01-01T00:00:00") // last checked long ago
            google.close() // the token and Play Developer API server is down

            // join waits only for the returned job, so the loop idles the main looper for up to 5
            // seconds until the ShareIOScope handler logs a failure or an uncaught exception is
            // captured.
            runBlocking { Injector.get(UserSessionManager::class.java, null).checkSubscription().join() }
            val end = System.currentTimeMillis() + 5000
            while (ShadowLog.getLogsForTag("ShareIOScope").isEmpty() && uncaught.isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle() // the Firestore record arrives on the main thread
                Thread.sleep(20)
            }
            assertEquals(emptyList<Throwable>(), uncaught)
            assertEquals(listOf("dee@example.com", "false"), users.getUser()!!.let { listOf(it.user!!.email, "${it.isExpired}") })
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous)
        }
    }
}
