package app.ads

import com.google.android.gms.ads.nativead.NativeAd

/** A loaded native ad, as the screens keep it between refreshes (AdsLoader.showNativeAd). */
typealias AdLoadResult = NativeAd
