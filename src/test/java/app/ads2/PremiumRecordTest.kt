package app.ads2

import android.accounts.Account
import android.accounts.AccountManager
import android.os.Looper
import app.dto.PremiumDto
import app.form.PlanDto
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import di.Injector
import googlesignin.GoogleUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The user's Firestore record and the local premium user, as the premium screen keeps them. */
@RunWith(RobolectricTestRunner::class)
class PremiumRecordTest {
    private val context = RuntimeEnvironment.getApplication()
    private val firestore = Injector.get(PremiumFirestoreRepository::class.java, null)
    private val userStore = Injector.get(UserTimeStore::class.java, null)
    private val now = "2030-01-02T03:04:05"

    /** Signs in through the sign-in screen with the device's Google account. */
    private fun signIn(email: String): GoogleUser {
        shadowOf(AccountManager.get(context)).addAccount(Account(email, "com.google"))
        val client = GoogleSignIn.getClient(context, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build())
        val screen = Robolectric.buildActivity(SignInHubActivity::class.java, client.signInIntent).create().get()
        return GoogleUser(Auth.GoogleSignInApi.getSignInResultFromIntent(shadowOf(screen).resultIntent)!!.signInAccount)
    }

    private fun record(email: String): PremiumDto? {
        var premium: PremiumDto? = null
        firestore.fetchHistories(email) { premium = it }
        shadowOf(Looper.getMainLooper()).idle()
        return premium
    }

    /** A first purchase saved as handlePurchase saves it: a new record, then the local premium user. */
    private fun purchase(user: GoogleUser): PremiumDto {
        val plan = PlanDto(id = "Ann's phone", tokenPurchase = "token-1", orderId = "GPA.1", email = user.email,
            billType = "premium_monthly", createAt = now)
        firestore.saveBill(plan, null) { if (it.second) userStore.saveUser(null, user, null, now, false) }
        shadowOf(Looper.getMainLooper()).idle()
        return record(user.email)!!
    }

    @Test
    fun purchaseSavesTheRecordAndThenRenewalCountsIt() {
        val user = signIn("ann@example.com")
        val premium = purchase(user)
        assertEquals(1L, premium.billTotal)
        assertFalse(userStore.hasUserData())

        val renewal = PlanDto(id = "New phone", tokenPurchase = "token-2", email = user.email, billType = "premium_yearly")
        firestore.saveBill(renewal, premium) {}
        shadowOf(Looper.getMainLooper()).idle()
        val renewed = record(user.email)!!
        assertEquals(2L, renewed.billTotal)
        assertEquals("Ann's phone&&New phone", renewed.devices)
        assertTrue(renewal.renewal)
    }

    @Test
    fun deletingTheAccountMarksTheRecordAndClearsTheLocalUser() {
        val user = signIn("bob@example.com")
        purchase(user)
        firestore.updateLastCheck(user.email, now, { userStore.clearAll() }, {})
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(userStore.getUser())
        assertTrue(userStore.hasUserData())
        assertTrue(record(user.email)!!.hasDeleted())
    }

    @Test
    fun deletingAnAccountWithNoRecordFailsAndKeepsTheUser() {
        val user = signIn("cy@example.com")
        userStore.saveUser(null, user, null, now, false)
        var failed = false
        firestore.updateLastCheck(user.email, now, { userStore.clearAll() }, { failed = true })
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(failed)
        assertNotNull(userStore.getUser())
        assertNull(record(user.email))
    }
}
