/*
 * Each instance wraps the SDK's ConsentInformation. canRequestAds and isPrivacyRequired read the
 * state the SDK last stored, so they reflect this session's consent only after observe's callback
 * has run.
 */
package app.consent

import android.app.Activity
import android.content.Context
import com.google.android.ump.ConsentInformation
import com.google.android.ump.ConsentRequestParameters
import com.google.android.ump.FormError
import com.google.android.ump.UserMessagingPlatform

/**
 * The app's consent manager over the UMP consent SDK: gathers consent (showing the consent form
 * when the user's region needs it), tells whether ads may be requested and whether the privacy
 * options entry is required, and opens the privacy options form. The consent state itself is the
 * SDK's, so every instance reads the same.
 */
class GoogleMobileAdsConsentManager private constructor(context: Context) {

    private val consentInformation: ConsentInformation =
        UserMessagingPlatform.getConsentInformation(context)

    /**
     * False while the requirement status is still unknown, i.e. until a consent update has
     * reported that privacy options are required.
     */
    val isPrivacyRequired: Boolean
        get() = consentInformation.privacyOptionsRequirementStatus ==
                ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED

    fun canRequestAds(): Boolean = consentInformation.canRequestAds()

    /**
     * Updates the consent information, shows the consent form if it is required, then calls
     * [onConsentGathered] with the error of either step, or null.
     */
    fun observe(owner: Activity, onConsentGathered: (FormError?) -> Unit) {
        consentInformation.requestConsentInfoUpdate(
            owner,
            ConsentRequestParameters.Builder().build(),
            {
                // Runs only after a successful update; when no form is required, the callback
                // fires at once with a null error.
                UserMessagingPlatform.loadAndShowConsentFormIfRequired(owner) { formError ->
                    onConsentGathered(formError)
                }
            },
            { requestError -> onConsentGathered(requestError) }
        )
    }

    fun showPrivacyOptionsForm(activity: Activity, onDismissed: (FormError?) -> Unit) {
        UserMessagingPlatform.showPrivacyOptionsForm(activity) { formError -> onDismissed(formError) }
    }

    companion object {
        /**
         * The application context is passed so that an instance kept by a caller does not hold on
         * to an Activity.
         */
        fun getInstance(context: Context): GoogleMobileAdsConsentManager =
            GoogleMobileAdsConsentManager(context.applicationContext)
    }
}
