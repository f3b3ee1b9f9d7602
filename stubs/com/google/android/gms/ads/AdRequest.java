// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): an ad request. It
// carries no targeting; the stand-in loaders build their placeholder ad from the ad unit id.
package com.google.android.gms.ads;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
