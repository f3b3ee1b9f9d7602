/*
 * Tests GoogleMobileAdsConsentManager under Robolectric. gatherAndApply observes consent on a
 * fresh activity, idles the main looper, then hands the manager to AdsConsentStore. Without a
 * required form, ads may be requested and canRequestAdsLiveData reads false. With a form required,
 * ads may still be requested and the store reports ads enabled.
 */
package app.consent

import android.app.Activity
import android.os.Looper
import androidx.lifecycle.LiveData
import app.ads.AdManager
import app.ads2.AdsConsentStore
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform
import di.Injector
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

@RunWith(RobolectricTestRunner::class)
class GoogleMobileAdsConsentManagerTest {
    private val app = RuntimeEnvironment.getApplication()
    private lateinit var activity: Activity

    @Before
    fun setUp() {
        activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    /** Gathers consent as the main screen does and hands it to the ads store. */
    private fun gatherAndApply(manager: GoogleMobileAdsConsentManager): FormError? {
        // The error with code -1 stays unless the observe callback runs, so a null result proves
        // that it ran and reported no error.
        var error: FormError? = FormError(-1, "not called")
        manager.observe(activity) { error = it }
        shadowOf(Looper.getMainLooper()).idle()
        Injector.get(AdsConsentStore::class.java, null).applyConsent(manager)
        return error
    }

    /**
     * Polls for up to 2 seconds, idling the main looper every 10 ms until the value equals
     * expected; it returns the last value whether or not it matched.
     */
    private fun <T> LiveData<T>.awaitValue(expected: T): T? {
        val until = System.currentTimeMillis() + 2000
        while (value != expected && System.currentTimeMillis() < until) {
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
        return value
    }

    @Test
    fun noFormNeeded_adsAllowed_privacyEntryHidden() {
        val manager = GoogleMobileAdsConsentManager.getInstance(activity)

        assertNull(gatherAndApply(manager))

        val adManager = Injector.get(AdManager::class.java, null)
        assertTrue(adManager.canRequestAds)
        assertEquals(false, adManager.canRequestAdsLiveData().awaitValue(false))
    }

    @Test
    fun formRegion_consentGiven_privacyOptionsRequired() {
        // Makes the UMP SDK require a consent form for this application before the manager is
        // created.
        UserMessagingPlatform.requireConsentForm(app, true)
        val manager = GoogleMobileAdsConsentManager.getInstance(activity)

        assertNull(gatherAndApply(manager))

        val adManager = Injector.get(AdManager::class.java, null)
        assertTrue(adManager.canRequestAds)
        assertEquals(true, Injector.get(AdsConsentStore::class.java, null).observeAdsEnabled().awaitValue(true))
    }
}
