// Stand-in for Google's User Messaging Platform (UMP consent SDK, not served here). No consent
// server is reached and no form is drawn. The consent state is kept in the app's preferences (file
// "ump_stand_in"), as the SDK keeps it across starts. By default the user's region needs no consent
// form: an update makes consent "not required", ads may be requested and no privacy options are
// required. Only a test's own call to requireConsentForm(context, true) (stand-in only: the answer
// the consent server gives for a region such as the EEA) makes the form and the privacy options
// required; the form then shows and closes at once with consent given. Listeners run later on the
// main thread, as the SDK's do.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

public class UserMessagingPlatform {
    /** showPrivacyOptionsForm's error when the privacy options are not required. */
    private static final int ERROR_CODE_INVALID_OPERATION = 3;

    private static final String FILE = "ump_stand_in";
    private static final String KEY_FORM_REQUIRED = "form_required";
    private static final String KEY_STATUS = "consent_status";
    private static final String UNKNOWN = "unknown";
    private static final String REQUIRED = "required";
    private static final String NOT_REQUIRED = "not_required";
    private static final String OBTAINED = "obtained";

    private UserMessagingPlatform() {
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new StoredConsentInformation(prefs(context));
    }

    public static void loadAndShowConsentFormIfRequired(Activity activity,
                                                        ConsentForm.OnConsentFormDismissedListener listener) {
        SharedPreferences prefs = prefs(activity);
        post(() -> {
            // Consent becomes obtained with no form shown and no choice made, where the library
            // shows its form and stores the user's answer.
            if (REQUIRED.equals(prefs.getString(KEY_STATUS, UNKNOWN))) {
                prefs.edit().putString(KEY_STATUS, OBTAINED).apply();
            }
            listener.onConsentFormDismissed(null);
        });
    }

    public static void showPrivacyOptionsForm(Activity activity,
                                              ConsentForm.OnConsentFormDismissedListener listener) {
        ConsentInformation info = getConsentInformation(activity);
        post(() -> {
            if (info.getPrivacyOptionsRequirementStatus() == ConsentInformation.PrivacyOptionsRequirementStatus.REQUIRED) {
                // Dismisses at once, drawing nothing and leaving the stored status as it is, where
                // the library shows the form and stores any change the user makes.
                listener.onConsentFormDismissed(null);
            } else {
                listener.onConsentFormDismissed(new FormError(ERROR_CODE_INVALID_OPERATION,
                        "Privacy options form is not required."));
            }
        });
    }

    /** Stand-in only, for tests: whether the user's region needs the consent form. */
    public static void requireConsentForm(Context context, boolean required) {
        prefs(context).edit().putBoolean(KEY_FORM_REQUIRED, required).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static class StoredConsentInformation implements ConsentInformation {
        private final SharedPreferences prefs;

        StoredConsentInformation(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        @Override
        public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                             OnConsentInfoUpdateSuccessListener onSuccess,
                                             OnConsentInfoUpdateFailureListener onFailure) {
            // This stub ignores params and never calls onFailure, where the library uses the
            // parameters (debug geography, under-age tag) and reports network or configuration
            // errors through onFailure.
            post(() -> {
                String status;
                if (!prefs.getBoolean(KEY_FORM_REQUIRED, false)) {
                    status = NOT_REQUIRED;
                } else if (OBTAINED.equals(prefs.getString(KEY_STATUS, UNKNOWN))) {
                    status = OBTAINED;
                } else {
                    status = REQUIRED;
                }
                prefs.edit().putString(KEY_STATUS, status).apply();
                onSuccess.onConsentInfoUpdateSuccess();
            });
        }

        @Override
        public boolean canRequestAds() {
            String status = prefs.getString(KEY_STATUS, UNKNOWN);
            return NOT_REQUIRED.equals(status) || OBTAINED.equals(status);
        }

        @Override
        public PrivacyOptionsRequirementStatus getPrivacyOptionsRequirementStatus() {
            // The region that needs the form also needs the privacy options, as of the last update.
            String status = prefs.getString(KEY_STATUS, UNKNOWN);
            if (UNKNOWN.equals(status)) return PrivacyOptionsRequirementStatus.UNKNOWN;
            return NOT_REQUIRED.equals(status)
                    ? PrivacyOptionsRequirementStatus.NOT_REQUIRED
                    : PrivacyOptionsRequirementStatus.REQUIRED;
        }
    }
}
