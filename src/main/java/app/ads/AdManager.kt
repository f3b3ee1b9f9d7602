package app.ads

import android.content.Context
import android.support.di.Inject
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.google.android.gms.ads.interstitial.InterstitialAd
import scope.ShareIOScope
import injection.Scope
import kotlinx.coroutines.launch
import livedata.setValueCompat
import preference.Preferences

@Inject(share = Scope.Singleton)
class AdManager(context: Context, private val shareIOScope: ShareIOScope) {

    private val prefs = Preferences(context)
    private val canRequestAdsLiveData = MutableLiveData<Boolean>()

    init {
        shareIOScope.launch {
            // Reads hasPrivacyRequired, which shares its key with canRequestAds, so the initial
            // LiveData value matches whatever that key holds.
            canRequestAdsLiveData.setValueCompat(hasPrivacyRequired)
        }
    }

    var interstitialAd: InterstitialAd? by JsonPrefDelegate(prefs, InterstitialAd::class.java.name)
    var timestampSetting by prefs.longPref("calltimer:ads:timestamp:home:setting", 0L)
    var timestampAbout by prefs.longPref("calltimer:ads:timestamp:home:about", 0L)
    var timesRefreshSetting by prefs.longPref("calltimer:ads:time:refresh:settings", 20000L)
    var timesRefreshAbout by prefs.longPref("calltimer:ads:time:refresh:about", 20000L)
    /**
     * When the key is unset this reads true, while hasPrivacyRequired reads false for the same
     * key.
     */
    var canRequestAds by prefs.booleanPref("ads:consent:can:request:ads", true)

    // Stored under the same key as canRequestAds.
    var hasPrivacyRequired by prefs.booleanPref("ads:consent:can:request:ads", false)

    fun canRequestAdsLiveData(): LiveData<Boolean> {
        return canRequestAdsLiveData
    }

    /**
     * The value is saved before it is posted, so canRequestAds also changes and reads agree.
     */
    fun setPrivacyRequiredAndNotify(hasPrivacyRequired: Boolean) {
        this.hasPrivacyRequired = hasPrivacyRequired
        shareIOScope.launch {
            canRequestAdsLiveData.setValueCompat(hasPrivacyRequired)
        }
    }
}
