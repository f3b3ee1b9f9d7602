/*
 * Drives the premium screen of MainNavigationAct under Robolectric. GoogleServicesStandIn and
 * TimeServicesStandIn are started for each test, and StandInPlayStore is given two subscriptions
 * before each test. A test either signs in through the screen's Google button or calls
 * openAsPremium. openAsPremium signs in directly, saves a bill and a premium user in the
 * repositories, and only then opens the activity. Network and store work finishes off the main
 * thread, so waitUntil alternates idling the main looper with short sleeps until a condition
 * holds. Assertions read view visibility, the UserTimeStore from the Injector, and the latest
 * toast.
 */
package premium

import android.accounts.Account
import android.accounts.AccountManager
import android.app.AlertDialog
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.ads2.PremiumFirestoreRepository
import app.ads2.TimeRepository
import app.ads2.UserTimeStore
import app.ads2.useStandInServers
import app.dto.PremiumDto
import app.form.PlanDto
import com.android.billingclient.api.StandInPlayStore
import com.google.android.gms.auth.api.Auth
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.auth.api.signin.internal.SignInHubActivity
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.views.main.MainNavigationAct
import di.Injector
import googlesignin.GoogleUser
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.server.GoogleServicesStandIn
import standin.server.TimeServicesStandIn

/** The premium screen as MainNavigationAct shows it. */
@RunWith(RobolectricTestRunner::class)
class PremiumFragmentTest {
    private val context = RuntimeEnvironment.getApplication()
    /**
     * These are field initializers, and JUnit makes a new instance per test, so every test gets
     * its own pair, closed in tearDown.
     */
    private val google = GoogleServicesStandIn.start(0)
    private val time = TimeServicesStandIn.start(0)
    /**
     * A getter, so every read asks the Injector again instead of keeping one store.
     */
    private val userStore get() = Injector.get(UserTimeStore::class.java, null)

    @Before
    fun setUp() {
        useStandInServers(google, time)
        // Clearing first keeps products from an earlier test out of the catalogue; the two plans
        // added here are what the sheet lists.
        StandInPlayStore.clear()
        StandInPlayStore.addSubscription("premium_monthly", "offer-monthly", "$1.99", 1_990_000)
        StandInPlayStore.addSubscription("premium_yearly", "offer-yearly", "$19.99", 19_990_000)
    }

    @After
    fun tearDown() {
        google.close()
        time.close()
    }

    /** Idles the main thread until [done]; the screen's network and store calls finish off it. */
    private fun waitUntil(done: () -> Boolean) {
        // Gives up after ten seconds: check throws IllegalStateException with "timed out", which
        // fails the test.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            // The sleep gives background threads time to post results before the next idle.
            Thread.sleep(20)
        }
    }

    /**
     * setup runs create through resume, and the idle afterwards flushes work posted during those
     * steps.
     */
    private fun open() = Robolectric.buildActivity(MainNavigationAct::class.java).setup().get()
        .also { shadowOf(Looper.getMainLooper()).idle() }

    /**
     * True only for View.VISIBLE, so INVISIBLE and GONE both count as not shown; an id missing
     * from the layout throws.
     */
    private fun MainNavigationAct.shows(id: Int) = findViewById<View>(id).visibility == View.VISIBLE

    /** A premium user signed in with the device's Google account and checked today, and the screen. */
    private fun openAsPremium(email: String): MainNavigationAct {
        shadowOf(AccountManager.get(context)).addAccount(Account(email, "com.google"))
        val client = GoogleSignIn.getClient(context, GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build())
        // Only create is run, and the result intent it leaves is read next; the !! fails the test
        // if no sign-in result was set.
        val screen = Robolectric.buildActivity(SignInHubActivity::class.java, client.signInIntent).create().get()
        val user = GoogleUser(Auth.GoogleSignInApi.getSignInResultFromIntent(shadowOf(screen).resultIntent)!!.signInAccount)
        // One server time is used for both the saved bill and the stored user.
        val now = runBlocking { Injector.get(TimeRepository::class.java, null).fetchFirstTimeUtc() }
        Injector.get(PremiumFirestoreRepository::class.java, null)
            .saveBill(PlanDto(id = "Phone", tokenPurchase = "token-1", orderId = "GPA.1", email = email, billType = "premium_monthly", createAt = now), null) {}
        userStore.saveUser(PremiumDto(billType = "premium_monthly", tokenPurchase = "token-1"), user, null, now, false)
        val activity = open()
        // The user info panel appears only once the screen has loaded the stored premium state,
        // and the email shown must match the signed-in account.
        waitUntil { activity.shows(R.id.viewInfoUser) }
        assertEquals(email, activity.findViewById<TextView>(R.id.txtUserEmail).text.toString())
        return activity
    }

    /**
     * Presses the positive button of whichever dialog dialogHelper holds; the !! fails the test if
     * no dialog is open.
     */
    private fun MainNavigationAct.confirm() = dialogHelper.dialog!!.getButton(AlertDialog.BUTTON_POSITIVE).performClick()

    @Test
    fun withoutAPurchaseTheUserStaysUnpaidAndTheCardShowsNoPremium() {
        shadowOf(AccountManager.get(context)).addAccount(Account("ada@example.com", "com.google"))
        val activity = open()
        assertNull(activity.supportActionBar) // its own top bar only
        assertTrue(activity.shows(R.id.viewConnectGg))

        activity.findViewById<View>(R.id.btnAuthGg).performClick()
        // The Google button starts sign-in for a result; the test runs that activity itself and
        // passes its result code and intent back through receiveResult.
        val signIn = shadowOf(activity).nextStartedActivityForResult
        val screen = Robolectric.buildActivity(SignInHubActivity::class.java, signIn.intent).create().get()
        shadowOf(activity).receiveResult(signIn.intent, shadowOf(screen).resultCode, shadowOf(screen).resultIntent)

        // No record for the account: the plan sheet opens with both plans, monthly chosen.
        val fragment = activity.supportFragmentManager.fragments.single { it is PremiumFragment } as PremiumFragment
        // The sheet is opened from the fragment and then waited on, because its plan list loads
        // off the main thread.
        val sheet = fragment.provideOptionsDialog()
        waitUntil { sheet.isShowing }
        assertEquals(2, sheet.findViewById<RecyclerView>(R.id.rcvPackage).adapter!!.itemCount)
        sheet.findViewById<View>(R.id.btnAccept).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        // Data is stored but getUser is null: the account is known without being premium, so the
        // upgrade card shows and the info panel is gone.
        assertTrue(userStore.hasUserData())
        assertNull(userStore.getUser())
        assertTrue(activity.shows(R.id.viewUpgrade))
        assertEquals(View.GONE, activity.findViewById<View>(R.id.viewInfoUser).visibility)
    }

    @Test
    fun logoutClearsTheLocalUser() {
        val activity = openAsPremium("ben@example.com")
        activity.findViewById<View>(R.id.btnLogout).performClick()
        activity.confirm()
        // The connect view comes back only after logout finishes its background work.
        waitUntil { activity.shows(R.id.viewConnectGg) }
        assertNull(userStore.getUser())
    }

    @Test
    fun deleteMarksTheAccountAndClearsTheLocalUser() {
        val activity = openAsPremium("cal@example.com")
        activity.findViewById<View>(R.id.btnDelete).performClick()
        activity.confirm()
        waitUntil { activity.shows(R.id.viewConnectGg) }
        assertNull(userStore.getUser())
        // The expected toast text is read from resources, so the check follows the app's strings.
        assertEquals(context.getString(R.string.delete_account_success), ShadowToast.getTextOfLatestToast())
    }
}
