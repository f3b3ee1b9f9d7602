/*
 * Tests PremiumFirestoreRepository from the injector: saving a first bill creates a record, saving
 * a renewal against that record increments billTotal and appends the new device, and marking an
 * account without a record as deleted reports failure. Each call is followed by idling the main
 * looper so callbacks posted to it run.
 */
package app.ads2

import android.os.Looper
import app.dto.PremiumDto
import app.form.PlanDto
import di.Injector
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The user's Firestore record, as the premium screen keeps it. */
@RunWith(RobolectricTestRunner::class)
class PremiumRecordTest {
    private val firestore = Injector.get(PremiumFirestoreRepository::class.java, null)
    private val now = "2030-01-02T03:04:05"

    private fun record(email: String): PremiumDto? {
        var premium: PremiumDto? = null
        // premium stays null if the callback never runs during the idle below.
        firestore.fetchHistories(email) { premium = it }
        shadowOf(Looper.getMainLooper()).idle()
        return premium
    }

    /** A first purchase saved as handlePurchase saves it: a new record. */
    private fun purchase(email: String): PremiumDto {
        val plan = PlanDto(id = "Ann's phone", tokenPurchase = "token-1", orderId = "GPA.1", email = email,
            billType = "premium_monthly", createAt = now)
        firestore.saveBill(plan, null) {}
        shadowOf(Looper.getMainLooper()).idle()
        return record(email)!!
    }

    @Test
    fun purchaseSavesTheRecordAndThenRenewalCountsIt() {
        val email = "ann@example.com"
        val premium = purchase(email)
        assertEquals(1L, premium.billTotal)

        val renewal = PlanDto(id = "New phone", tokenPurchase = "token-2", email = email, billType = "premium_yearly")
        // Passing the fetched record as the second argument makes this save a renewal of it; the
        // first purchase passed null.
        firestore.saveBill(renewal, premium) {}
        shadowOf(Looper.getMainLooper()).idle()
        val renewed = record(email)!!
        assertEquals(2L, renewed.billTotal)
        // Device ids are joined with && in save order.
        assertEquals("Ann's phone&&New phone", renewed.devices)
        assertTrue(renewal.renewal)
    }

    @Test
    fun deletingAnAccountWithNoRecordFails() {
        var failed = false
        firestore.markDeleted("cy@example.com", now, {}, { failed = true })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(failed)
    }
}
