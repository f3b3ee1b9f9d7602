// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): a full-screen ad.
// No ad network is reached: load() hands back a placeholder ad on the main thread. show() runs the
// full-screen callbacks as the SDK does, later on the main thread: the ad shows and is dismissed at
// once. An ad shows once; showing it again, or on an activity that is finishing or destroyed, fails
// to show.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.MobileAds;

public class InterstitialAd {
    /** Failure codes of show(). */
    private static final int ERROR_CODE_AD_REUSED = 1;
    private static final int ERROR_CODE_APP_NOT_FOREGROUND = 3;

    private final String adUnitId;
    private FullScreenContentCallback fullScreenContentCallback;
    private boolean shown;

    private InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // The context and request are ignored and onAdFailedToLoad is never called; the SDK
        // reports network and no-fill errors there.
        new Handler(Looper.getMainLooper()).post(() -> callback.onAdLoaded(new InterstitialAd(adUnitId)));
    }

    public FullScreenContentCallback getFullScreenContentCallback() {
        return fullScreenContentCallback;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.fullScreenContentCallback = callback;
    }

    public void show(Activity activity) {
        Handler main = new Handler(Looper.getMainLooper());
        if (shown) {
            main.post(() -> failToShow(ERROR_CODE_AD_REUSED, "The ad has already been shown."));
        } else if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            main.post(() -> failToShow(ERROR_CODE_APP_NOT_FOREGROUND, "The activity is not in the foreground."));
        } else {
            shown = true;
            main.post(() -> {
                if (fullScreenContentCallback != null) fullScreenContentCallback.onAdShowedFullScreenContent();
                if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
            });
        }
    }

    private void failToShow(int code, String message) {
        if (fullScreenContentCallback != null) {
            fullScreenContentCallback.onAdFailedToShowFullScreenContent(new AdError(code, message, MobileAds.ERROR_DOMAIN));
        }
    }
}
