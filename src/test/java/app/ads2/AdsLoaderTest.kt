/*
 * Robolectric tests for AdsLoader taken from the injector: an interstitial loads and runs its
 * shown-state cycle for a non-premium user, is never loaded for a premium one, and a native ad
 * fills the ad layout inside a CardView whose close button hides the card. Each step is followed
 * by idling the main looper so load and show callbacks run before the assertions.
 */
package app.ads2

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.ads.UserSession
import app.dto.UserDto
import com.google.android.gms.ads.nativead.NativeAd
import com.google.android.gms.ads.nativead.NativeAdView
import dev.qt.hdl.calltimer.R
import dev.qt.hdl.calltimer.base.BaseActivity
import di.Injector
import livedata.CountingBooleanLiveData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * A bare BaseActivity with layout 0, only to host the interstitial; BillingHelperTest reuses it.
 */
class AdsHostActivity : BaseActivity(0)

@RunWith(RobolectricTestRunner::class)
class AdsLoaderTest {
    private lateinit var loader: AdsLoader

    @Before
    fun setUp() {
        loader = Injector.get(AdsLoader::class.java, null)
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun interstitial_loadsAndShowsWithoutPremium() {
        loader.loadInterstitial()
        idle()
        assertNotNull(loader.getInterstitialAd())

        val activity = Robolectric.buildActivity(AdsHostActivity::class.java).setup().get()
        val shown = CountingBooleanLiveData()
        val states = mutableListOf<Boolean>()
        // observeForever records every value without a lifecycle owner, so the list holds the full
        // sequence.
        shown.observeForever { states += it }
        loader.showInterstitialAd(activity, shown)
        idle()

        // Repeats are collapsed first, e.g. false,false,true,true,false becomes false,true,false:
        // hidden, shown, dismissed.
        assertEquals(listOf(false, true, false), states.distinctUntilChanged())
        // Only the dismissal clears the cached ad.
        assertNull(loader.getInterstitialAd())
    }

    @Test
    fun interstitial_notLoadedForPremiumUser() {
        Injector.get(UserSession::class.java, null).saveUser(UserDto(isExpired = false))
        loader.loadInterstitial()
        idle()
        assertNull(loader.getInterstitialAd())
    }

    @Test
    fun nativeAd_fillsItsView() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val card = CardView(activity)
        var loaded: NativeAd? = null
        loader.showNativeAd(activity, card, null, AdsLoader.AdType.SETTINGS, onNativeAd = { loaded = it })
        idle()

        val ad = loaded!!
        val adView = card.getChildAt(0) as NativeAdView
        assertEquals(ad.headline, adView.findViewById<TextView>(R.id.adsHeadline).text.toString())
        assertEquals(ad.body, adView.findViewById<TextView>(R.id.adsBody).text.toString())
        assertEquals(ad.callToAction, adView.findViewById<Button>(R.id.adsAction).text.toString())
        // GONE takes the icon out of the layout, while INVISIBLE keeps the space the stars occupy.
        assertEquals(View.GONE, adView.findViewById<View>(R.id.adsAppIcon).visibility)
        assertEquals(View.INVISIBLE, adView.findViewById<View>(R.id.adsStars).visibility)

        adView.findViewById<Button>(R.id.btnClose).performClick()
        assertEquals(View.GONE, card.visibility)
    }

    /**
     * Keeps an element only when it differs from the one before it; index 0 is always kept.
     */
    private fun List<Boolean>.distinctUntilChanged() = filterIndexed { i, v -> i == 0 || this[i - 1] != v }
}
