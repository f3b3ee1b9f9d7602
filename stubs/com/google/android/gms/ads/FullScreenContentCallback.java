// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): the events of an ad
// shown full screen (see interstitial.InterstitialAd.show).
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
