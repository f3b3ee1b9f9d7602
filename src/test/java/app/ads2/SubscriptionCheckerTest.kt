package app.ads2

import app.dto.PremiumDto
import app.error.ApiException
import di.Injector
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.server.GoogleServicesStandIn
import standin.server.TimeServicesStandIn

@RunWith(RobolectricTestRunner::class)
class SubscriptionCheckerTest {
    private val hour = 60 * 60 * 1000L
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
        google.setSubscription("token-1", now - 30 * 24 * hour, now + expiresIn, false, "GPA.1234")
        val checker = Injector.get(SubscriptionChecker::class.java, null)
        checker.syncSubscription()
        val info = checker.verifyAndAcknowledge(premium)
        val current = Injector.get(TimeRepository::class.java, null).fetchFirstTimeUtc()
        var result: Pair<Boolean, Boolean>? = null
        checker.evaluateExpiry(current, info.expiryTimeMillis) { result = it }
        result!!
    }

    @Test
    fun subscriptionEndingWithin72HoursIsNearExpiryAndAcknowledgedAndAnEndedOneExpired() {
        assertEquals(true to false, judge(48 * hour))
        assertTrue(google.isAcknowledged("token-1"))
        assertEquals(true to true, judge(-hour))
    }

    @Test
    fun purchaseTokenThePlayApiDoesNotKnowIsNotSubscribed() {
        val checker = Injector.get(SubscriptionChecker::class.java, null)
        assertThrows(ApiException::class.java) { runBlocking { checker.verifyAndAcknowledge(premium) } }
    }
}
