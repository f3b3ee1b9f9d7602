// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): loads a native ad.
// No ad network is reached: later on the main thread, as the SDK does, the native-ad listener gets
// a plain placeholder ad (headline, body and call to action, no icon, media, price, store, rating or
// advertiser) and then the AdListener hears onAdLoaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeAdListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        this.adUnitId = builder.adUnitId;
        this.nativeAdListener = builder.nativeAdListener;
        this.adListener = builder.adListener;
    }

    /**
     * The request is ignored and onAdFailedToLoad is never called, unlike the SDK, which reports
     * network and no-fill errors there.
     */
    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (nativeAdListener != null) nativeAdListener.onNativeAdLoaded(new PlaceholderAd(adUnitId));
            if (adListener != null) adListener.onAdLoaded();
        });
    }

    public static class Builder {
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeAdListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            this.nativeAdListener = listener;
            return this;
        }

        /**
         * The options are dropped.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }

    /** The ad every load gives: text assets only, the body naming the ad unit it was asked for. */
    private static class PlaceholderAd extends NativeAd {
        private final String adUnitId;
        private boolean destroyed;

        PlaceholderAd(String adUnitId) {
            this.adUnitId = adUnitId;
        }

        @Override public String getHeadline() { return destroyed ? null : "Test ad"; }

        @Override public String getBody() { return destroyed ? null : "Placeholder ad for " + adUnitId; }

        @Override public String getCallToAction() { return destroyed ? null : "Open"; }

        @Override public Image getIcon() { return null; }

        @Override public String getPrice() { return null; }

        @Override public String getStore() { return null; }

        @Override public Double getStarRating() { return null; }

        @Override public String getAdvertiser() { return null; }

        @Override public MediaContent getMediaContent() { return null; }

        @Override public void destroy() { destroyed = true; }
    }
}
