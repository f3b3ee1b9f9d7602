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

    // Kept in memory: a live SDK ad object cannot be stored as JSON and read back.
    var interstitialAd: InterstitialAd? = null
    var timestampSetting by prefs.longPref("calltimer:ads:timestamp:home:setting", 0L)
    var timestampAbout by prefs.longPref("calltimer:ads:timestamp:home:about", 0L)
    var timesRefreshSetting by prefs.longPref("calltimer:ads:time:refresh:settings", 20000L)
    var timesRefreshAbout by prefs.longPref("calltimer:ads:time:refresh:about", 20000L)
    var canRequestAds by prefs.booleanPref("ads:consent:can:request:ads", true)

    var hasPrivacyRequired by prefs.booleanPref("ads:consent:privacy:required", false)

    init {
        shareIOScope.launch {
            // After the properties above are set: the task may run before the constructor ends.
            // The LiveData carries whether the privacy options are required.
            canRequestAdsLiveData.setValueCompat(hasPrivacyRequired)
        }
    }

    fun canRequestAdsLiveData(): LiveData<Boolean> {
        return canRequestAdsLiveData
    }

    /**
     * The value is saved before it is posted.
     */
    fun setPrivacyRequiredAndNotify(hasPrivacyRequired: Boolean) {
        this.hasPrivacyRequired = hasPrivacyRequired
        shareIOScope.launch {
            canRequestAdsLiveData.setValueCompat(hasPrivacyRequired)
        }
    }
}
