// Stand-in for the Google Mobile Ads SDK (play-services-ads, not served here): the status handed
// to the initialisation listener.
package com.google.android.gms.ads.initialization;

public class InitializationStatus {
}
