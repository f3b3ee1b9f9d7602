// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): the main image or
// video of a native ad. The placeholder ads have none.
package com.google.android.gms.ads;

public interface MediaContent {
}
