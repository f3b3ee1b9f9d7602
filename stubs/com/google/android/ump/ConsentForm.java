// Stand-in for Google's User Messaging Platform (UMP consent SDK, not served here): the consent
// form's dismissal listener (the forms themselves are UserMessagingPlatform's).
package com.google.android.ump;

public interface ConsentForm {
    interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }
}
