// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): an error handed to
// the ad callbacks.
package com.google.android.gms.ads;

public class AdError {
    /**
     * Drops all three arguments; the SDK's AdError keeps them for getCode, getMessage and
     * getDomain.
     */
    public AdError(int code, String message, String domain) {
    }
}
