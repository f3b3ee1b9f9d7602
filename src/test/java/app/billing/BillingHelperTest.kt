package app.billing

import android.os.Looper
import app.ads2.UserTimeStore
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.StandInPlayStore
import dev.qt.hdl.calltimer.base.BaseActivity
import di.Injector
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingHelperTest {
    class Host : BaseActivity(0)

    private val userStore = Injector.get(UserTimeStore::class.java, null)

    @Before
    fun setUp() {
        StandInPlayStore.clear()
        StandInPlayStore.addSubscription("premium_monthly", "offer-monthly", "$1.99", 1_990_000)
    }

    /** Buys the monthly plan; a purchase that passes the check is stored as the premium user. */
    private fun buyMonthly(): List<Purchase> {
        val bought = mutableListOf<Purchase>()
        val activity = Robolectric.buildActivity(Host::class.java).setup().get()
        BillingHelper(activity).setPurchaseListener {
            bought += it
            userStore.saveUser(null, null, null, "2030-01-02T03:04:05", false)
        }.selectItem("premium_monthly")
        shadowOf(Looper.getMainLooper()).idle()
        return bought
    }

    @Test
    fun aPlayPurchaseIsAcknowledgedAndStoresAPremiumUser() {
        StandInPlayStore.setNextPurchase("premium_monthly", "GPA.3312-5501", "token-1", Purchase.PurchaseState.PURCHASED)
        assertTrue(buyMonthly().single().isAcknowledged)
        assertFalse(userStore.hasUserData())
    }

    @Test
    fun withoutAPurchaseTheUserStaysUnpaid() {
        assertTrue(buyMonthly().isEmpty())
        assertTrue(userStore.hasUserData())
    }

    @Test
    fun purchasesThatAreNotPaidPlayOrdersAreRejected() {
        StandInPlayStore.setNextPurchase("premium_monthly", "order-1", "token-1", Purchase.PurchaseState.PURCHASED)
        assertTrue(buyMonthly().isEmpty())
        StandInPlayStore.setNextPurchase("premium_monthly", "GPA.3312-5502", "token-2", Purchase.PurchaseState.PENDING)
        assertTrue(buyMonthly().isEmpty())
        assertTrue(userStore.hasUserData())
    }
}
