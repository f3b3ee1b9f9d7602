/*
 * Copies the consent manager's ad-request permission and privacy-required flag into the shared
 * AdManager, and exposes AdManager's ad-request state as LiveData.
 */
package app.ads2

import android.support.di.Inject
import androidx.lifecycle.LiveData
import app.ads.AdManager
import app.consent.GoogleMobileAdsConsentManager
import injection.Scope

@Inject(share = Scope.Singleton)
class AdsConsentStore(val adsLocalSource: AdManager) {

    fun observeAdsEnabled(): LiveData<Boolean> {
        return adsLocalSource.canRequestAdsLiveData()
    }

    fun applyConsent(googleMobileAdsConsentManager: GoogleMobileAdsConsentManager) {
        adsLocalSource.canRequestAds = googleMobileAdsConsentManager.canRequestAds()
        // canRequestAds is written first, so anything this call notifies runs after both values
        // are stored.
        adsLocalSource.setPrivacyRequiredAndNotify(googleMobileAdsConsentManager.isPrivacyRequired)
    }
}
