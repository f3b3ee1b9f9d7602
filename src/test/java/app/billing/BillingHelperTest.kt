/*
 * Tests BillingHelper against StandInPlayStore, which is cleared and given one monthly
 * subscription before each test. Each test queues the next purchase, buys through a fresh activity
 * and collects what reaches the purchase listener: a purchased order with an id like GPA.3312-5501
 * arrives acknowledged, while order-1 or a pending state yields nothing.
 */
package app.billing

import android.os.Looper
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StandInPlayStore
import app.ads2.AdsHostActivity
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingHelperTest {
    @Before
    fun setUp() {
        StandInPlayStore.clear()
        // The price in micros of the $1.99 shown: 1.99 × 1,000,000 = 1_990_000.
        StandInPlayStore.addSubscription("premium_monthly", "offer-monthly", "$1.99", 1_990_000)
    }

    /** Buys the monthly plan; returns the purchases that passed the check. */
    private fun buyMonthly(): List<Purchase> {
        val bought = mutableListOf<Purchase>()
        val activity = Robolectric.buildActivity(AdsHostActivity::class.java).setup().get()
        // Idling the looper lets the billing callbacks run before the list is returned.
        BillingHelper(activity).setPurchaseListener { bought += it }.selectItem("premium_monthly")
        shadowOf(Looper.getMainLooper()).idle()
        return bought
    }

    @Test
    fun aPlayPurchaseIsAcknowledged() {
        StandInPlayStore.setNextPurchase("premium_monthly", "GPA.3312-5501", "token-1", Purchase.PurchaseState.PURCHASED)
        assertTrue(buyMonthly().single().isAcknowledged)
    }

    @Test
    fun purchasesThatAreNotPaidPlayOrdersAreRejected() {
        StandInPlayStore.setNextPurchase("premium_monthly", "order-1", "token-1", Purchase.PurchaseState.PURCHASED)
        assertTrue(buyMonthly().isEmpty())
        StandInPlayStore.setNextPurchase("premium_monthly", "GPA.3312-5502", "token-2", Purchase.PurchaseState.PENDING)
        assertTrue(buyMonthly().isEmpty())
    }
}
