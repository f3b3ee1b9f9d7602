// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): the ad loader's
// load events.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
